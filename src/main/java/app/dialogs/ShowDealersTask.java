/*
 * Runs on the main thread after DealerSaveTask has stored dealers and reloaded dialog.dealers. It
 * attaches a new adapter over that list, or shows the empty view when the reload returned nothing.
 */
package app.dialogs;

import app.ui.SelectionAdapter2;

class ShowDealersTask implements Runnable {
    final DealerSaveTask task;

    ShowDealersTask(DealerSaveTask dealerSaveTask) {
        this.task = dealerSaveTask;
    }

    @Override
    public void run() {
        SelectionDialog dialog = this.task.handler.dialog;
        // The stored list can still be empty here even though the response had rows, since it is
        // read back with the role saved in preferences.
        if (dialog.dealers.size() > 0) {
            dialog.showList();
            dialog.dealerAdapter = new SelectionAdapter2(dialog.context, dialog.dealers);
            dialog.listView.setAdapter(dialog.dealerAdapter);
        } else {
            dialog.showEmpty();
        }
    }
}
