/*
 * Receives the yard request's outcome for one CommonDialog. A response is handed as a
 * YardParseTask to ThreadUtils.runInBackground, and an error toasts its message and shows the
 * empty list. clientRole is kept so that the parser clears and saves the partition the request
 * used.
 */
package app.dialogs;

import app.network.JsonRequestTask;

import org.json.JSONObject;

import threading.ThreadUtils;

import util.AppUtils;

class YardFetchCallback implements JsonRequestTask.JsonResponseListener {
    final CommonDialog dialog;
    final int clientRole;

    YardFetchCallback(final CommonDialog dialog, final int clientRole) {
        this.dialog = dialog;
        this.clientRole = clientRole;
    }

    @Override
    public void onSuccess(final JSONObject response) {
        ThreadUtils.runInBackground(new YardParseTask(this, response));
    }

    @Override
    public void onError(final String message) {
        AppUtils.showToastText(dialog.context, message);
        dialog.showEmptyList();
    }
}
