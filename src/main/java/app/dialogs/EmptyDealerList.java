/*
 * Runs on the main thread when the response's dealer array is empty, and shows the dialog's empty
 * view.
 */
package app.dialogs;

class EmptyDealerList implements Runnable {
    final DealerSaveTask task;

    EmptyDealerList(DealerSaveTask dealerSaveTask) {
        this.task = dealerSaveTask;
    }

    @Override
    public void run() {
        this.task.handler.dialog.showEmpty();
    }
}
