/*
 * Runs on the main thread when the response's yard array is empty, and shows the empty view.
 */
package app.dialogs;

class EmptyYardList implements Runnable {
    final YardSaveTask task;

    EmptyYardList(YardSaveTask yardSaveTask) {
        this.task = yardSaveTask;
    }

    @Override
    public void run() {
        this.task.handler.dialog.showEmpty();
    }
}
