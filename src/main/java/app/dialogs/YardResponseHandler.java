/*
 * Receives the yard request result for a SelectionDialog. On success it passes the JSON to a
 * YardSaveTask on a background thread, which stores the yards and updates the dialog; on error it
 * shows a toast and the empty view.
 */
package app.dialogs;

import app.network.JsonRequestTask;
import threading.ThreadUtils;
import util.AppUtils;

import org.json.JSONObject;

class YardResponseHandler implements JsonRequestTask.JsonResponseListener {

    final SelectionDialog dialog;
    /**
     * Role captured by loadYards; YardSaveTask passes it through isSpecialCode to pick which
     * stored yard set to replace.
     */
    final int clientRole;

    YardResponseHandler(SelectionDialog dialog, int clientRole) {
        this.dialog = dialog;
        this.clientRole = clientRole;
    }

    @Override
    public void onSuccess(JSONObject response) {
        ThreadUtils.runInBackground(new YardSaveTask(this, response));
    }

    @Override
    public void onError(String message) {
        AppUtils.showToastText(this.dialog.context, message);
        this.dialog.showEmpty();
    }
}
