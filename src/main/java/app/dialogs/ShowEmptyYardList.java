/*
 * The runnable that YardParseTask posts when the server's yard array is empty; it switches the
 * dialog to its empty state.
 */
package app.dialogs;

final class ShowEmptyYardList implements Runnable {
    final YardParseTask parseTask;

    ShowEmptyYardList(final YardParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        parseTask.callback.dialog.showEmptyList();
    }
}
