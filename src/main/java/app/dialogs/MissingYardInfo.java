/*
 * Runs on the main thread when the response has no yard_info key, and shows the dialog's empty
 * view.
 */
package app.dialogs;

class MissingYardInfo implements Runnable {
    final YardSaveTask task;

    MissingYardInfo(YardSaveTask yardSaveTask) {
        this.task = yardSaveTask;
    }

    @Override
    public void run() {
        this.task.handler.dialog.showEmpty();
    }
}
