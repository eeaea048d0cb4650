/*
 * Posted by LeadListResponseTask after a JSONException; calls updateEmptyState, exactly as
 * ShowEmptyStateTask does.
 */
package app.inqueue;

class ShowParseErrorTask implements Runnable {
        final LeadListResponseTask responseTask;
        ShowParseErrorTask(LeadListResponseTask responseTask) { this.responseTask = responseTask; }
        @Override public void run() { responseTask.callback.fragment.updateEmptyState(); }
    }
