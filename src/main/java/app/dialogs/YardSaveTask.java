/*
 * Replaces the locally stored yards with those in a server response, working off the main thread,
 * then posts one main-thread runnable. ShowYardsTask is posted when rows arrived, EmptyYardList
 * for an empty array, MissingYardInfo when yard_info is absent, and YardParseError on a JSON
 * error. The dialog's store and yards field are the state shared with those runnables.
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

class YardSaveTask implements Runnable {
    final YardResponseHandler handler;
    final JSONObject response;

    YardSaveTask(YardResponseHandler handler, JSONObject response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            // Clearing comes first, so a response without yard rows also leaves none stored; a bad
            // entry stops the loop after the rows already saved.
            handler.dialog.store.deleteAllYards(AppUtils.isSpecialCode(handler.clientRole));
            if (this.response.has("yard_info")) {
                JSONArray array = this.response.getJSONArray("yard_info");
                if (array.length() > 0) {
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject obj = array.getJSONObject(j);
                        CodeNameEntry yard = new CodeNameEntry();
                        yard.setCode(obj.getString("yard_code"));
                        yard.setName(obj.getString("yard_name"));
                        this.handler.dialog.store.saveYard(yard, AppUtils.isSpecialCode(this.handler.clientRole));
                    }
                    this.handler.dialog.yards = new ArrayList<>();
                    // The list is read back with the role saved in preferences and assigned before
                    // ShowYardsTask is posted, so the runnable reads the new list.
                    int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
                    this.handler.dialog.yards = this.handler.dialog.store.getAllYards(AppUtils.isSpecialCode(clientRole));
                    ThreadUtils.runOnMainThread(new ShowYardsTask(this));
                } else {
                    ThreadUtils.runOnMainThread(new EmptyYardList(this));
                }
            } else {
                ThreadUtils.runOnMainThread(new MissingYardInfo(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ThreadUtils.runOnMainThread(new YardParseError(this));
        }
    }
}
