/*
 * Runs on the main thread after the yard response fails to parse, and shows the empty view.
 */
package app.dialogs;

class YardParseError implements Runnable {
    final YardSaveTask task;

    YardParseError(YardSaveTask yardSaveTask) {
        this.task = yardSaveTask;
    }

    @Override
    public void run() {
        this.task.handler.dialog.showEmpty();
    }
}
