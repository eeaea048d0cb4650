/*
 * Parses the yard_info array of a yard response into CodeNameEntry objects. It then replaces the
 * matching cached partition in YmsDatabaseHelper, reloads dialog.yardList from the cache and posts
 * one view-update runnable through ThreadUtils.runOnMainThread. A missing key or an empty array
 * clears that partition and posts an empty-state runnable. A JSONException posts the error
 * variant, so each of these outcomes posts exactly one runnable.
 */
package app.dialogs;

import com.telvotia.app.yms.screen.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.audit.model.CodeNameEntry;

import threading.ThreadUtils;

import util.AppUtils;
import util.PrefHelper;

final class YardParseTask implements Runnable {
    final YardFetchCallback callback;
    final JSONObject response;

    YardParseTask(final YardFetchCallback callback, final JSONObject response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            // Replace the cached yards with the ones from the server response
            Runnable uiAction;
            // A missing key or an empty array leaves the cache empty. Every entry is parsed before
            // the cache is cleared, so an entry lacking yard_code or yard_name throws with the
            // cached yards untouched.
            if (response.has("yard_info")) {
                final JSONArray yardArray = response.getJSONArray("yard_info");
                if (yardArray.length() > 0) {
                    ArrayList<CodeNameEntry> parsedYards = new ArrayList<>();
                    for (int i = 0; i < yardArray.length(); i++) {
                        final JSONObject yardObj = yardArray.getJSONObject(i);
                        CodeNameEntry yard = new CodeNameEntry();
                        yard.setCode(yardObj.getString("yard_code"));
                        yard.setName(yardObj.getString("yard_name"));
                        parsedYards.add(yard);
                    }
                    // The old entries are deleted only after every entry has parsed. The partition
                    // comes from isSpecialCode of the role captured when the request was made.
                    callback.dialog.yardDatabase.deleteAllYards(AppUtils.isSpecialCode(callback.clientRole));
                    for (CodeNameEntry parsed : parsedYards) {
                        callback.dialog.yardDatabase.saveYard(parsed, AppUtils.isSpecialCode(callback.clientRole));
                    }
                    callback.dialog.yardList = new ArrayList<>();
                    final int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
                    // The list is read back from the cache rather than taken from parsedYards,
                    // using the role currently stored in preferences, so it holds whatever
                    // getAllYards returns for that partition.
                    callback.dialog.yardList = callback.dialog.yardDatabase.getAllYards(AppUtils.isSpecialCode(clientRole));
                    uiAction = new YardListRefresh(this);
                } else {
                    callback.dialog.yardDatabase.deleteAllYards(AppUtils.isSpecialCode(callback.clientRole));
                    uiAction = new ShowEmptyYardList(this);
                }
            } else {
                callback.dialog.yardDatabase.deleteAllYards(AppUtils.isSpecialCode(callback.clientRole));
                uiAction = new ShowEmptyYardListOnMissing(this);
            }
            // A single post after all cache work means the views change only once the database
            // writes are finished.
            ThreadUtils.runOnMainThread(uiAction);
        } catch (JSONException e) {
            e.printStackTrace();
            ThreadUtils.runOnMainThread(new ShowEmptyYardListOnError(this));
        }
    }
}
