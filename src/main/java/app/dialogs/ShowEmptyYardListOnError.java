/*
 * The runnable that YardParseTask posts after a JSONException while parsing yards; it shows the
 * dialog's empty state.
 */
package app.dialogs;

final class ShowEmptyYardListOnError implements Runnable {
    final YardParseTask parseTask;

    ShowEmptyYardListOnError(final YardParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        parseTask.callback.dialog.showEmptyList();
    }
}
