/*
 * Syncs two sets of master data from the server into the local YmsDatabaseHelper store, starting
 * as soon as the object is built. It first requests MMV records changed since the saved
 * "ServerTime", passes any returned list to the InsertMMV service and deletes the listed ids. It
 * also starts a request for master locations changed since "location_ServerTime". Location rows
 * are written by a background LocationsTask. Both timestamps and the "is_mmv_download" and
 * "is_master_location" flags live in preferences through PrefHelper. Resetting a timestamp to ""
 * together with emptying its table makes the next request send an empty datetime.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.NativeLib;
import com.telvotia.app.yms.services.InsertMMV;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.audit.model.MmvlResponse;
import app.network.JsonRequestTask;
import app.network.JsonRequestTask.JsonResponseListener;
import com.google.gson.Gson;

/**
 * Used for requests, toasts and starting the service; on an MMV error it is cast to
 * AppCompatActivity and finished, so it must be such an activity.
 */
public class MasterSync {
    protected Context context;
    private YmsDatabaseHelper localDb;

    /**
     * Starts the chain without a loader; the location fetch follows from the MMV response.
     */
    public MasterSync(Context context) {
        this.context = context;
        localDb = new YmsDatabaseHelper(context);
        fetchMmv(false);
    }

    /**
     * Fetches the master locations changed since the last stored server time.
     */
    private void fetchMasterLocations(boolean loader) {
        // Sends the saved location timestamp, which is the empty string after a reset.
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("datetime", PrefHelper.getStringPref(AppConfig.getInstance(), "location_ServerTime"));
        JsonRequestTask getLocations = new JsonRequestTask(context, loader, new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    //common response status
                    String response_status = response.getString("response_status");
                    if (response_status.equalsIgnoreCase("TRUE")) {
                        // The new server time is saved before the rows are stored, so rows lost
                        // later are fetched again only through the empty-table check in
                        // onPostExecute.
                        PrefHelper.putStringPref(AppConfig.getInstance(), "location_ServerTime", response.getString("server_datetime"));
                        JSONArray locations = response.getJSONArray("location_list");
                        // An empty list starts no task, so the empty-table recovery in
                        // onPostExecute does not run for it.
                        if (locations.length() > 0) {
                            new LocationsTask(locations).execute();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // On error this only shows a toast; unlike the MMV request, the activity stays
                // open.
                AppUtils.showToastText(context, error);
            }
        }, postDataParams, NativeLib.getAppBaseUrl(1), "master/v2/masterLocation", "POST", true, false);
        getLocations.execute();
    }

    private class LocationsTask extends AsyncTask<Void, Void, Void> {
        private JSONArray locations;

        LocationsTask(JSONArray locations) {
            this.locations = locations;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The flag defaults to false, so the table is wiped before the first insert. After
            // that, rows are added without deleting.
            if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_master_location"))
                localDb.deleteAllLocations();
            try {
                for (int i = 0; i < locations.length(); i++) {
                    localDb.insertLocation(locations.getString(i));
                }
                // Set only when every element was read; a JSONException leaves it unset, so the
                // next run wipes the table again.
                PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_master_location", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the table is still empty after inserting, the timestamp and table are reset and
            // the full list is requested again.
            if (!localDb.hasLocations()) {
                PrefHelper.putStringPref(AppConfig.getInstance(), "location_ServerTime", "");
                localDb.deleteAllLocations();
                fetchMasterLocations(false);
            }
        }
    }

    /**
     * Fetches the MMV master data changed since the last stored server time,
     * then fetches the master locations.
     */
    private void fetchMmv(boolean loader) {
        // An unset download flag or an empty table clears the MMV timestamp and table, so the
        // request below sends an empty datetime.
        if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_mmv_download") || !localDb.hasVehicleDetails()) {
            PrefHelper.putStringPref(AppConfig.getInstance(), "ServerTime", "");
            localDb.deleteAllVehicleDetails();
        }
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("datetime", PrefHelper.getStringPref(AppConfig.getInstance(), "ServerTime"));
        JsonRequestTask getMMv = new JsonRequestTask(context, loader, new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Any exception in this handler is printed and skips the remaining steps,
                    // including the location fetch if it has not started yet.
                    MmvlResponse response = new Gson().fromJson(result.toString(), MmvlResponse.class);
                    //common response status
                    String response_status = response.getResponseStatus();
                    if (response_status.equalsIgnoreCase("TRUE")) {
                        // The timestamp is saved before InsertMMV stores the rows.
                        PrefHelper.putStringPref(AppConfig.getInstance(), "ServerTime", response.getServerDatetime());
                        if (response.getMmvlList().size() > 0) {
                            Intent service = new Intent(context, InsertMMV.class);
                            // Creating a new Bundle and put the javaBean to it.
                            Bundle bundle = new Bundle();
                            // The whole response is passed to the service through the Bundle, so
                            // MmvlResponse must be Serializable.
                            bundle.putSerializable("mmv", response);
                            service.putExtras(bundle);
                            context.startService(service);

                            // An empty location table gets its timestamp cleared here, so the
                            // location request below asks with an empty datetime.
                            if (!localDb.hasLocations()) {
                                PrefHelper.putStringPref(AppConfig.getInstance(), "location_ServerTime", "");
                                localDb.deleteAllLocations();
                            }
                        } else {
                            if (!localDb.hasLocations()) {
                                PrefHelper.putStringPref(AppConfig.getInstance(), "location_ServerTime", "");
                                localDb.deleteAllLocations();
                            }
                        }
                        // The location request is queued before the deleted ids are applied on
                        // this thread.
                        fetchMasterLocations(false);
                        List<MmvlResponse.DeletedMmvItem> deletedMmv = response.getDeletedMmvList();
                        for (MmvlResponse.DeletedMmvItem deletedMmvItem : deletedMmv) {
                            localDb.deleteByUniqueId(String.valueOf(deletedMmvItem.getUniqueId()));
                        }
                    } else {
                        // A status other than TRUE still refreshes locations, and it saves the
                        // server time if the raw JSON has "server_datetime".
                        if (!localDb.hasLocations()) {
                            PrefHelper.putStringPref(AppConfig.getInstance(), "location_ServerTime", "");
                            localDb.deleteAllLocations();
                        }
                        fetchMasterLocations(false);
                        if (result.has("server_datetime")) {
                            PrefHelper.putStringPref(AppConfig.getInstance(), "ServerTime", response.getServerDatetime());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Closes the calling activity; a context that is not an AppCompatActivity throws
                // ClassCastException here.
                AppUtils.showToastText(context, error);
                ((AppCompatActivity) context).finish();
            }
        }, postDataParams, NativeLib.getAppBaseUrl(1), "master/v2/mmv", "POST", true, false);
        getMMv.execute();
    }
}
