/*
 * The runnable that YardParseTask posts when the response has no yard_info key; it shows the
 * dialog's empty yard list.
 */
package app.dialogs;

final class ShowEmptyYardListOnMissing implements Runnable {
    final YardParseTask parseTask;

    ShowEmptyYardListOnMissing(final YardParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        parseTask.callback.dialog.showEmptyList();
    }
}
