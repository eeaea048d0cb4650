/*
 * Runs on the main thread after the dealer response fails to parse, and switches the dialog to its
 * empty view.
 */
package app.dialogs;

class DealerParseError implements Runnable {
    final DealerSaveTask task;

    DealerParseError(DealerSaveTask dealerSaveTask) {
        this.task = dealerSaveTask;
    }

    @Override
    public void run() {
        this.task.handler.dialog.showEmpty();
    }
}
