package app.dialogs;

import app.ui.SelectionAdapter;

/**
 * The runnable that YardParseTask posts after reloading the cache. It shows a new SelectionAdapter
 * over dialog.yardList when that list has entries, otherwise the empty state, and the adapter it
 * assigns becomes the one search and OK use.
 */
final class YardListRefresh implements Runnable {
    final YardParseTask parseTask;

    YardListRefresh(final YardParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        final CommonDialog dialog = parseTask.callback.dialog;
        if (dialog.yardList.size() > 0) {
            dialog.showListView();
            dialog.yardAdapter = new SelectionAdapter(dialog.context, dialog.yardList);
            dialog.yardListView.setAdapter(dialog.yardAdapter);
        } else {
            dialog.showEmptyList();
        }
    }
}
