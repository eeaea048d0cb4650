/*
 * Passes the fragment's items, as read when this runs, to showResults after LeadListResponseTask
 * succeeds.
 */
package app.inqueue;

class ReloadLeadsTask implements Runnable {
        final LeadListResponseTask responseTask;
        ReloadLeadsTask(LeadListResponseTask responseTask) { this.responseTask = responseTask; }
        @Override public void run() { responseTask.callback.fragment.showResults(responseTask.callback.fragment.items); }
    }
