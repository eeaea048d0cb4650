/*
 * Replaces the locally stored dealers with those in a server response, working off the main
 * thread, then posts exactly one runnable to the main thread to update the dialog. ShowDealersTask
 * is posted when the array has rows, EmptyDealerList when it is empty, MissingDealerInfo when the
 * key is absent, and DealerParseError on a JSON error. The dialog's store and its dealers field
 * are the state shared with those runnables.
 */
package app.dialogs;

import com.telvotia.app.yms.screen.AppConfig;

import java.util.ArrayList;

import app.audit.model.CodeNameEntry;
import threading.ThreadUtils;
import util.AppUtils;
import util.PrefHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to save the Dealer information
 */
class DealerSaveTask implements Runnable {
    final DealerResponseHandler handler;
    final JSONObject response;

    DealerSaveTask(DealerResponseHandler caller, JSONObject response) {
        this.handler = caller;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            // Clearing runs before the response is inspected, so a missing or empty dealer_info
            // still leaves no stored dealers for this flag; a bad entry stops the loop after the
            // rows already inserted.
            handler.dialog.store.deleteAllDealers(AppUtils.isSpecialCode(handler.clientRole));
            if (response.has("dealer_info")) {
                JSONArray values = response.getJSONArray("dealer_info");
                if (values.length() > 0) {
                    for (int j = 0; j < values.length(); j++) {
                        JSONObject obj = values.getJSONObject(j);
                        CodeNameEntry dealer = new CodeNameEntry();
                        dealer.setCode(obj.getString("dealer_code"));
                        dealer.setName(obj.getString("dealer_name"));
                        handler.dialog.store.insertDealer(dealer, AppUtils.isSpecialCode(handler.clientRole));
                    }
                    handler.dialog.dealers = new ArrayList<>();
                    // The list is read back from the store, filtered by the role now saved in
                    // preferences, and assigned before ShowDealersTask is posted, so that runnable
                    // reads the new list.
                    int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
                    handler.dialog.dealers = handler.dialog.store.getAllDealers(AppUtils.isSpecialCode(clientRole));
                    ThreadUtils.runOnMainThread(new ShowDealersTask(this));
                } else {
                    ThreadUtils.runOnMainThread(new EmptyDealerList(this));
                }
            } else {
                ThreadUtils.runOnMainThread(new MissingDealerInfo(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ThreadUtils.runOnMainThread(new DealerParseError(this));
        }
    }
}
