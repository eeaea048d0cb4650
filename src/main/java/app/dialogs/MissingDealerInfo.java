/*
 * Runs on the main thread when the response has no dealer_info key, and shows the dialog's empty
 * view.
 */
package app.dialogs;

class MissingDealerInfo implements Runnable {
    final DealerSaveTask task;

    MissingDealerInfo(DealerSaveTask dealerSaveTask) {
        this.task = dealerSaveTask;
    }

    @Override
    public void run() {
        this.task.handler.dialog.showEmpty();
    }
}
