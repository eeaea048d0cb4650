/*
 * Receives the dealer request result for a SelectionDialog. On success it hands the JSON to a
 * DealerSaveTask on a background thread, which stores the dealers and then updates the dialog; on
 * error it shows the message as a toast and the empty view.
 */
package app.dialogs;

import app.network.JsonRequestTask;
import threading.ThreadUtils;
import util.AppUtils;

import org.json.JSONObject;

class DealerResponseHandler implements JsonRequestTask.JsonResponseListener {

    final SelectionDialog dialog;
    /**
     * Role captured when loadDealers built the request; DealerSaveTask passes it through
     * isSpecialCode to choose which stored dealer set to clear and fill.
     */
    final int clientRole;

    DealerResponseHandler(SelectionDialog dialog, int clientRole) {
        this.dialog = dialog;
        this.clientRole = clientRole;
    }

    @Override
    public void onSuccess(JSONObject response) {
        ThreadUtils.runInBackground(new DealerSaveTask(this, response));
    }

    @Override
    public void onError(String message) {
        AppUtils.showToastText(this.dialog.context, message);
        this.dialog.showEmpty();
    }
}
