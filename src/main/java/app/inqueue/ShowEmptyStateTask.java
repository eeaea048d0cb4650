/*
 * Posted by LeadListResponseTask when response_status is not TRUE; calls the fragment's
 * updateEmptyState.
 */
package app.inqueue;

class ShowEmptyStateTask implements Runnable {
        final LeadListResponseTask responseTask;
        ShowEmptyStateTask(LeadListResponseTask responseTask) { this.responseTask = responseTask; }
        @Override public void run() { responseTask.callback.fragment.updateEmptyState(); }
    }
