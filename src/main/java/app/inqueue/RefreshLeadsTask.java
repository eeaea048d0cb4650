package app.inqueue;

/**
 * Posted through ThreadUtils.runOnMainThread once the whole lead array has been appended to items.
 */
class RefreshLeadsTask implements Runnable {
        final LeadListParseTask parseTask;
        RefreshLeadsTask(LeadListParseTask parseTask) { this.parseTask = parseTask; }
        @Override public void run() { parseTask.callback.fragment.updateCounts(parseTask.callback.fragment.items); }
    }
