/*
 * Runs on the main thread after YardSaveTask has stored yards and reloaded dialog.yards. It
 * attaches a new adapter over that list, or shows the empty view when the list is empty.
 */
package app.dialogs;

import app.ui.AlternateSelectionAdapter;

class ShowYardsTask implements Runnable {
    final YardSaveTask task;

    ShowYardsTask(YardSaveTask yardSaveTask) {
        this.task = yardSaveTask;
    }

    @Override
    public void run() {
        SelectionDialog dialog = this.task.handler.dialog;
        // The new adapter replaces the one that the text watcher filters, so searches cover the
        // refreshed yards.
        if (dialog.yards.size() > 0) {
            dialog.showList();
            dialog.yardAdapter = new AlternateSelectionAdapter(dialog.context, dialog.yards);
            dialog.listView.setAdapter(dialog.yardAdapter);
        } else {
            dialog.showEmpty();
        }

    }
}
