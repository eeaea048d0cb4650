/*
 * Drains offline yard requests saved as JSON files read through AppUtils.readDecryptedFile,
 * uploading their images through S3ImageUploader and posting their fields through JsonRequestTask.
 * Each start intent with login_role makes SyncHandler pick, from the flags and roles, which queue
 * chains to start, and for some roles it also starts the stock image loop. A sync method takes a
 * folder's first .json file, a process method parses and geocodes it, an upload task sends its
 * images, and the response callback deletes finished files and calls a sync method again.
 * Directory paths, ymsId, leadDate and entries are fields shared by all chains.
 */
package com.telvotia.app.yms.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.NativeLib;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.network.ReverseGeocodeTask;

import app.upload.S3ImageUploader;

import app.audit.model.LprRecord;
import app.audit.model.RequestParam;

import threading.ThreadUtils;

import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

/**
 * A started service whose chains keep themselves going: after onCreate has cached the preferences,
 * a start command carrying login_role queues one pass on the background SyncHandler, and the
 * queues it starts continue through network and task callbacks rather than through further start
 * commands.
 */
public class OffLineSync extends Service {

    /**
     * Fetched again in showNotification on every call, so the field just holds the manager from
     * the latest lookup.
     */
    protected NotificationManager notificationManager;
    private Context appContext;
    /**
     * basePath is rebuilt at the start of each pass as the files directory plus the client name,
     * and every queue folder, such as <basePath>/YMS/Offline/ve/, hangs off it, so no sync method
     * may run before handleMessage has set it. imageUploadPath starts the object keys built by the
     * photo, entry, exit and image upload tasks and is joined to leadDate with no separator, so it
     * has to end with a slash.
     */
    private String loginRole, basePath, imageUploadPath;
    protected String clientName;
    /**
     * Reused by processUploadFile, processStepOneEntries, processDirectStepOne and
     * processDirectExit; their geocode callbacks read these fields when the address arrives
     * instead of capturing the list that was parsed.
     */
    List<RequestParam> entries;
    RequestParam entry;
    /**
     * Queue directories; each sync method assigns its own field before reading, and the delete and
     * post callbacks later read the same field, so a directory stays null until its sync method or
     * a callback that assigns it has run.
     */
    protected String stepOneInwardDir, stepTwoInwardDir, stepOneOutwardDir, stepTwoOutwardDir, stepOneSeizureDir, stepTwoSeizureDir, outwardDir, seizureDir, directExitDir;
    protected String directStepOneInwardDir, directStepTwoInwardDir;
    protected String inwardDir, anyParkRequestDir, anyParkConfirmDir, prePoliceDir, postPoliceDir, traceVehicleDir, repokitDir;
    /**
     * Overwritten by the process methods while they parse a file; the upload tasks started from
     * the geocode callbacks receive the values these fields hold when the address arrives.
     */
    String ymsId, leadDate;
    /**
     * Read once in onCreate; isSimplified picks the branch in handleMessage, and isAdvanced
     * decides whether the ra chain also runs through TraceVehicle, PrePolice, PostPolice and
     * RepokitSubmission.
     */
    private boolean isSimplified, isAdvanced;
    /**
     * Read once in onCreate; it is sent as clientId with the yard posts and passed to
     * AppUtils.isSpecialCode for the last two JsonRequestTask arguments, and the value 3 together
     * with isSimplified selects the simplified branch.
     */
    private int clientRole;

    /**
     * handler serves looper, the looper of the HandlerThread made in onCreate, so handleMessage
     * and the sync methods it calls directly run off the main thread.
     */
    private SyncHandler handler;
    protected Looper looper;
    /**
     * Used only by retryVehicleExit, which replaces it with the parsed step-one file and adds
     * Address, entryMode and clientId before posting.
     */
    private HashMap<String, String> formData;
    private YmsDatabaseHelper database;
    /**
     * Created in handleMessage; the sync methods list folders through it, so they see names ending
     * in .json with the case exactly as written.
     */
    private SuffixFilter jsonFileFilter;
    /**
     * Start at 0.0 and are written only by retryVehicleExit; the process methods parse coordinates
     * into local variables of the same names instead.
     */
    private double latitude, longitude;
    /**
     * Filled by processOfflineFile with one RequestParam per JSON element; its geocode callback
     * adds the geoAddress entry through a final reference to this list.
     */
    private ArrayList<RequestParam> policeEntries;

    /**
     * Returns null, so the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Caches the preferences and starts the worker thread. The cached values are not read again,
     * so a change to client_name, the flags, client_role or image_upload_path takes effect only
     * when the service is created again; login_role is the one value a start intent can replace.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this.getApplicationContext();
        database = new YmsDatabaseHelper(appContext);
        loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
        clientName = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");
        isSimplified = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_simplified_yms");
        clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        imageUploadPath = PrefHelper.getStringPref(AppConfig.getInstance(), "image_upload_path");
        isAdvanced = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms");
        latitude    = 0.0;
        longitude   = 0.0;

        // Background-priority thread whose looper serves SyncHandler, so its messages are handled
        // one after another.
        HandlerThread thread = new HandlerThread("offline", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new SyncHandler(looper);
    }

    /**
     * A start intent without the login_role extra, or the null intent a sticky restart can
     * deliver, sends no message and so runs no pass; with the extra, the role is stored before the
     * message is queued because handleMessage reads the field.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra("login_role")) {
                loginRole = intent.getStringExtra("login_role");

                // The message carries no data; handleMessage works from the service fields.
                Message message = handler.obtainMessage();
                handler.sendMessage(message);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which arrives
        // here with a null intent and starts nothing by itself.
        return START_STICKY;
    }

    /**
     * Handler on the background looper; every message runs the same dispatch, so two quick start
     * commands give two full passes whose chains can overlap.
     */
    private final class SyncHandler extends Handler {
        private SyncHandler(Looper looper) {
            super(looper);
        }

        /**
         * Chooses the chains from isSimplified, clientRole and loginRole. With isSimplified and
         * clientRole 3, login role 0 starts the seizure, inward, AnyPark request, AnyPark
         * confirmation and outward queues; role 1 starts inward and outward plus the stock loop;
         * any other role starts outward alone. Otherwise role 0 starts the trace chain when
         * isAdvanced is set or the step-one ra chain when not, and any other role starts the
         * step-one ve, direct step-one and direct exit chains plus the stock loop.
         */
        @Override
        public void handleMessage(Message msg) {
            // The lock guards only this synchronous part; the chains go on later in network and
            // task callbacks that it does not cover.
            synchronized (this) {
                // Both are rebuilt on every pass, before any sync method reads them.
                jsonFileFilter  = new SuffixFilter(".json");
                basePath        = appContext.getFilesDir().toString() + "/" + clientName;

                // Assigned only in the branches that reach runInBackground at the end; the
                // branches that return start no stock loop.
                Runnable task;

                // loginRole is compared ignoring case against the strings 0 and 1.
                if (isSimplified && clientRole == 3) {
                    if (loginRole.equalsIgnoreCase("0")) {
                        // These five queues are started back to back and each continues in its own
                        // callbacks, so requests from several queues can be in flight at the same
                        // time.
                        syncSeizure();
                        syncInward();
                        syncAnyParkRequest();
                        syncAnyParkConfirmation();
                        syncOutward();
                        return;
                    } else if (loginRole.equalsIgnoreCase("1")) {
                        syncInward();
                        syncOutward();

                        // Runs off the handler thread through ThreadUtils.runInBackground; it
                        // reads the stock table and hands the chosen next step to
                        // ThreadUtils.runOnMainThread.
                        task = new Runnable() {
                            @Override
                            public void run() {
                                Runnable task;

                                // post the stock list once every image is synced, otherwise keep uploading images
                                if (database.countLprItems() > 0 && database.isAllLprSynced()) {
                                    // stockUploadStatus gates the post: while it is false this
                                    // check returns without posting even when every row is synced,
                                    // and uploadStock sets it to false after the server accepts
                                    // the list.
                                    if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "stockUploadStatus"))
                                        return;

                                    // The list is read here on the background thread, so the step
                                    // handed on only has to post it.
                                    final List<LprRecord> list = database.getAllLprItems();

                                    task = new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadStock(list);
                                        }
                                    };
                                } else {
                                    // An empty table also lands here: StockUploadTask gets an
                                    // empty list, updates nothing, and its onPostExecute stops
                                    // because synced stays false. With 3 rows of which 1 has
                                    // getSynced() 0, the task uploads that one image.
                                    final List<LprRecord> list = database.getAllLprItems();

                                    task = new Runnable() {
                                        @Override
                                        public void run() {
                                            new StockUploadTask(list).execute();
                                        }
                                    };
                                }

                                ThreadUtils.runOnMainThread(task);
                            }
                        };
                    } else {
                        // Any login role other than 0 or 1 in this branch drains the outward queue
                        // and nothing else.
                        syncOutward();
                        return;
                    }
                } else {
                    if (loginRole.equalsIgnoreCase("0")) {
                        // isAdvanced starts from TraceVehicle, whose chain falls through PrePolice
                        // to the step-one ra queue; without it the chain starts at step-one ra and
                        // ends after the Pending ra folder.
                        if (isAdvanced) {
                            syncTraceVehicle();
                        } else {
                            syncStepOneRa();
                        }

                        // Login role 0 returns before the stock loop is set up.
                        return;
                    } else {
                        // The three chains run side by side: step-one ve through StepTwo and
                        // Pending ve, direct step-one ve, and direct exit through step-one,
                        // StepTwo and Pending vd.
                        syncStepOneVe();
                        syncDirectStepOne();
                        syncDirectExit();

                        // Same stock check as in the simplified role 1 branch.
                        task = new Runnable() {
                            @Override
                            public void run() {
                                Runnable task;

                                // post the stock list once every image is synced, otherwise keep uploading images
                                if (database.countLprItems() > 0 && database.isAllLprSynced()) {
                                    if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "stockUploadStatus"))
                                        return;

                                    final List<LprRecord> list = database.getAllLprItems();

                                    task = new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadStock(list);
                                        }
                                    };
                                } else {
                                    final List<LprRecord> list = database.getAllLprItems();

                                    task = new Runnable() {
                                        @Override
                                        public void run() {
                                            new StockUploadTask(list).execute();
                                        }
                                    };
                                }

                                ThreadUtils.runOnMainThread(task);
                            }
                        };
                    }
                }

                // Only branches that assigned task reach this call; the stock check starts once
                // the queue chains have been kicked off, not after they finish.
                ThreadUtils.runInBackground(task);
            }
        }
    }

    /**
     * Takes the first .json name listed in <basePath>/YMS/Offline/ra/ and processes it with
     * request type ra, which postOfflineData sends to post/v1/repoEntry. File.list gives no order
     * guarantee, so first means whatever the file system returns. seizureDir is set here because
     * deleteRequestFile reads it once the file is finished. An absent folder, an empty folder or
     * unreadable content only logs, which ends this queue for the pass, and an unreadable file
     * stays where it is.
     */
    private void syncSeizure() {
        seizureDir  = basePath + "/YMS/Offline/ra/";
        File folder = new File(seizureDir);

        if (folder.isDirectory()) {
            if (folder.list(jsonFileFilter).length > 0) {
                String fileName     = folder.list(jsonFileFilter)[0];
                String jsonContent  = AppUtils.readDecryptedFile(seizureDir, fileName);

                if (jsonContent.length() > 0) {
                    processOfflineFile(jsonContent, fileName, "ra");
                } else
                    Log.e("Offline", "simpleRepoStep file not readable");
            } else
                Log.e("Offline", "simpleRepoStep files not available");
        } else
            Log.e("Offline", "simpleRepoStep folder not available");
    }

    /**
     * Same pattern for <basePath>/YMS/Offline/ve/ with request type ve, posted to
     * post/v1/inwardEntry; inwardDir is set for deleteRequestFile. postOfflineData calls this
     * again after each response, so the queue drains one file per round trip.
     */
    private void syncInward() {
        inwardDir   = basePath  + "/YMS/Offline/ve/";
        File folder = new File(inwardDir);

        if (folder.isDirectory()) {
            if (folder.list(jsonFileFilter).length > 0) {
                String fileName     = folder.list(jsonFileFilter)[0];
                String jsonContent  = AppUtils.readDecryptedFile(inwardDir, fileName);

                if (jsonContent.length() > 0) {
                    processOfflineFile(jsonContent, fileName, "ve");
                } else
                    Log.e("Offline", "simpleInwardStep file not readable");
            } else
                Log.e("Offline", "simpleInwardStep files not available");
        } else
            Log.e("Offline", "simpleInwardStep folder not available");
    }

    /**
     * Same pattern for the ap folder with request type ap, posted to post/v1/anywhereParkReq;
     * anyParkRequestDir is set for deleteRequestFile.
     */
    private void syncAnyParkRequest() {
        anyParkRequestDir   = basePath + "/YMS/Offline/ap/";
        File folder         = new File(anyParkRequestDir);

        if (folder.isDirectory()) {
            if (folder.list(jsonFileFilter).length > 0) {
                String fileName     = folder.list(jsonFileFilter)[0];
                String jsonContent  = AppUtils.readDecryptedFile(anyParkRequestDir, fileName);

                if (jsonContent.length() > 0) {
                    processOfflineFile(jsonContent, fileName, "ap");
                } else
                    Log.e("Offline", "simpleAnyParkRequestStep file not readable");
            } else
                Log.e("Offline", "simpleAnyParkRequestStep files not available");
        } else
            Log.e("Offline", "simpleAnyParkRequestStep folder not available");
    }

    /**
     * Same pattern for the apc folder with request type apc, posted to
     * post/v1/anywhereParkConform; anyParkConfirmDir is set for deleteRequestFile.
     */
    private void syncAnyParkConfirmation() {
        anyParkConfirmDir   = basePath  + "/YMS/Offline/apc/";
        File folder         = new File(anyParkConfirmDir);

        if (folder.isDirectory()) {
            if (folder.list(jsonFileFilter).length > 0) {
                String fileName     = folder.list(jsonFileFilter)[0];
                String jsonContent  = AppUtils.readDecryptedFile(anyParkConfirmDir, fileName);

                if (jsonContent.length() > 0) {
                    processOfflineFile(jsonContent, fileName, "apc");
                } else
                    Log.e("Offline", "simpleAnyParkConfirmationStep file not readable");
            } else
                Log.e("Offline", "simpleAnyParkConfirmationStep files not available");
        } else
            Log.e("Offline", "simpleAnyParkConfirmationStep folder not available");
    }

    /**
     * Same pattern for the vd folder with request type vd, posted to post/v1/outwardEntry;
     * outwardDir is set for deleteRequestFile.
     */
    private void syncOutward() {
        outwardDir  = basePath  + "/YMS/Offline/vd/";
        File folder = new File(outwardDir);

        if (folder.isDirectory()) {
            if (folder.list(jsonFileFilter).length > 0) {
                String fileName     = folder.list(jsonFileFilter)[0];
                String jsonContent  = AppUtils.readDecryptedFile(outwardDir, fileName);

                if (jsonContent.length() > 0) {
                    processOfflineFile(jsonContent, fileName, "vd");
                } else
                    Log.e("Offline", "simpleOutwardStep file not readable");
            } else
                Log.e("Offline", "simpleOutwardStep files not available");
        } else
            Log.e("Offline", "simpleOutwardStep folder not available");
    }

    /**
     * Parses one queue file, a JSON array of objects with key, value, type and bucket_type, into
     * policeEntries, picking out ymsid, Longitude, Latitude and leadDate by key ignoring case; a
     * later duplicate key overwrites an earlier one. A usable id leads to a reverse geocode and
     * then PhotoUploadTask, whose map postOfflineData posts. A field that is absent throws
     * JSONException, which is only printed, so the file stays and the queue stops for this pass; a
     * coordinate that is not a number throws NumberFormatException, which this catch does not
     * take.
     */
    private void processOfflineFile(String jsonData, final String fileName, final String reqType) {
        Log.e("offline", "reqtype " + reqType);
        Log.e("offline", "fileName " + fileName);
        Log.e("offline", "Data " + jsonData);

        try {
            // ymsId is cleared for each file, so a file without a ymsid key fails the check below
            // instead of inheriting the previous file's id.
            ymsId               = "";
            policeEntries       = new ArrayList<RequestParam>();
            JSONArray array     = new JSONArray(jsonData);

            // Locals shadow the latitude and longitude fields; a file without coordinates is
            // geocoded at 0.0, 0.0.
            double longitude    = 0.0, latitude = 0.0;

            for (int i=0; i<array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                entry = new RequestParam(object.getString("key"), object.getString("value"), object.getInt("type"), object.getInt("bucket_type"));
                policeEntries.add(entry);

                if (object.getString("key").equalsIgnoreCase("ymsid"))		ymsId 		= object.getString("value");
                if (object.getString("key").equalsIgnoreCase("Longitude"))  longitude   = Double.parseDouble(object.getString("value"));
                if (object.getString("key").equalsIgnoreCase("Latitude"))   latitude    = Double.parseDouble(object.getString("value"));
                if (object.getString("key").equalsIgnoreCase("leadDate"))	leadDate 	= object.getString("value");
            }

            // An id that is empty, NA or null in any case is unusable. Example: value NULL fails
            // the check, so the file is deleted through deleteRequestFile and nothing is posted;
            // no sync call follows, so the next file in that folder waits for the next pass.
            if (ymsId.length() > 0 && !ymsId.equalsIgnoreCase("NA") && !ymsId.equalsIgnoreCase("null")) {
                Log.e("offline", "YMSID " + ymsId);

                // Final copies keep this file's list, id and lead date for the callback, even if
                // another queue overwrites policeEntries, ymsId or leadDate before the address
                // arrives.
                final List<RequestParam> fileEntries = policeEntries;
                final String fileYmsId = ymsId, fileLeadDate = leadDate;

                new ReverseGeocodeTask(appContext, false, new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(String address) {
                        // The address is added under key geoAddress with type 1 and bucket 0;
                        // PhotoUploadTask copies entries of that type into the form unchanged.
                        entry = new RequestParam("geoAddress", address, 1, 0);
                        fileEntries.add(entry);

                        try {
                            // Without a network nothing is uploaded or posted and no sync follows,
                            // so the file stays for a later pass.
                            if (NetworkUtils.isNetworkAvailable(appContext)) {
                                // Mode 111 shows the in-progress notification for this id before
                                // the upload starts.
                                showNotification(reqType, 111, fileYmsId, "");

                                new PhotoUploadTask(fileEntries, fileYmsId, fileLeadDate, reqType).execute();
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, latitude, longitude).execute();
            } else
                deleteRequestFile(fileName, reqType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts names ending in the suffix with case kept, so with .json a file named A.JSON is
     * skipped; directories whose names end that way are accepted too.
     */
    private class SuffixFilter implements FilenameFilter {
        private String suffix;

        SuffixFilter(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(suffix);
        }
    }

    /**
     * Uploads the image of every stock record whose getSynced() is 0, writes the resulting URL back to
     * the table, and broadcasts progress after each record. onPostExecute then either posts the
     * stock list or starts another pass.
     */
    private class StockUploadTask extends AsyncTask<Void, Void, Integer> {

        /**
         * The rows read for this pass; rows added to the table later are seen by the next pass,
         * which reads getAllLprItems again.
         */
        private List<LprRecord> records;
        private String uploadedUrl;
        /**
         * Set once a row with getSynced() 0 gets an update; onPostExecute starts another pass only
         * when it is true, which ends the loop when a pass updates nothing.
         */
        private boolean synced;

        StockUploadTask(List<LprRecord> list) {
            this.records = list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                String subDir           = "", regNo, path;
                // Calendar.MONTH counts from 0, so adding 1 gives 1 for January up to 12 for
                // December, with no padding; the key prefix becomes
                // YMS/YARD/STOCK/<login_id>/<year>/<month>/.
                int year                = Calendar.getInstance().get(Calendar.YEAR);
                int month               = Calendar.getInstance().get(Calendar.MONTH) + 1;
                subDir                  = "YMS/YARD/STOCK/" + PrefHelper.getStringPref(AppConfig.getInstance(), "login_id") + "/" + year + "/" + month + "/";
                LprRecord record        = null;
                int recordId, type;

                for (int j=0; j<records.size(); j++) {
                    record      = records.get(j);
                    // The record fields are read as id, registration number, local path and synced
                    // flag from getId(), getRegNo(), getImagePath() and getSynced() respectively.
                    recordId    = record.getId();
                    regNo       = record.getRegNo();
                    path        = record.getImagePath();
                    type        = record.getSynced();

                    Log.e("regno", regNo);
                    Log.e("path", path);
                    Log.e("type", ""+type);

                    // Rows with getSynced() other than 0 are not uploaded but still lead to a
                    // progress broadcast below.
                    if (type == 0) {
                        File imageFile  = new File(path);
                        String ext      = path.substring(path.lastIndexOf(".") + 1);
                        String fileName = "";

                        if (imageFile.exists()) {
                            fileName    = imageFile.getName();
                            // extn keeps the dot; stored image names must contain a dot, since
                            // substring(-1) would throw and the outer catch would end the pass
                            // with status 0.
                            String extn = fileName.substring(fileName.lastIndexOf("."));

                            // The object name is the registration number, a timestamp from
                            // AppUtils and the original extension: regNo AB12 and image x.jpg give
                            // AB12-<timestamp>.jpg.
                            fileName = regNo + "-" + AppUtils.getFileTimestamp() + extn;

                            uploadedUrl = S3ImageUploader.uploadToPublicBucket(appContext, imageFile, subDir, fileName);

                            // An upload result of NA counts as a failure: the row is not updated,
                            // synced is not set for it, and the loop skips its broadcast.
                            if (uploadedUrl.equalsIgnoreCase("NA")) continue;

                            database.updateLprImageUrl(recordId, regNo, uploadedUrl);
                        } else {
                            // An image file that no longer exists still gets an update, with NA as
                            // its URL, and sets synced like a successful upload.
                            database.updateLprImageUrl(recordId, regNo, "NA");
                        }
                        synced = true;
                    }

                    // Counts are read again after each row so receivers see progress; the
                    // pendingCount extra carries countSyncedLprItems().
                    final int totalCount = database.countLprItems();
                    final int pendingCount = database.countSyncedLprItems();

                    // Status 1 is the per-row progress broadcast; uploadStock sends 2 before
                    // posting the list and 3 after the server accepts it, all on the
                    // StockUploadProgressReceiver action.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("StockUploadProgressReceiver");
                            intent.putExtra("status", 1);
                            intent.putExtra("totalCount", totalCount);
                            intent.putExtra("pendingCount", pendingCount);

                            sendBroadcast(intent);
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception ends the pass with 0; onPostExecute does not look at the status,
                // so the follow-up check runs in both cases.
                e.printStackTrace();
                return 0;
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);

            // The table is re-checked after every pass. Another pass runs only after this one synced
            // a record; once isAllLprSynced holds and the flag allows it, the details are posted.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    Runnable task;

                    if (database.countLprItems() > 0 && database.isAllLprSynced()) {
                        if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "stockUploadStatus"))
                            return;

                        final List<LprRecord> list = database.getAllLprItems();

                        task = new Runnable() {
                            @Override
                            public void run() {
                                uploadStock(list);
                            }
                        };
                    } else {
                        // A pass that updated no row stops the loop: with two rows whose uploads
                        // both return NA, synced stays false and no new task starts, so those rows
                        // wait for the next start command.
                        if (!synced) return;
                        final List<LprRecord> list = database.getAllLprItems();

                        task = new Runnable() {
                            @Override
                            public void run() {
                                new StockUploadTask(list).execute();
                            }
                        };
                    }

                    ThreadUtils.runOnMainThread(task);
                }
            });
        }
    }

    /**
     * Posts every stock record as {type, value, image_url, ocr_value}, filled from getType(),
     * getRegNo(), getImageUrl() and getOcrValue(), together with the yard_code from login_id.
     */
    private void uploadStock(List<LprRecord> list) {
        try {

            // Status 2 is broadcast from a background read of the counts while the list below is
            // built and posted.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final int totalCount = database.countLprItems();
                    final int pendingCount = database.countSyncedLprItems();

                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("StockUploadProgressReceiver");
                            intent.putExtra("status", 2);
                            intent.putExtra("totalCount", totalCount);
                            intent.putExtra("pendingCount", pendingCount);

                            sendBroadcast(intent);
                        }
                    });
                }
            });

            // Rows are sent in list order; the list is the one read by the caller and is not read
            // again here.
            JSONArray stockList = new JSONArray();
            JSONObject item;

            for (int i=0; i<list.size(); i++) {
                item = new JSONObject();

                item.put("type",        list.get(i).getType());
                item.put("value",       list.get(i).getRegNo());
                item.put("image_url",   list.get(i).getImageUrl());
                item.put("ocr_value",   list.get(i).getOcrValue());

                stockList.put(item);
            }

            JSONObject formData = new JSONObject();
            formData.put("yard_code", PrefHelper.getStringPref(AppConfig.getInstance(), "login_id"));
            formData.put("stockList", stockList);

            new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // Only a response_status of TRUE, ignoring case, clears the table and the
                        // stockUploadStatus flag; another status, an absent key or onError leaves
                        // both as they were, so a later pass with the flag set posts the same rows
                        // again.
                        if (jsonObject.getString("response_status").equalsIgnoreCase("TRUE")) {
                            ThreadUtils.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    database.deleteAllLprItems();
                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "stockUploadStatus", false);

                                    // The counts sent with status 3 are read after
                                    // deleteAllLprItems, so they describe the emptied table.
                                    final int totalCount = database.countLprItems();
                                    final int pendingCount = database.countSyncedLprItems();

                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent("StockUploadProgressReceiver");
                                            intent.putExtra("status", 3);
                                            intent.putExtra("totalCount", totalCount);
                                            intent.putExtra("pendingCount", pendingCount);

                                            sendBroadcast(intent);
                                        }
                                    });
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                }
            }, formData, NativeLib.getAdminUrl(1), "stockDetails", "POST", false, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the files named by entries of type 12, 14 or 7 and returns one map of form fields:
     * type 7 results are gathered into a JSON object sent as the single photos field, types 12 and
     * 14 are stored under their own keys, and other entries, such as geoAddress, keep their
     * values. onPostExecute hands the map to postOfflineData.
     */
    private class PhotoUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        private String uploadedUrl;
        private List<RequestParam> entries;
        private String ymsId, leadDate, requestType;
        private HashMap<String, String> uploadedUrls;
        private JSONObject photosJson;

        PhotoUploadTask(List<RequestParam> entries, String ymsId, String leadDate, String requestType) {
            this.uploadedUrls   = new HashMap<String, String>();
            this.photosJson = new JSONObject();
            this.entries        = entries;
            this.ymsId          = ymsId;
            this.leadDate       = leadDate;
            this.requestType    = requestType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            try {
                // Objects go under <imageUploadPath><leadDate>/<ymsId>/<requestType>/, so with
                // lead date L, id 42 and type ve the key prefix ends in L/42/ve/.
                String subDir 	= imageUploadPath + leadDate + "/" + ymsId + "/" + requestType + "/";
                String path, key, fileName, timeStamp = AppUtils.getFileTimestamp();

                int type, bucketType;

                for (RequestParam entry : entries) {
                    key         = entry.getKey();
                    path        = entry.getValue();
                    type        = entry.getType();
                    bucketType  = entry.getBucketType();

                    if (type == 12 || type == 14 || type == 7) {
                        File imageFile  = new File(path);
                        String ext = path.substring(path.lastIndexOf(".") + 1);

                        if (imageFile.exists()) {
                            fileName = imageFile.getName();
                            String extn = fileName.substring(fileName.lastIndexOf("."));

                            // Names become key-timestamp.ext, for example front-<timestamp>.jpg
                            // for key front and image x.jpg.
                            fileName = key + "-" + AppUtils.getFileTimestamp() + extn;

                            // bucket_type 1 goes to the public bucket and stores the returned URL;
                            // any other value goes to the private bucket and stores the object key
                            // subDir plus fileName instead, so the private upload's return value
                            // is not used.
                            if (bucketType == 1) {
                                uploadedUrl = S3ImageUploader.uploadToPublicBucket(appContext, imageFile, subDir, fileName);

                                if (type == 7) {
                                    photosJson.put(key, uploadedUrl);
                                } else {
                                    uploadedUrls.put(key, uploadedUrl);
                                }
                            } else {
                                uploadedUrl = S3ImageUploader.uploadToPrivateBucket(appContext, imageFile, subDir, fileName);

                                if (type == 7) {
                                    photosJson.put(key, subDir + fileName);
                                } else {
                                    uploadedUrls.put(key, subDir + fileName);
                                }
                            }
                        } else {
                            // An image file that no longer exists is sent as NA, either under its
                            // key or inside photos.
                            if (type == 7) {
                                photosJson.put(key, "NA");
                            } else {
                                uploadedUrls.put(key, "NA");
                            }
                        }
                    } else {
                        // Non-file entries pass through unchanged, so the form keeps values such
                        // as the ymsid and the geocoded address.
                        uploadedUrls.put(key, path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // photos is put last, so it replaces any entry whose key is photos.
            uploadedUrls.put("photos", photosJson.toString());

            return uploadedUrls;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> uploadedUrls) {
            super.onPostExecute(uploadedUrls);

            // The map passed on is the same object that doInBackground returned.
            postOfflineData(requestType, this.uploadedUrls, ymsId);
        }
    }

    /**
     * Posts one queue entry to the endpoint for its request type and decides what happens to its
     * file. ro, sr and br share the outward endpoint but have no continuation case in the
     * callbacks below, and a type with no case leaves the URL empty.
     */
    private void postOfflineData(final String reqType, HashMap<String, String> formData, final String ymsId) {
        try {
            String url  = "";

            switch (reqType) {
                case "ve":
                    url = "post/v1/inwardEntry";
                    break;

                case "vd":
                    url = "post/v1/outwardEntry";
                    break;

                case "ap":
                    url = "post/v1/anywhereParkReq";
                    break;

                case "apc":
                    url = "post/v1/anywhereParkConform";
                    break;

                case "ra":
                    url = "post/v1/repoEntry";
                    break;

                case "ro":
                case "sr":
                case "br":
                    url = "post/v1/outwardEntry";
                    break;
            }

            // clientId is added to the map the upload task built, after its uploads have run.
            formData.put("clientId", String.valueOf(clientRole));

            new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // A response without yms_status counts as a failure instead of throwing.
                        String status = (jsonObject.has("yms_status")) ? jsonObject.getString("yms_status") : "";

                        // Both outcomes delete the queue file and the captured media for the id,
                        // so a file is kept for another try only when onError runs. The file is
                        // looked up as <ymsId>.json in the folder for reqType, so queue files have
                        // to be named after the ymsid value inside them.
                        if (status.equalsIgnoreCase("TRUE")) {
                            deleteRequestFile(ymsId + ".json", reqType);
                            deleteOfflineFiles(ymsId);

                            showNotification(reqType, 121, ymsId, "");
                        } else {
                            deleteRequestFile(ymsId + ".json", reqType);
                            deleteOfflineFiles(ymsId);

                            // optString gives an empty string when message is absent, which is
                            // replaced by the fixed fallback text.
                            String message = jsonObject.optString("message");
                            if (message.isEmpty()) message = "Failed. Try Again.";

                            showNotification(reqType, 112, ymsId, message);
                        }

                        // each case continues only its own queue
                        switch (reqType) {
                            case "ra":
                                //Seizure
                                syncSeizure();
                                break;

                            case "ve":
                                // Yard Inward
                                syncInward();
                                break;

                            case "ap":
                                // Any Park
                                syncAnyParkRequest();
                                break;

                            case "apc":
                                //Any Park Confirmation
                                syncAnyParkConfirmation();
                                break;

                            case "vd":
                                // Yard Outward
                                syncOutward();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                // On a network error the file stays in place and its queue is read again at once,
                // so the request can be repeated right away while the server keeps failing.
                @Override
                public void onError(String errorMessage) {
                    // each case continues only its own queue
                    switch (reqType) {
                        case "ra":
                            //Seizure
                            syncSeizure();
                            break;

                        case "ve":
                            // Yard Inward
                            syncInward();
                            break;

                        case "ap":
                            // Any Park
                            syncAnyParkRequest();
                            break;

                        case "apc":
                            //Any Park Confirmation
                            syncAnyParkConfirmation();
                            break;

                        case "vd":
                            // Yard Outward
                            syncOutward();
                            break;
                    }
                }
            }, formData, url, "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the notification for one queue event. reqType picks the title, left empty for a type
     * with no case, and mode picks both the text suffix and the notification id: 111 in progress,
     * 112 failed plus the server message, 121 completed. Since the id comes from the mode, a newer
     * event of the same mode replaces the earlier one whatever the entry; a mode with no case uses
     * id 0 and just YmsID: <id>.
     */
    private void showNotification(String reqType, int mode, String ymsId, String message) {
        String type = "";
        String msg  = "YmsID: " + ymsId;

        int NOTIFY_ID = 0;

        switch (reqType) {
            case "vd":
                type = "Yard outward";
                break;

            case "ve":
                type = "Yard inward";
                break;

            case "ap":
                type = "AnyPark request";
                break;

            case "apc":
                type = "AnyPark confirmation";
                break;

            case "ra":
                type = "Seizure";
                break;
        }

        switch (mode) {
            case 111:
                msg += " is in progress.";
                NOTIFY_ID = 111;
                break;

            case 112:
                msg += " is failed.\n" + message;
                NOTIFY_ID = 112;
                break;

            case 121:
                msg += " is completed.";
                NOTIFY_ID = 121;
                break;
        }

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Tapping opens HomeScreen with its declared parent activities rebuilt behind it by
        // TaskStackBuilder.
        Intent notificationIntent   = new Intent(this, HomeScreen.class);
        TaskStackBuilder stackBuilder   = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeScreen.class);
        stackBuilder.addNextIntent(notificationIntent);

        // FLAG_IMMUTABLE is added when AppUtils.isMarshmallowOrAbove() is true; with request code
        // 0 and FLAG_UPDATE_CURRENT, every notification from here shares one PendingIntent.
        int flag    = (AppUtils.isMarshmallowOrAbove())
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, flag);
        Uri alarmSound              = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Channels exist from Android O; creating offline_sync again on later calls does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("offline_sync", "Offline sync", NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "offline_sync")
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(type)
                .setSound(alarmSound)
                .setDefaults(-1)
                .setVisibility(1)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));

        Notification notification = builder.build();
        notificationManager.notify(NOTIFY_ID, notification);
    }

    private int getNotificationIcon() {
        return R.drawable.yms_logo;
    }

    /**
     * Deletes the captured media for an entry: every file whose name starts with ymsId and "_", in
     * <root>/<app_name> and in <root>/video, so ymsId "12" leaves "123_a.jpg". It returns the
     * number of files actually deleted.
     */
    private int deleteOfflineFiles(final String ymsId) {
        PrefixFilter prefixFilter       = new PrefixFilter(ymsId);
        File externalStorageDirectory;

        // From Android R the media folder is looked for in the app's own Documents directory;
        // below it, in the root of shared external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContextWrapper wrapper  = new ContextWrapper(getApplicationContext());

            externalStorageDirectory    = wrapper.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            externalStorageDirectory    = Environment.getExternalStorageDirectory();
        }

        // Two folders are scanned: one named after the app_name string and one named video.
        String path = externalStorageDirectory.getAbsolutePath() + "/" + appContext.getResources().getString(R.string.app_name);
        String videoPath = externalStorageDirectory.getAbsolutePath() + "/" + "video";

        int count   = 0;

        // listFiles returns null when the folder does not exist or cannot be read, which skips
        // that folder and leaves the count unchanged.
        File[] files = new File(path).listFiles(prefixFilter);

        if (files != null) {
            Log.e("OffLineSync", "file lenght: " + files.length);

            for (File deleteFile : files) {
                // A failed delete is only logged; the return value counts successful deletes, for
                // example 2 when one image and one video match and both go.
                if (deleteFile.delete()) {
                    ++count;
                    Log.e("OffLineSync", "file Deleted");
                } else {
                    Log.e("OffLineSync", "file not Deleted");
                }
            }
        }

        files = new File(videoPath).listFiles(prefixFilter);

        if (files != null) {
            Log.e("OffLineSync", "file lenght: " + files.length);

            for (File deleteFile : files) {
                if (deleteFile.delete()) {
                    ++count;
                    Log.e("OffLineSync", "file Deleted");
                } else {
                    Log.e("OffLineSync", "file not Deleted");
                }
            }
        }

        Log.e("OffLineSync", "deleted file count: " + count);

        return count;
    }

    /**
     * Matches names that start with the prefix followed by an underscore, so id 7 matches
     * 7_front.jpg but not 70_front.jpg or 7.jpg.
     */
    private class PrefixFilter implements FilenameFilter {
        private String prefix;

        PrefixFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith(prefix + "_");
        }
    }

    /**
     * Uploads the images listed in a step-two record, a JSON object with an images array whose
     * items hold key_param, img_url, bucket_type and required, rewrites each img_url in place with
     * the stored location, then checks the required images and either posts the form or deletes
     * the record file. Mode 0 comes from the StepTwo and Pending queues; mode 3 comes from
     * postDirectEntryData with the server's id and formatted lead date.
     */
    private class ImagesUploadTask extends AsyncTask<Void, Void, JSONArray> {

        private JSONObject record;
        private JSONArray images;
        private String uploadedUrl, type, ymsId, leadDate, dirPath, fileName;
        private int mode;
        private HashMap<String, String> formData;

        ImagesUploadTask(JSONObject record, int mode, String ymsId, String leadDate, String fileName) {
            try {
                this.record     = record;
                this.mode       = mode;
                this.ymsId      = ymsId;
                this.leadDate   = leadDate;
                this.fileName   = fileName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Constructor for queued step-two records; dirPath is the folder the record file is
         * deleted from when a required image fails.
         */
        ImagesUploadTask(JSONObject record, String type, String dirPath) {
            this.record = record;
            this.dirPath = dirPath;
            this.type = type;
            this.mode   = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            // Offline, images stays null, onPostExecute returns at once and the record file stays;
            // no sync call follows, so the queue waits for a later pass.
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                try {
                    images  = record.getJSONArray("images");

                    // Mode 0 takes the id and lead date from the record itself, while any other
                    // mode keeps the constructor's values and uploads under the ve folder.
                    if (mode == 0) {
                        ymsId 	    = record.getString("ymsid");
                        leadDate    = record.getString("leadDate");
                    } else
                        type = "ve";

                    JSONObject object;
                    String subDir = imageUploadPath + leadDate + "/" + ymsId + "/" + type + "/";
                    String timeStamp = AppUtils.getFileTimestamp();
                    int bucketType;

                    for (int i=0; i<images.length(); i++) {
                        try {
                            object      = images.getJSONObject(i);
                            String key	= object.getString("key_param");
                            String path	= object.getString("img_url");
                            bucketType	= object.getInt("bucket_type");

                            File imageFile = new File(path);

                            if (imageFile.exists()) {
                                String fileName = imageFile.getName();
                                String ext 		= fileName.substring(fileName.lastIndexOf("."));

                                // key_param, a timestamp and the original extension form the
                                // object name, for example front-<timestamp>.png for key front and
                                // image x.png.
                                fileName 	= key + "-" +
                                        AppUtils.getFileTimestamp() +
                                        ext;

                                // Public uploads store the returned URL and private ones the
                                // object key under subDir, as in the other upload tasks.
                                if (bucketType == 1) {
                                    uploadedUrl = S3ImageUploader.uploadToPublicBucket(appContext, imageFile, subDir, fileName);
                                    object.put("img_url", uploadedUrl);

                                    images.put(i, object);
                                } else {
                                    uploadedUrl = S3ImageUploader.uploadToPrivateBucket(appContext, imageFile, subDir, fileName);
                                    object.put("img_url", subDir+fileName);

                                    images.put(i, object);
                                }
                            } else {
                                // An image file that is gone is marked NA so fillFormData can
                                // reject the record when that image is required.
                                object.put("img_url", "NA");
                                images.put(i, object);
                            }
                        } catch (Exception e) {
                            // A failure on one image replaces the whole item with one holding only
                            // img_url NA; having no required or key_param, it makes fillFormData
                            // throw and return false, which sends the record down the delete path.
                            e.printStackTrace();
                            object = new JSONObject();

                            try {
                                object.put("img_url", "NA");

                                images.put(i, object);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return images;
        }

        @Override
        protected void onPostExecute(final JSONArray array) {
            super.onPostExecute(array);

            // null here means the device was offline when doInBackground ran.
            if (array == null) return;

            try {
                formData    = new HashMap<String, String>();
                // fillFormData fills this task's own formData, not the service field, from the
                // rewritten images.
                boolean res = fillFormData(array);

                if (res) {
                    // userid and ymsid come from the record and device_type is fixed at 0; a
                    // record without userid throws here and nothing is posted or deleted.
                    formData.put("userid", record.getString("userid"));
                    formData.put("ymsid", record.getString("ymsid"));
                    formData.put("device_type", "0");

                    // Mode 0 posts to the image endpoint for the record's queue type; the other
                    // mode posts the direct entry images together with fileName.
                    if (mode == 0) {
                        switch (type) {
                            case "ve":
                                postVehicleEntryImage(formData);
                                break;

                            case "vd":
                                postVehicleExitImage(formData);
                                break;

                            case "ra":
                                postRepoImage(formData);
                                break;
                        }
                    } else {
                        postDirectEntryImage(formData, fileName);
                    }
                } else {
                    // A rejected record is dropped: in mode 0 its file, named after the record's
                    // ymsid, is deleted from dirPath. No sync method is called afterwards, so its
                    // queue continues on a later pass.
                    formData.clear();
                    File file;

                    if (mode == 0) {
                        file    = new File(dirPath, record.getString("ymsid") + ".json");
                        if (file.exists()) file.delete();
                    } else {
                        file    = new File(dirPath, fileName + ".json");
                        if (file.exists()) file.delete();
                    }

                    // With isAdvanced set, a rejected ra record also drops the PostPolice file for
                    // the same id, since that stage follows ra.
                    if (isAdvanced && type.equalsIgnoreCase("ra")) {
                        postPoliceDir   = basePath + "/YMS/Offline/PostPolice";
                        deleteJsonFile(postPoliceDir, record.getString("ymsid"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies key_param to img_url into formData and reports whether the record can be posted.
         * It returns false at the first required item whose img_url is NA, ignoring case, or at
         * the first item it cannot read, and true once at least one item went through. An empty
         * array gives false; [{required 0, img_url NA}] gives true with the key set to NA;
         * [{required 1, img_url NA}] gives false.
         */
        private boolean fillFormData(JSONArray array) {
            JSONObject object;
            boolean result  = false;

            for (int i=0; i<array.length(); i++) {
                try {
                    object	= array.getJSONObject(i);

                    if (object.getInt("required") == 1) {
                        if (object.getString("img_url").equalsIgnoreCase("NA"))
                            return false;
                        else
                            formData.put(object.getString("key_param"), object.getString("img_url"));
                    } else {
                        formData.put(object.getString("key_param"), object.getString("img_url"));
                    }

                    result  = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            return result;
        }
    }

    /**
     * Posts a step-one vd file again after a direct exit for the same file name has been handled,
     * then moves on to its StepTwo images. AppUtils.jsonToMap turns the file into formData; the
     * coordinates come from the keys Logitude and Latitude into the service fields and are reverse
     * geocoded before the post to post/v1/vehiexitdata.
     */
    private void retryVehicleExit(String jsonData, final String fileName) {
        formData = new HashMap<String, String>();

        // Offline, nothing is posted and no sync follows.
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            try {
                formData    = AppUtils.jsonToMap(jsonData);

                String ymsId	= formData.get("ymsid");

                // A non-empty ymsid is posted; an empty one drops the step-one and step-two vd
                // files named after fileName and moves on with the direct exit queue.
                if (ymsId.length() > 0) {
                    longitude   = Double.parseDouble(formData.get("Logitude"));
                    latitude    = Double.parseDouble(formData.get("Latitude"));

                    new ReverseGeocodeTask(appContext, false, new ReverseGeocodeTask.AddressCallback() {
                        @Override
                        public void onAddress(String address) {
                            try {
                                formData.put("Address", address);
                                formData.put("entryMode", "0");
                                formData.put("clientId", String.valueOf(clientRole));

                                new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        try {
                                            if (jsonObject.getString("yms_status").equalsIgnoreCase("TRUE")) {
                                                // On TRUE the response's yms_id names the step-one
                                                // file to delete and the StepTwo/vd record to
                                                // continue with; when the StepTwo/vd folder does not
                                                // exist, no further call follows.
                                                String ymsId = (jsonObject.has("yms_id")) ? jsonObject.getString("yms_id") : "";

                                                deleteJsonFile(stepOneOutwardDir, ymsId);

                                                ymsId = ymsId + ".json";

                                                stepTwoOutwardDir = basePath + "/YMS/Offline/StepTwo/vd/";
                                                File folder = new File(stepTwoOutwardDir);

                                                if (folder.isDirectory()) {
                                                    String content = AppUtils.readDecryptedFile(stepTwoOutwardDir, ymsId);

                                                    if (content.length() > 0) {
                                                        new ImagesUploadTask(new JSONObject(content), "vd", stepTwoOutwardDir).execute();
                                                    } else
                                                        syncDirectExit();
                                                }
                                            } else if (jsonObject.has("yms_status")) {
                                                // Any other status text carries the id as its third
                                                // space-separated word: a status of A B 123 gives
                                                // 123. Fewer than three words throws
                                                // ArrayIndexOutOfBoundsException, which the catch
                                                // turns into a syncDirectExit call.
                                                String ymsId = jsonObject.getString("yms_status").split(" ")[2];

                                                deleteJsonFile(stepOneOutwardDir, ymsId);

                                                ymsId = ymsId + ".json";

                                                stepTwoOutwardDir = basePath + "/YMS/Offline/StepTwo/vd/";
                                                File folder = new File(stepTwoOutwardDir);

                                                if (folder.isDirectory()) {
                                                    String content = AppUtils.readDecryptedFile(stepTwoOutwardDir, ymsId);

                                                    if (content.length() > 0) {
                                                        new ImagesUploadTask(new JSONObject(content), "vd", stepTwoOutwardDir).execute();
                                                    } else
                                                        syncDirectExit();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            syncDirectExit();
                                        } catch (ArrayIndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                            syncDirectExit();
                                        }
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        syncDirectExit();
                                    }
                                }, formData, "post/v1/vehiexitdata", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    }, latitude, longitude).execute();
                } else {
                    // The id is the file name without its extension, so 88.json gives 88; a name
                    // without a dot throws and the outer catch ends this attempt.
                    ymsId    = fileName.substring(0, fileName.lastIndexOf('.'));

                    if (ymsId.length() > 0) {
                        deleteJsonFile(stepOneOutwardDir, ymsId);
                        deleteStepTwoVd(ymsId);
                    }

                    syncDirectExit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the files named by entries of type 2 under <imageUploadPath><leadDate>/<ymsId>/vd/
     * and returns all entries as form fields; onPostExecute posts them as direct exit details.
     */
    private class DirectExitUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        private String uploadedUrl;
        private List<RequestParam> entries;
        private String ymsId, leadDate;
        private HashMap<String, String> uploadedUrls;

        DirectExitUploadTask(List<RequestParam> entries, String ymsId, String leadDate) {
            this.uploadedUrls = new HashMap<String, String>();
            this.entries = entries;
            this.ymsId = ymsId;
            this.leadDate = leadDate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            try {
                String subDir = imageUploadPath + leadDate + "/" + ymsId + "/vd/";
                String path, key, fileName, timeStamp = AppUtils.getFileTimestamp();

                int type, bucketType;

                for (RequestParam entry : entries) {
                    key = entry.getKey();
                    path = entry.getValue();
                    type = entry.getType();
                    bucketType = entry.getBucketType();

                    if (type == 2) {
                        File imageFile = new File(path);
                        String ext = path.substring(path.lastIndexOf(".") + 1);

                        if (imageFile.exists()) {
                            fileName = imageFile.getName();
                            String extn = fileName.substring(fileName.lastIndexOf("."));

                            fileName = key + "-" + AppUtils.getFileTimestamp() + extn;

                            if (bucketType == 1) {
                                uploadedUrl = S3ImageUploader.uploadToPublicBucket(appContext, imageFile, subDir, fileName);
                                uploadedUrls.put(key, uploadedUrl);
                            } else {
                                uploadedUrl = S3ImageUploader.uploadToPrivateBucket(appContext, imageFile, subDir, fileName);
                                uploadedUrls.put(key, subDir + fileName);
                            }
                        } else
                            uploadedUrls.put(key, "NA");
                    } else {
                        // An empty non-file value is sent as NA, so every key in the file reaches
                        // the server with a value.
                        if (path.length() <= 0)
                            path = "NA";

                        uploadedUrls.put(key, path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return uploadedUrls;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> uploadedUrls) {
            super.onPostExecute(uploadedUrls);

            postDirectExitDetails("post/v1/vehicledirectexitdetails", uploadedUrls);
        }
    }

    /**
     * Posts one direct exit. TRUE takes the response's ymsId, and FALSE with a yms_status takes
     * the third word of that status; both pass <id>.json to syncOutwardDirectExit, which deletes
     * the direct exit file and continues with the matching step-one or step-two vd file. Any other
     * status stops this chain, while a read error or onError calls syncDirectExit with the file
     * still in place, onError also showing the message as a toast.
     */
    private void postDirectExitDetails(String url, HashMap<String, String> formData) {
        formData.put("clientId", String.valueOf(clientRole));

        new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String statusStr    = (jsonObject.has("response_status")) ? jsonObject.getString("response_status") : "";

                    if (statusStr.equalsIgnoreCase("TRUE")) {
                        String ymsId    = (jsonObject.has("ymsId")) ? jsonObject.getString("ymsId") : "";
                        syncOutwardDirectExit(directExitDir, ymsId+".json");
                    } else if (statusStr.equalsIgnoreCase("FALSE")) {
                        if (jsonObject.has("yms_status")) {
                            String ymsId	= jsonObject.getString("yms_status").split(" ")[2];

                            syncOutwardDirectExit(directExitDir, ymsId + ".json");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    syncDirectExit();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    syncDirectExit();
                }
            }

            @Override
            public void onError(String errorMessage) {
                AppUtils.showToastText(appContext, errorMessage);
                syncDirectExit();
            }
        }, formData, url, "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
    }

    /**
     * Posts a PrePolice or PostPolice entry to post/v1/policeintimation. EntryUploadTask passes
     * the request type as filePath and the queue file name as fileName, and the id is that name
     * without its extension. A status other than TRUE or FALSE ends the chain for this pass.
     */
    private void postPoliceIntimation(HashMap<String, String> formData, final String filePath, final String fileName) {
        formData.put("clientId", String.valueOf(clientRole));

        new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String statusStr    = (jsonObject.has("response_status")) ? jsonObject.getString("response_status") : "";
                    String ymsId        = fileName.substring(0, fileName.lastIndexOf('.'));

                    if (statusStr.equalsIgnoreCase("TRUE")) {
                        // After a PrePolice entry succeeds, the step-one ra file of the same name
                        // is sent next, keeping the id's stages in order; when there is none, the
                        // trace chain restarts from the top.
                        if (filePath.equalsIgnoreCase("prepolice")) {
                            deleteJsonFile(prePoliceDir, ymsId);

                            stepOneSeizureDir  = basePath + "/YMS/Offline/StepOne/ra/";

                            String content = AppUtils.readDecryptedFile(stepOneSeizureDir, fileName);

                            if (content.length() > 0)
                                processStepOneEntries("ra", 1, content, fileName);
                            else
                                syncTraceVehicle();
                        } else if (filePath.equalsIgnoreCase("postpolice")) {
                            // After a PostPolice entry succeeds, the RepokitSubmission file of the
                            // same name is sent next.
                            deleteJsonFile(postPoliceDir, ymsId);

                            repokitDir = basePath + "/YMS/Offline/RepokitSubmission";

                            String content = AppUtils.readDecryptedFile(repokitDir, fileName);

                            if (content.length() > 0)
                                processUploadFile("repokitsubmit", content, fileName);
                            else
                                syncTraceVehicle();
                        }
                    } else if (statusStr.equalsIgnoreCase("FALSE")) {
                        // A FALSE PrePolice result drops every later stage of that id: PrePolice,
                        // StepOne ra, StepTwo and Pending ra, PostPolice and RepokitSubmission.
                        // The directory fields are assigned inline so the deletes do not depend on
                        // earlier calls having set them.
                        if (filePath.equalsIgnoreCase("prepolice")) {
                            if (ymsId.length() > 0) {
                                deleteJsonFile(prePoliceDir, ymsId);
                                deleteJsonFile(stepOneSeizureDir = basePath + "/YMS/Offline/StepOne/ra/", ymsId);
                                deleteStepTwoRa(ymsId);
                                deleteJsonFile(postPoliceDir = basePath + "/YMS/Offline/PostPolice", ymsId);
                                deleteJsonFile(repokitDir = basePath + "/YMS/Offline/RepokitSubmission", ymsId);
                            }

                            syncTraceVehicle();
                        } else if (filePath.equalsIgnoreCase("postpolice")) {
                            // A FALSE PostPolice result drops that entry and its RepokitSubmission
                            // file.
                            deleteJsonFile(postPoliceDir, ymsId);
                            deleteJsonFile(repokitDir = basePath + "/YMS/Offline/RepokitSubmission", ymsId);

                            syncTraceVehicle();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    syncTraceVehicle();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    syncTraceVehicle();
                }
            }

            // Errors keep the file and restart the chain at syncTraceVehicle.
            @Override
            public void onError(String errorMessage) {
                syncTraceVehicle();
            }
        }, formData, "post/v1/policeintimation", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
    }

    /**
     * Posts a TraceVehicle entry to post/v1/vehicleTrace. Here fileName receives the request type
     * and filePath the queue file name, the reverse of what the parameter names say, because
     * EntryUploadTask passes them in that order.
     */
    private void postVehicleTrace(HashMap<String, String> formData, final String fileName, final String filePath) {
        formData.put("clientId", String.valueOf(clientRole));

        new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String statusStr    = (jsonObject.has("response_status")) ? jsonObject.getString("response_status") : "";
                    String ymsId        = filePath.substring(0, filePath.lastIndexOf('.'));

                    // Success deletes the trace file and sends the PrePolice file of the same name
                    // next; if there is none, syncTraceVehicle picks the next trace file.
                    if (statusStr.equalsIgnoreCase("TRUE")) {
                        deleteJsonFile(traceVehicleDir, ymsId);
                        prePoliceDir = basePath + "/YMS/Offline/PrePolice";

                        String content = AppUtils.readDecryptedFile(prePoliceDir, filePath);

                        if (content.length() > 0)
                            processUploadFile("prepolice", content, filePath);
                        else
                            syncTraceVehicle();
                    } else if (statusStr.equalsIgnoreCase("FALSE")) {
                        // FALSE drops the id from every stage, TraceVehicle through
                        // RepokitSubmission, then restarts the chain.
                        if (ymsId.length() > 0) {
                            deleteJsonFile(traceVehicleDir, ymsId);
                            deleteJsonFile(prePoliceDir = basePath + "/YMS/Offline/PrePolice", ymsId);
                            deleteJsonFile(stepOneSeizureDir = basePath + "/YMS/Offline/StepOne/ra/", ymsId);
                            deleteStepTwoRa(ymsId);
                            deleteJsonFile(postPoliceDir = basePath + "/YMS/Offline/PostPolice", ymsId);
                            deleteJsonFile(repokitDir = basePath + "/YMS/Offline/RepokitSubmission", ymsId);
                        }

                        syncTraceVehicle();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    syncTraceVehicle();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    syncTraceVehicle();
                }
            }

            @Override
            public void onError(String errorMessage) {
                syncTraceVehicle();
            }
        }, formData, "post/v1/vehicleTrace", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
    }

    /**
     * Last stage of the advanced chain: TRUE and FALSE both delete the RepokitSubmission file and
     * restart at syncTraceVehicle, other statuses stop the chain, and errors restart it with the
     * file kept. As in postVehicleTrace, filePath carries the file name.
     */
    private void postRepokitSubmission(HashMap<String, String> formData, final String fileName, final String filePath) {
        formData.put("clientId", String.valueOf(clientRole));

        new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String statusStr    = (jsonObject.has("response_status")) ? jsonObject.getString("response_status") : "";
                    String ymsId        = filePath.substring(0, filePath.lastIndexOf('.'));

                    if (statusStr.equalsIgnoreCase("TRUE")) {
                        deleteJsonFile(repokitDir, ymsId);
                        syncTraceVehicle();
                    } else if (statusStr.equalsIgnoreCase("FALSE")) {
                        deleteJsonFile(repokitDir, ymsId);
                        syncTraceVehicle();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    syncTraceVehicle();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    syncTraceVehicle();
                }
            }

            @Override
            public void onError(String errorMessage) {
                syncTraceVehicle();
            }
        }, formData, "post/v1/repokitSubmission", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
    }

    /**
     * Stage after the ra queues in the advanced chain: the first PostPolice file is sent as
     * postpolice; an empty or absent folder moves on to RepokitSubmission, while an unreadable
     * file stops the chain.
     */
    private void syncPostPolice() {
        postPoliceDir = basePath + "/YMS/Offline/PostPolice";

        File folder   = new File(postPoliceDir);

        if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
            String jsonFileName     = folder.list(jsonFileFilter)[0];
            String jsonContent  = AppUtils.readDecryptedFile(postPoliceDir, jsonFileName);

            if (jsonContent.length() > 0) {
                processUploadFile("postpolice", jsonContent, jsonFileName);
            } else
                Log.e("Offline", "PostPolice file not readable");
        } else
            syncRepokitSubmission();
    }

    /**
     * Stage after TraceVehicle: the first PrePolice file is sent as prepolice, and an empty or
     * absent folder moves on to step-one ra.
     */
    private void syncPrePolice() {
        prePoliceDir    = basePath + "/YMS/Offline/PrePolice";

        File folder     = new File(prePoliceDir);

        if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
            String jsonFileName     = folder.list(jsonFileFilter)[0];
            String jsonContent  = AppUtils.readDecryptedFile(prePoliceDir, jsonFileName);

            if (jsonContent.length() > 0) {
                processUploadFile("prepolice", jsonContent, jsonFileName);
            } else
                Log.e("Offline", "PrePolice file not readable");
        } else
            syncStepOneRa();
    }

    /**
     * Head of the advanced chain and the restart point for most of its callbacks: a finished stage
     * calls back here, so the folders are scanned again from TraceVehicle downward until they are
     * empty.
     */
    private void syncTraceVehicle() {
        traceVehicleDir = basePath + "/YMS/Offline/TraceVehicle";
        File folder     = new File(traceVehicleDir);

        if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
            String jsonFileName     = folder.list(jsonFileFilter)[0];
            String jsonContent  = AppUtils.readDecryptedFile(traceVehicleDir, jsonFileName);

            if (jsonContent.length() > 0) {
                processUploadFile("tracevehicle", jsonContent, jsonFileName);
            } else
                Log.e("Offline", "TraceVehicle file not readable");
        } else
            syncPrePolice();
    }

    /**
     * Tail of the advanced chain; an empty folder ends the pass with no further call.
     */
    private void syncRepokitSubmission() {
        repokitDir  = basePath + "/YMS/Offline/RepokitSubmission";
        File folder = new File(repokitDir);

        if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
            String jsonFileName     = folder.list(jsonFileFilter)[0];
            String jsonContent  = AppUtils.readDecryptedFile(repokitDir, jsonFileName);

            if (jsonContent.length() > 0) {
                processUploadFile("repokitsubmit", jsonContent, jsonFileName);
            } else
                Log.e("Offline", "RepokitSubmission file not readable");
        }
    }

    /**
     * Parses an advanced-chain file, of type tracevehicle, prepolice, postpolice or repokitsubmit,
     * into entries, reading yms_id, longitude, latitude and leadDate by key ignoring case, then
     * geocodes it and hands the entries to EntryUploadTask with step 0.
     */
    private void processUploadFile(String reqType, String data, final String fileName) {
        try {
            // ymsId and leadDate are cleared so values from the previous file do not carry over.
            ymsId               = "";
            leadDate            = "";
            entries             = new ArrayList<RequestParam>();
            JSONArray array     = new JSONArray(data);

            double longitude    = 0.0, latitude = 0.0;

            for (int i=0; i<array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                entry = new RequestParam(object.getString("key"), object.getString("value"), object.getInt("type"), object.getInt("bucket_type"));
                entries.add(entry);

                if (object.getString("key").equalsIgnoreCase("yms_id"))		ymsId 	    = object.getString("value");
                if (object.getString("key").equalsIgnoreCase("longitude"))  longitude   = Double.parseDouble(object.getString("value"));
                if (object.getString("key").equalsIgnoreCase("latitude"))   latitude    = Double.parseDouble(object.getString("value"));
                if (object.getString("key").equalsIgnoreCase("leadDate"))   leadDate    = object.getString("value");
            }

            if (ymsId.length() > 0 && !ymsId.equalsIgnoreCase("NA") && !ymsId.equalsIgnoreCase("null")) {
                // Offline, nothing happens and no sync follows, so the file waits for a later
                // pass.
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    new ReverseGeocodeTask(appContext, false, new ReverseGeocodeTask.AddressCallback() {
                        @Override
                        public void onAddress(String address) {
                            // The address key here is lower-case address, unlike Address and
                            // geoAddress in the other process methods.
                            entry = new RequestParam("address", address, 1, 0);

                            entries.add(entry);

                            // The task gets the entries, ymsId and leadDate fields as they stand
                            // when the address arrives.
                            try {
                                if (NetworkUtils.isNetworkAvailable(appContext))
                                    new EntryUploadTask(reqType, 0, fileName, entries, ymsId, leadDate).execute();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, latitude, longitude).execute();
                }
            } else {
                // An unusable id drops the file by its name and, depending on the stage, the same
                // name in the later stages, then rescans from TraceVehicle. Example: 55.json in
                // TraceVehicle with ymsid NA is removed from TraceVehicle, PrePolice, StepOne ra,
                // StepTwo and Pending ra, PostPolice and RepokitSubmission.
                String json_file_name;

                switch (reqType) {
                    case "prepolice":
                        json_file_name = fileName.substring(0, fileName.lastIndexOf('.'));

                        if (json_file_name.length() > 0) {
                            deleteJsonFile(prePoliceDir, json_file_name);

                            // delete file from StepOne and all ra entries
                            stepOneSeizureDir = basePath + "/YMS/Offline/StepOne/ra/";
                            deleteJsonFile(stepOneSeizureDir, json_file_name);

                            deleteStepTwoRa(json_file_name);

                            // delete file from PostPolice folder
                            postPoliceDir = basePath + "/YMS/Offline/PostPolice";
                            deleteJsonFile(postPoliceDir, json_file_name);

                            // delete file from Repokit Submission folder
                            repokitDir = basePath + "/YMS/Offline/RepokitSubmission";
                            deleteJsonFile(repokitDir, json_file_name);
                        }
                        break;

                    // postpolice deletes through postPoliceDir as last set, by syncPostPolice or
                    // postRepoImage.
                    case "postpolice":
                        json_file_name = fileName.substring(0, fileName.lastIndexOf('.'));

                        if (json_file_name.length() > 0) {
                            deleteJsonFile(postPoliceDir, json_file_name);
                            deleteJsonFile(repokitDir = basePath + "/YMS/Offline/RepokitSubmission", json_file_name);
                        }
                        break;

                    // repokitsubmit deletes through repokitDir as last set.
                    case "repokitsubmit":
                        json_file_name = fileName.substring(0, fileName.lastIndexOf('.'));

                        if (json_file_name.length() > 0)
                            deleteJsonFile(repokitDir, json_file_name);
                        break;

                    case "tracevehicle":
                        json_file_name = fileName.substring(0, fileName.lastIndexOf('.'));

                        if (json_file_name.length() > 0) {
                            deleteJsonFile(traceVehicleDir, json_file_name);

                            // delete file from PrePolice, StepOne, StepTwo, PostPolice and Repokit Submission folder
                            deleteJsonFile(prePoliceDir = basePath + "/YMS/Offline/PrePolice", json_file_name);
                            deleteJsonFile(stepOneSeizureDir = basePath + "/YMS/Offline/StepOne/ra/", json_file_name);
                            deleteStepTwoRa(json_file_name);
                            deleteJsonFile(postPoliceDir = basePath + "/YMS/Offline/PostPolice", json_file_name);
                            deleteJsonFile(repokitDir = basePath + "/YMS/Offline/RepokitSubmission", json_file_name);
                        }
                        break;
                }

                syncTraceVehicle();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a step-one ve, vd or ra file, reading ymsid, Logitude, Latitude and leadDate by key
     * ignoring case, then geocodes it and hands the entries plus an Address entry to
     * EntryUploadTask with the given step. The longitude key is spelled Logitude here, so a file
     * that writes Longitude is geocoded with longitude 0.0.
     */
    private void processStepOneEntries(final String reqType, final int step, String jsonData, final String fileName) {
        try {
            ymsId               = "";
            leadDate            = "";
            entries             = new ArrayList<RequestParam>();
            JSONArray array     = new JSONArray(jsonData);

            double longitude    = 0.0, latitude = 0.0;

            for (int i=0; i<array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                entry = new RequestParam(object.getString("key"), object.getString("value"), object.getInt("type"), object.getInt("bucket_type"));
                entries.add(entry);

                if (object.getString("key").equalsIgnoreCase("ymsid"))		ymsId 	    = object.getString("value");
                if (object.getString("key").equalsIgnoreCase("Logitude"))   longitude   = Double.parseDouble(object.getString("value"));
                if (object.getString("key").equalsIgnoreCase("Latitude"))   latitude    = Double.parseDouble(object.getString("value"));
                if (object.getString("key").equalsIgnoreCase("leadDate"))   leadDate    = object.getString("value");
            }

            if (ymsId.length() > 0 && !ymsId.equalsIgnoreCase("NA") && !ymsId.equalsIgnoreCase("null")) {
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    new ReverseGeocodeTask(appContext, false, new ReverseGeocodeTask.AddressCallback() {
                        @Override
                        public void onAddress(String address) {
                            entry = new RequestParam("Address", address, 1, 0);

                            entries.add(entry);

                            try {
                                if (NetworkUtils.isNetworkAvailable(appContext))
                                    new EntryUploadTask(reqType, step, fileName, entries, ymsId, leadDate).execute();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, latitude, longitude).execute();
                }
            } else {
                // An unusable id drops the step-one and step-two files named after the file and
                // goes on with the queue; vd continues through syncDirectExit, the head of the
                // exit chain.
                String json_file_name;

                switch (reqType) {
                    case "ve":
                        json_file_name = fileName.substring(0, fileName.lastIndexOf('.'));

                        if (json_file_name.length() > 0) {
                            // stepOneInwardDir was set by syncStepOneVe before this file was read.
                            deleteJsonFile(stepOneInwardDir, json_file_name);
                            deleteStepTwoVe(json_file_name);
                        }

                        syncStepOneVe();
                        break;

                    case "vd":
                        json_file_name = fileName.substring(0, fileName.lastIndexOf('.'));

                        if (json_file_name.length() > 0) {
                            deleteJsonFile(stepOneOutwardDir, json_file_name);
                            deleteStepTwoVd(json_file_name);
                        }

                        syncDirectExit();
                        break;

                    case "ra":
                        json_file_name = fileName.substring(0, fileName.lastIndexOf('.'));

                        if (json_file_name.length() > 0) {
                            deleteJsonFile(stepOneSeizureDir, json_file_name);
                            deleteStepTwoRa(json_file_name);
                        }

                        syncStepOneRa();
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the files named by entries of type 2 and returns all entries as form fields, then
     * sends them to the post method for requestType and step. Used by the step-one, direct
     * step-one and advanced-chain process methods.
     */
    private class EntryUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        private String uploadedUrl, requestType, fileName;
        private List<RequestParam> entries;
        private String ymsId, leadDate;
        private HashMap<String, String> uploadedUrls;
        private int step;

        EntryUploadTask(String requestType, int step, String fileName, List<RequestParam> entries, String ymsId, String leadDate) {
            this.uploadedUrls   = new HashMap<String, String>();
            this.requestType    = requestType;
            this.step           = step;
            this.fileName       = fileName;
            this.entries        = entries;
            this.ymsId          = ymsId;
            this.leadDate       = leadDate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            try {
                // Objects go under <imageUploadPath><leadDate>/<ymsId>/<requestType>/; for the
                // advanced chain the last folder is the stage name, for example .../prepolice/.
                String subDir 	= (requestType.equalsIgnoreCase("ve") && step == 1) ? imageUploadPath + leadDate + "/" + ymsId + "/ve/" : imageUploadPath + leadDate + "/" + ymsId + "/" + requestType + "/";
                String key, path, fileName;

                int type, bucketType;

                for (RequestParam entry : entries) {
                    key         = entry.getKey();
                    path        = entry.getValue();
                    type        = entry.getType();
                    bucketType  = entry.getBucketType();

                    if (type == 2) {
                        File imageFile  = new File(path);
                        String ext = path.substring(path.lastIndexOf(".") + 1);

                        if (imageFile.exists()) {
                            fileName = imageFile.getName();
                            String extn = fileName.substring(fileName.lastIndexOf("."));

                            fileName 	= key + "-" +
                                    AppUtils.getFileTimestamp() +
                                    extn;

                            if (bucketType == 1) {
                                uploadedUrl = S3ImageUploader.uploadToPublicBucket(appContext, imageFile, subDir, fileName);
                                uploadedUrls.put(key, uploadedUrl);
                            } else {
                                // Private uploads store the object key and public ones the
                                // returned URL.
                                uploadedUrl = S3ImageUploader.uploadToPrivateBucket(appContext, imageFile, subDir, fileName);
                                uploadedUrls.put(key, subDir + fileName);
                            }
                        } else
                            uploadedUrls.put(key, "NA");
                    } else {
                        // Empty non-file values are sent as NA.
                        if (path.length() <= 0)
                            path = "NA";

                        uploadedUrls.put(key, path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return uploadedUrls;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> uploadedUrls) {
            super.onPostExecute(uploadedUrls);

            try {
                switch (requestType) {
                    case "ve":
                        // ve with step 1 comes from the step-one queue and posts vehicle entry
                        // data; step 3 comes from the direct step-one queue and also needs
                        // fileName.
                        if (step == 1)
                            postVehicleEntryData(uploadedUrls);
                        else
                            postDirectEntryData(uploadedUrls, fileName);
                        break;

                    case "vd":
                        postVehicleExitData(uploadedUrls);
                        break;

                    case "ra":
                        postRepoData(uploadedUrls);
                        break;

                    case "prepolice":
                        // Both police stages go to postPoliceIntimation, with requestType telling
                        // them apart.
                        postPoliceIntimation(uploadedUrls, requestType, fileName);
                        break;

                    case "postpolice":
                        postPoliceIntimation(uploadedUrls, requestType, fileName);
                        break;

                    case "repokitsubmit":
                        postRepokitSubmission(uploadedUrls, requestType, fileName);
                        break;

                    case "tracevehicle":
                        postVehicleTrace(uploadedUrls, requestType, fileName);
                        break;
                }
            } catch (Exception e) {
                // An exception while starting a post is printed and no sync follows.
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes a finished file from the folder field of its request type; a type with no case falls
     * back to seizureDir. The folder field is set by the queue's sync method, which runs before
     * that queue's files are processed.
     */
    private void deleteRequestFile(String fileName, String reqType) {
        Log.e("offline", "Del File " + fileName);
        Log.e("offline", "Del req " + reqType);

        try {
            File file;

            switch (reqType) {
                case "ve":
                    file    = new File(inwardDir, fileName);
                    break;

                case "vd":
                    file    = new File(outwardDir, fileName);
                    break;

                case "ap":
                    file    = new File(anyParkRequestDir, fileName);
                    break;

                case "apc":
                    file    = new File(anyParkConfirmDir, fileName);
                    break;

                case "ra":
                    file    = new File(seizureDir, fileName);
                    break;

                default:
                    file    = new File(seizureDir, fileName);
                    break;
            }

            if (file.exists()) file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts step-one ve data to post/v1/vehientrydata. A response without yms_status throws, and
     * the catch reads the step-one ve queue again without deleting anything.
     */
    private void postVehicleEntryData(HashMap<String, String> formData) {
        formData.put("clientId", String.valueOf(clientRole));

        new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("yms_status").equalsIgnoreCase("TRUE")) {
                        // On TRUE the response's yms_id names both the step-one file to delete and
                        // the StepTwo/ve record to send next, so the files are expected to be
                        // named <id>.json.
                        String ymsId = (jsonObject.has("yms_id")) ? jsonObject.getString("yms_id") : "";

                        deleteJsonFile(stepOneInwardDir, ymsId);

                        ymsId = ymsId + ".json";

                        stepTwoInwardDir = basePath + "/YMS/Offline/StepTwo/ve/";
                        File folder = new File(stepTwoInwardDir);

                        // When the StepTwo/ve folder does not exist, no further call follows in
                        // this chain.
                        if (folder.isDirectory()) {
                            String content = AppUtils.readDecryptedFile(stepTwoInwardDir, ymsId);

                            if (content.length() > 0) {
                                new ImagesUploadTask(new JSONObject(content), "ve", stepTwoInwardDir).execute();
                            } else
                                syncStepOneVe();
                        }
                    } else if (jsonObject.has("yms_status")) {
                        // Other statuses carry the id in their third word; the step-one file is
                        // deleted and the queue continues, leaving the StepTwo record for
                        // syncStepTwoVe.
                        String ymsId = jsonObject.getString("yms_status").split(" ")[2];

                        deleteJsonFile(stepOneInwardDir, ymsId);
                        syncStepOneVe();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    syncStepOneVe();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    syncStepOneVe();
                }
            }

            @Override
            public void onError(String errorMessage) {
                syncStepOneVe();
            }
        }, formData, "post/v1/vehientrydata", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
    }

    /**
     * Posts step-two ve images to post/v1/vehientryimage with entryMode 0. TRUE deletes the
     * StepTwo and Pending files for the response's ymsid, FALSE does so when an id came back, and
     * another response with a yms_status uses its third word; then the step-one ve queue is read
     * again, which falls through to StepTwo when empty.
     */
    private void postVehicleEntryImage(HashMap<String, String> formData) {
        formData.put("entryMode", "0");
        formData.put("clientId", String.valueOf(clientRole));

        if (NetworkUtils.isNetworkAvailable(appContext)) {
            try {
                new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            String statusStr = (jsonObject.has("response_status")) ? jsonObject.getString("response_status") : "";

                            if (statusStr.equalsIgnoreCase("TRUE")) {
                                String ymsId    = (jsonObject.has("ymsid")) ? jsonObject.getString("ymsid") : "";

                                deleteStepTwoVe(ymsId);
                            } else if (statusStr.equalsIgnoreCase("FALSE")) {
                                String ymsId    = (jsonObject.has("ymsid")) ? jsonObject.getString("ymsid") : "";

                                if (ymsId.length() > 0) deleteStepTwoVe(ymsId);
                            } else {
                                if (jsonObject.has("yms_status")) {
                                    String ymsId = jsonObject.getString("yms_status").split(" ")[2];

                                    deleteStepTwoVe(ymsId);
                                }
                            }

                            syncStepOneVe();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }

                    // An error response keeps the record and calls no sync, ending this chain
                    // until the next pass.
                    @Override
                    public void onError(String errorMessage) {
                    }
                }, formData, "post/v1/vehientryimage", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes <id>.json from both StepTwo/ve and Pending/ve, since syncStepTwoVe takes records
     * from either.
     */
    private void deleteStepTwoVe(String fileName) {
        try {
            File file   = new File(basePath + "/YMS/Offline/StepTwo/ve/", fileName+".json");
            if (file.exists()) file.delete();

            file        = new File(basePath + "/YMS/Offline/Pending/ve/", fileName+".json");
            if (file.exists()) file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts step-one vd data to post/v1/vehiexitdata and continues like postVehicleEntryData but
     * through syncDirectExit; here a read error or onError calls no sync, so the exit chain waits
     * for the next pass.
     */
    private void postVehicleExitData(HashMap<String, String> formData) {
        formData.put("clientId", String.valueOf(clientRole));

        new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("yms_status").equalsIgnoreCase("TRUE")) {
                        String ymsId = (jsonObject.has("yms_id")) ? jsonObject.getString("yms_id") : "";

                        deleteJsonFile(stepOneOutwardDir, ymsId);

                        ymsId = ymsId + ".json";

                        stepTwoOutwardDir = basePath + "/YMS/Offline/StepTwo/vd/";
                        File folder = new File(stepTwoOutwardDir);

                        if (folder.isDirectory()) {
                            String content = AppUtils.readDecryptedFile(stepTwoOutwardDir, ymsId);

                            if (content.length() > 0) {
                                new ImagesUploadTask(new JSONObject(content), "vd", stepTwoOutwardDir).execute();
                            } else
                                syncDirectExit();
                        }
                    } else if (jsonObject.has("yms_status")) {
                        String ymsId = jsonObject.getString("yms_status").split(" ")[2];

                        deleteJsonFile(stepOneOutwardDir, ymsId);
                        syncDirectExit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        }, formData, "post/v1/vehiexitdata", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
    }

    /**
     * Posts step-two vd images to post/v1/vehiexitimage with entryMode 0; the id comes back under
     * ymsID, with that capitalisation, and the chain continues with syncDirectExit.
     */
    private void postVehicleExitImage(HashMap<String, String> formData) {
        formData.put("entryMode", "0");
        formData.put("clientId", String.valueOf(clientRole));

        if (NetworkUtils.isNetworkAvailable(appContext)) {
            try {
                new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            String statusStr = (jsonObject.has("response_status")) ? jsonObject.getString("response_status") : "";

                            if (statusStr.equalsIgnoreCase("TRUE")) {
                                String ymsId    = (jsonObject.has("ymsID")) ? jsonObject.getString("ymsID") : "";

                                deleteStepTwoVd(ymsId);
                            } else if (statusStr.equalsIgnoreCase("FALSE")) {
                                String ymsId    = (jsonObject.has("ymsID")) ? jsonObject.getString("ymsID") : "";

                                if (ymsId.length() > 0) deleteStepTwoVd(ymsId);
                            } else {
                                if (jsonObject.has("yms_status")) {
                                    String ymsId = jsonObject.getString("yms_status").split(" ")[2];

                                    deleteStepTwoVd(ymsId);
                                }
                            }

                            syncDirectExit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }
                }, formData, "post/v1/vehiexitimage", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes <id>.json from both StepTwo/vd and Pending/vd, since syncStepTwoVd takes records
     * from either.
     */
    private void deleteStepTwoVd(String fileName) {
        File file = new File(basePath + "/YMS/Offline/StepTwo/vd/", fileName+".json");
        if (file.exists()) file.delete();

        file = new File(basePath + "/YMS/Offline/Pending/vd/", fileName+".json");
        if (file.exists()) file.delete();
    }

    /**
     * Posts step-one ra data to post/v1/repodata. On success the StepTwo/ra record of the returned
     * id follows; when it has none, the chain continues at syncTraceVehicle with isAdvanced set
     * and at syncStepOneRa without, and when the StepTwo/ra folder does not exist nothing follows.
     */
    private void postRepoData(HashMap<String, String> formData) {
        formData.put("clientId", String.valueOf(clientRole));

        new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("yms_status").equalsIgnoreCase("TRUE")) {
                        String ymsId = (jsonObject.has("yms_id")) ? jsonObject.getString("yms_id") : "";

                        deleteJsonFile(stepOneSeizureDir, ymsId);

                        ymsId = ymsId + ".json";

                        stepTwoSeizureDir	= basePath + "/YMS/Offline/StepTwo/ra/";
                        File folder 		= new File(stepTwoSeizureDir);

                        if (folder.isDirectory()) {
                            String content = AppUtils.readDecryptedFile(stepTwoSeizureDir, ymsId);

                            if (content.length() > 0) {
                                new ImagesUploadTask(new JSONObject(content), "ra", stepTwoSeizureDir).execute();
                            } else {
                                if (isAdvanced) {
                                    syncTraceVehicle();
                                } else {
                                    syncStepOneRa();
                                }
                            }
                        }
                    } else if (jsonObject.has("yms_status")) {
                        // Other statuses drop the step-one and step-two files of the id; with
                        // isAdvanced set, the PostPolice and RepokitSubmission files of the id go
                        // as well, since those stages follow ra.
                        String ymsId	= jsonObject.getString("yms_status").split(" ")[2];

                        deleteJsonFile(stepOneSeizureDir, ymsId);
                        deleteStepTwoRa(ymsId);

                        // perform actions on failed uploads
                        if (isAdvanced) {
                            deleteJsonFile(postPoliceDir = basePath + "/YMS/Offline/PostPolice", ymsId);
                            deleteJsonFile(repokitDir = basePath + "/YMS/Offline/RepokitSubmission", ymsId);
                            syncTraceVehicle();
                        } else
                            syncStepOneRa();
                    }
                } catch (JSONException e) {
                    // Read errors, like onError below, keep the files and move on in the same way.
                    e.printStackTrace();

                    if (isAdvanced) {
                        syncTraceVehicle();
                    } else
                        syncStepOneRa();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();

                    if (isAdvanced) {
                        syncTraceVehicle();
                    } else
                        syncStepOneRa();
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (isAdvanced) {
                    syncTraceVehicle();
                } else
                    syncStepOneRa();
            }
        }, formData, "post/v1/repodata", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
    }

    /**
     * Posts step-two ra images to post/v1/repoimage. With isAdvanced set, a success continues the
     * same id into its PostPolice file and a failure drops its PostPolice and RepokitSubmission
     * files; without it the step-one ra queue is read again.
     */
    private void postRepoImage(HashMap<String, String> formData) {
        formData.put("entryMode", "0");
        formData.put("clientId", String.valueOf(clientRole));

        if (NetworkUtils.isNetworkAvailable(appContext)) {
            try {
                new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            String statusStr    = (jsonObject.has("response_status")) ? jsonObject.getString("response_status") : "";
                            String fileName     = "";

                            if (statusStr.equalsIgnoreCase("TRUE")) {
                                String ymsId	= (jsonObject.has("yms_id")) ? jsonObject.getString("yms_id") : "";
                                deleteStepTwoRa(ymsId);

                                fileName = ymsId + ".json";

                                if (isAdvanced) {
                                    postPoliceDir = basePath + "/YMS/Offline/PostPolice";
                                    String jsonContent = AppUtils.readDecryptedFile(postPoliceDir, fileName);

                                    if (jsonContent.length() > 0)
                                        processUploadFile("postpolice", jsonContent, fileName);
                                    else
                                        syncTraceVehicle();
                                } else
                                    syncStepOneRa();
                            } else if (statusStr.equalsIgnoreCase("FALSE")) {
                                String ymsId    = (jsonObject.has("yms_id")) ? jsonObject.getString("yms_id") : "";

                                if (ymsId.length() > 0) deleteStepTwoRa(ymsId);

                                if (isAdvanced) {
                                    // delete file from PostPolice folder
                                    postPoliceDir = basePath + "/YMS/Offline/PostPolice";
                                    deleteJsonFile(postPoliceDir, ymsId);

                                    // delete file from Repokit Submission folder
                                    repokitDir = basePath + "/YMS/Offline/RepokitSubmission";
                                    deleteJsonFile(repokitDir, ymsId);

                                    syncTraceVehicle();
                                } else
                                    syncStepOneRa();
                            } else {
                                String ymsId    = "";

                                if (jsonObject.has("yms_status")) {
                                    ymsId	= jsonObject.getString("yms_status").split(" ")[2];

                                    deleteStepTwoRa(ymsId);
                                }

                                if (isAdvanced) {
                                    // delete file from PostPolice folder
                                    postPoliceDir = basePath + "/YMS/Offline/PostPolice";
                                    deleteJsonFile(postPoliceDir, ymsId);

                                    // delete file from Repokit Submission folder
                                    repokitDir = basePath + "/YMS/Offline/RepokitSubmission";
                                    deleteJsonFile(repokitDir, ymsId);

                                    syncTraceVehicle();
                                } else
                                    syncStepOneRa();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }

                    // An error response calls no sync, so the record waits for the next pass.
                    @Override
                    public void onError(String errorMessage) {
                    }
                }, formData, "post/v1/repoimage", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes <id>.json from both StepTwo/ra and Pending/ra, since syncStepTwoRa takes records
     * from either.
     */
    private void deleteStepTwoRa(String fileName) {
        File file   = new File(basePath + "/YMS/Offline/StepTwo/ra/", fileName+".json");
        if (file.exists()) file.delete();

        file        = new File(basePath + "/YMS/Offline/Pending/ra/", fileName+".json");
        if (file.exists()) file.delete();
    }

    /**
     * Takes the id without extension and appends .json, unlike deleteDirectEntryVe and
     * deleteDirectStepOneVe, which take full names.
     */
    private void deleteJsonFile(String path, String fileName) {
        File file = new File(path, fileName+".json");
        if (file.exists()) file.delete();
    }

    /**
     * Finishes a direct exit and moves the same file name on: the direct exit file is deleted,
     * then the step-one vd file of that name is posted again through retryVehicleExit if it can be
     * read, otherwise the StepTwo/vd record of that name starts ImagesUploadTask, otherwise
     * syncDirectExit takes the next direct exit. The step-one check only asks whether StepOne/vd
     * holds any .json file before reading the named one, and a StepTwo/vd folder that does not
     * exist ends the chain.
     */
    private void syncOutwardDirectExit(String directExitDir, String directExitFileName) {
        try {
            File file = new File(directExitDir, directExitFileName);

            if (file.exists()) file.delete();

            stepOneOutwardDir   = basePath + "/YMS/Offline/StepOne/vd/";
            File folder1        = new File(stepOneOutwardDir);
            String jsonContent  = "";

            if (folder1.isDirectory()) {
                if (folder1.list(jsonFileFilter).length > 0) {
                    jsonContent = AppUtils.readDecryptedFile(stepOneOutwardDir, directExitFileName);

                    if (jsonContent.length() > 0) {
                        retryVehicleExit(jsonContent, directExitFileName);
                    } else {
                        stepTwoOutwardDir = basePath + "/YMS/Offline/StepTwo/vd/";

                        File folder = new File(stepTwoOutwardDir);

                        if (folder.isDirectory()) {
                            jsonContent = AppUtils.readDecryptedFile(stepTwoOutwardDir, directExitFileName);

                            if (jsonContent.length() > 0) {
                                new ImagesUploadTask(new JSONObject(jsonContent), "vd", stepTwoOutwardDir).execute();
                            } else
                                syncDirectExit();
                        }
                    }
                } else {
                    stepTwoOutwardDir = basePath + "/YMS/Offline/StepTwo/vd/";
                    File folder       = new File(stepTwoOutwardDir);

                    if (folder.isDirectory()) {
                        jsonContent = AppUtils.readDecryptedFile(stepTwoOutwardDir, directExitFileName);

                        if (jsonContent.length() > 0) {
                            new ImagesUploadTask(new JSONObject(jsonContent), "vd", stepTwoOutwardDir).execute();
                        } else
                            syncDirectExit();
                    }
                }
            } else {
                stepTwoOutwardDir = basePath + "/YMS/Offline/StepTwo/vd/";
                File folder       = new File(stepTwoOutwardDir);

                if (folder.isDirectory()) {
                    jsonContent = AppUtils.readDecryptedFile(stepTwoOutwardDir, directExitFileName);

                    if (jsonContent.length() > 0) {
                        new ImagesUploadTask(new JSONObject(jsonContent), "vd", stepTwoOutwardDir).execute();
                    } else
                        syncDirectExit();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Head of the ra step chain for non-advanced passes and a stage of the advanced one: the first
     * step-one ra file goes to processStepOneEntries with step 1; an empty or absent folder moves
     * on to StepTwo ra, and an unreadable file stops the chain.
     */
    private void syncStepOneRa() {
        stepOneSeizureDir   = basePath + "/YMS/Offline/StepOne/ra/";
        File folder1        = new File(stepOneSeizureDir);

        if (folder1.isDirectory() && folder1.list(jsonFileFilter).length > 0) {
            String jsonFileName = folder1.list(jsonFileFilter)[0];
            String jsonContent  = AppUtils.readDecryptedFile(stepOneSeizureDir, jsonFileName);

            if (jsonContent.length() > 0)
                processStepOneEntries("ra", 1, jsonContent, jsonFileName);
            else
                Log.e("Offline", "StepOne ra file not readable");
        } else
            syncStepTwoRa();
    }

    /**
     * Sends the first record of StepTwo/ra, or of Pending/ra when StepTwo is empty, to
     * ImagesUploadTask. Records are JSON objects, not arrays; one with an empty ymsid is deleted
     * by its file name and the step-one queue is read again. When both folders are empty, the
     * advanced chain goes on to PostPolice and a non-advanced chain ends.
     */
    private void syncStepTwoRa() {
        stepTwoSeizureDir   = basePath + "/YMS/Offline/StepTwo/ra/";
        File folder         = new File(stepTwoSeizureDir);
        String jsonFileName, jsonContent;

        try {
            JSONObject object;

            if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
                jsonFileName    = folder.list(jsonFileFilter)[0];
                jsonContent     = AppUtils.readDecryptedFile(stepTwoSeizureDir, jsonFileName);
                // Content that is empty or not a JSON object throws JSONException, which the catch
                // only prints, ending the chain.
                object          = new JSONObject(jsonContent);

                if (object.getString("ymsid").length() > 0) {
                    if (folder.length() > 0)
                        new ImagesUploadTask(object, "ra", stepTwoSeizureDir).execute();
                    else
                        syncStepOneRa();
                } else {
                    String ymsId    = jsonFileName.substring(0, jsonFileName.lastIndexOf('.'));

                    if (ymsId.length() > 0) deleteStepTwoRa(ymsId);

                    syncStepOneRa();
                }
            } else {
                // stepTwoSeizureDir is switched to the Pending folder so ImagesUploadTask deletes
                // a rejected record from there.
                stepTwoSeizureDir   = basePath + "/YMS/Offline/Pending/ra/";
                folder              = new File(stepTwoSeizureDir);

                if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
                    jsonFileName    = folder.list(jsonFileFilter)[0];
                    jsonContent     = AppUtils.readDecryptedFile(stepTwoSeizureDir, jsonFileName);
                    object          = new JSONObject(jsonContent);

                    if (object.getString("ymsid").length() > 0) {
                        if (jsonContent.length() > 0)
                            new ImagesUploadTask(object, "ra", stepTwoSeizureDir).execute();
                        else
                            syncStepOneRa();
                    } else {
                        String ymsId    = jsonFileName.substring(0, jsonFileName.lastIndexOf('.'));

                        if (ymsId.length() > 0) deleteStepTwoRa(ymsId);

                        syncStepOneRa();
                    }
                } else {
                    if (isAdvanced) {
                        syncPostPolice();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Head of the ve step chain: the first step-one ve file goes to processStepOneEntries with
     * step 1; an empty or absent folder moves on to StepTwo ve, and an unreadable file stops the
     * chain.
     */
    private void syncStepOneVe() {
        stepOneInwardDir    = basePath + "/YMS/Offline/StepOne/ve/";
        File folder         = new File(stepOneInwardDir);
        String jsonFileName, jsonContent;

        if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
            jsonFileName = folder.list(jsonFileFilter)[0];
            jsonContent  = AppUtils.readDecryptedFile(stepOneInwardDir, jsonFileName);

            if (jsonContent.length() > 0)
                processStepOneEntries("ve", 1, jsonContent, jsonFileName);
            else
                Log.e("Offline", "StepOne ve file not readable");
        } else
            syncStepTwoVe();
    }

    /**
     * Same as syncStepTwoRa for StepTwo/ve and Pending/ve, returning to syncStepOneVe; when both
     * folders are empty the ve chain ends.
     */
    private void syncStepTwoVe() {
        stepTwoInwardDir    = basePath + "/YMS/Offline/StepTwo/ve/";
        File folder         = new File(stepTwoInwardDir);
        String jsonFileName, jsonContent;

        try {
            JSONObject object;

            if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
                jsonFileName    = folder.list(jsonFileFilter)[0];
                jsonContent     = AppUtils.readDecryptedFile(stepTwoInwardDir, jsonFileName);
                object          = new JSONObject(jsonContent);

                if (object.getString("ymsid").length() > 0) {
                    if (jsonContent.length() > 0)
                        new ImagesUploadTask(object, "ve", stepTwoInwardDir).execute();
                    else
                        syncStepOneVe();
                } else {
                    String ymsId = jsonFileName.substring(0, jsonFileName.lastIndexOf('.'));
                    if (ymsId.length() > 0) deleteStepTwoVe(ymsId);

                    syncStepOneVe();
                }
            } else {
                // stepTwoInwardDir is switched to the Pending folder so a rejected record is
                // deleted from there.
                stepTwoInwardDir    = basePath + "/YMS/Offline/Pending/ve/";
                folder              = new File(stepTwoInwardDir);

                if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
                    jsonFileName = folder.list(jsonFileFilter)[0];
                    jsonContent  = AppUtils.readDecryptedFile(stepTwoInwardDir, jsonFileName);
                    object       = new JSONObject(jsonContent);

                    if (object.getString("ymsid").length() > 0) {
                        if (jsonContent.length() > 0)
                            new ImagesUploadTask(object, "ve", stepTwoInwardDir).execute();
                        else
                            syncStepOneVe();
                    } else {
                        String ymsId = jsonFileName.substring(0, jsonFileName.lastIndexOf('.'));
                        if (ymsId.length() > 0) deleteStepTwoVe(ymsId);

                        syncStepOneVe();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Head of the exit chain: the first DirectExit/vd file goes to processDirectExit, while an
     * empty folder, or a file that reads as empty, moves on to step-one vd instead of stopping.
     */
    private void syncDirectExit() {
        directExitDir       = basePath + "/YMS/Offline/DirectExit/vd/";
        File folder         = new File(directExitDir);
        String jsonFileName, jsonContent;

        if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
            jsonFileName = folder.list(jsonFileFilter)[0];
            jsonContent  = AppUtils.readDecryptedFile(directExitDir, jsonFileName);

            if (jsonContent.length() > 0)
                processDirectExit(jsonContent, jsonFileName);
            else
                syncStepOneVd();
        } else
            syncStepOneVd();
    }

    /**
     * The first step-one vd file goes to processStepOneEntries with step 1; an empty or absent
     * folder moves on to StepTwo vd, and an unreadable file stops the chain.
     */
    private void syncStepOneVd() {
        stepOneOutwardDir   = basePath + "/YMS/Offline/StepOne/vd/";
        File folder         = new File(stepOneOutwardDir);
        String jsonFileName, jsonContent;

        if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
            jsonFileName    = folder.list(jsonFileFilter)[0];
            jsonContent     = AppUtils.readDecryptedFile(stepOneOutwardDir, jsonFileName);

            if (jsonContent.length() > 0)
                processStepOneEntries("vd", 1, jsonContent, jsonFileName);
            else
                Log.e("Offline", "StepOne vd file not readable");
        } else
            syncStepTwoVd();
    }

    /**
     * Sends the first record of StepTwo/vd or Pending/vd to ImagesUploadTask; a record with an
     * empty ymsid is dropped and the chain returns to syncDirectExit. When both folders are empty
     * the exit chain ends.
     */
    private void syncStepTwoVd() {
        stepTwoOutwardDir   = basePath + "/YMS/Offline/StepTwo/vd/";
        File folder         = new File(stepTwoOutwardDir);
        String jsonFileName, jsonContent;

        try {
            JSONObject object;

            if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
                jsonFileName    = folder.list(jsonFileFilter)[0];
                jsonContent     = AppUtils.readDecryptedFile(stepTwoOutwardDir, jsonFileName);
                object          = new JSONObject(jsonContent);

                if (object.getString("ymsid").length() > 0) {
                    if (jsonContent.length() > 0)
                        new ImagesUploadTask(object, "vd", stepTwoOutwardDir).execute();
                    else
                        syncDirectExit();
                } else {
                    String ymsId = jsonFileName.substring(0, jsonFileName.lastIndexOf('.'));
                    if (ymsId.length() > 0) deleteStepTwoVd(ymsId);

                    syncDirectExit();
                }
            } else {
                // an existing but empty StepTwo folder continues with the direct exits
                boolean stepTwoFolderExists = folder.isDirectory();

                stepTwoOutwardDir   = basePath + "/YMS/Offline/Pending/vd/";
                folder              = new File(stepTwoOutwardDir);

                if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
                    jsonFileName = folder.list(jsonFileFilter)[0];
                    jsonContent  = AppUtils.readDecryptedFile(stepTwoOutwardDir, jsonFileName);
                    object       = new JSONObject(jsonContent);

                    if (object.getString("ymsid").length() > 0) {
                        if (jsonContent.length() > 0)
                            new ImagesUploadTask(object, "vd", stepTwoOutwardDir).execute();
                        else if (stepTwoFolderExists)
                            syncDirectExit();
                        else
                            syncStepOneVd();
                    } else {
                        String ymsId = jsonFileName.substring(0, jsonFileName.lastIndexOf('.'));
                        if (ymsId.length() > 0) deleteStepTwoVd(ymsId);

                        if (stepTwoFolderExists)
                            syncDirectExit();
                        else
                            syncStepOneVd();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first file of StepOne/Direct/ve and processes it as ve with step 3; an empty
     * folder ends this chain, and an unreadable file is only logged.
     */
    private void syncDirectStepOne() {
        directStepOneInwardDir  = basePath + "/YMS/Offline/StepOne/Direct/ve";
        File folder             = new File(directStepOneInwardDir);
        String jsonFileName, jsonContent;

        if (folder.isDirectory() && folder.list(jsonFileFilter).length > 0) {
            jsonFileName    = folder.list(jsonFileFilter)[0];
            jsonContent     = AppUtils.readDecryptedFile(directStepOneInwardDir, jsonFileName);

            if (jsonContent.length() > 0)
                processDirectStepOne("ve", 3, jsonContent, jsonFileName);
            else
                Log.e("Offline", "StepOne Direct ve file not readable");
        }
    }

    /**
     * Parses a direct step-one file like processStepOneEntries but reads no ymsid and checks no
     * id: the file is geocoded and uploaded whenever the network is up, and EntryUploadTask
     * receives the ymsId field as it stands when the address arrives. Offline, nothing happens.
     */
    private void processDirectStepOne(final String reqType, final int step, String jsonData, final String fileName) {
        try {
            leadDate            = "";
            entries             = new ArrayList<RequestParam>();
            JSONArray array     = new JSONArray(jsonData);

            double longitude    = 0.0, latitude = 0.0;

            for (int i=0; i<array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                entry = new RequestParam(object.getString("key"), object.getString("value"), object.getInt("type"), object.getInt("bucket_type"));
                entries.add(entry);

                if (object.getString("key").equalsIgnoreCase("Logitude"))   longitude   = Double.parseDouble(object.getString("value"));
                if (object.getString("key").equalsIgnoreCase("Latitude"))   latitude    = Double.parseDouble(object.getString("value"));
                if (object.getString("key").equalsIgnoreCase("leadDate"))   leadDate    = object.getString("value");
            }

            if (NetworkUtils.isNetworkAvailable(appContext)) {
                new ReverseGeocodeTask(appContext, false, new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(String address) {
                        entry = new RequestParam("Address", address, 1, 0);

                        entries.add(entry);

                        try {
                            if (NetworkUtils.isNetworkAvailable(appContext)) {
                                new EntryUploadTask(reqType, step, fileName, entries, ymsId, leadDate).execute();
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, latitude, longitude).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a direct entry to post/v1/directEntryData. On TRUE the server returns the id and
     * leadDatetime, NA when absent, which AppUtils.formatDateString formats; the step-one file is
     * deleted by its full name and the StepTwo/Direct/ve record of the same name goes to
     * ImagesUploadTask in mode 3 with that id and date. Another status, a read error or onError
     * keeps the step-one file and reads the queue again.
     */
    private void postDirectEntryData(HashMap<String, String> formData, final String fileName) {
        formData.put("clientId", String.valueOf(clientRole));

        new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("yms_status").equalsIgnoreCase("TRUE")) {
                        String ymsId    = (jsonObject.has("yms_id")) ? jsonObject.getString("yms_id") : "";
                        String leadDate = (jsonObject.has("leadDatetime")) ? jsonObject.getString("leadDatetime") : "NA";

                        leadDate        = AppUtils.formatDateString(leadDate);

                        deleteDirectStepOneVe(fileName);

                        directStepTwoInwardDir = basePath + "/YMS/Offline/StepTwo/Direct/ve";
                        File folder = new File(directStepTwoInwardDir);

                        if (folder.isDirectory()) {
                            String content = AppUtils.readDecryptedFile(directStepTwoInwardDir, fileName);

                            if (content.length() > 0)
                                new ImagesUploadTask(new JSONObject(content), 3, ymsId, leadDate, fileName).execute();
                            else
                                syncDirectStepOne();
                        }
                    } else
                        syncDirectStepOne();
                } catch (JSONException e) {
                    e.printStackTrace();
                    syncDirectStepOne();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    syncDirectStepOne();
                }
            }

            @Override
            public void onError(String errorMessage) {
                syncDirectStepOne();
            }
        }, formData, "post/v1/directEntryData", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
    }

    /**
     * Posts the direct entry images to post/v1/vehientryimage; TRUE, FALSE or a yms_status deletes
     * the StepTwo/Direct/ve file and, through deleteDirectEntryVe, takes the next direct step-one
     * file. Other responses and errors end the chain.
     */
    private void postDirectEntryImage(HashMap<String, String> formData, final String fileName) {
        formData.put("entryMode", "0");
        formData.put("clientId", String.valueOf(clientRole));

        if (NetworkUtils.isNetworkAvailable(appContext)) {
            try {
                new JsonRequestTask(appContext, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            String statusStr = (jsonObject.has("response_status")) ? jsonObject.getString("response_status") : "";

                            if (statusStr.equalsIgnoreCase("TRUE")) {
                                deleteDirectEntryVe(fileName);
                            } else if (statusStr.equalsIgnoreCase("FALSE")) {
                                deleteDirectEntryVe(fileName);
                            } else {
                                if (jsonObject.has("yms_status")) deleteDirectEntryVe(fileName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }
                }, formData, "post/v1/vehientryimage", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a full file name and starts the next direct step-one file after the delete.
     */
    private void deleteDirectEntryVe(String fileName) {
        try {
            String filePath = basePath + "/YMS/Offline/StepTwo/Direct/ve";
            File file = new File(filePath, fileName);
            if (file.exists()) file.delete();

            syncDirectStepOne();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a full file name and leaves the continuation to the caller.
     */
    private void deleteDirectStepOneVe(String fileName) {
        try {
            String filePath = basePath + "/YMS/Offline/StepOne/Direct/ve";
            File file = new File(filePath, fileName);
            if (file.exists()) file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a direct exit file, reading ymsid, Logitude, Latitude and leadDate by key ignoring
     * case. A usable id is geocoded, then uploaded and posted by DirectExitUploadTask when the
     * network is up; an unusable one skips the post and hands the file to syncOutwardDirectExit,
     * which deletes it and continues with the matching step-one or step-two vd file.
     */
    private void processDirectExit(String jsonData, final String fileName) {
        try {
            ymsId               = "";
            entries             = new ArrayList<RequestParam>();
            JSONArray array     = new JSONArray(jsonData);

            double longitude    = 0.0, latitude = 0.0;

            for (int i=0; i<array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                entry = new RequestParam(object.getString("key"), object.getString("value"), object.getInt("type"), object.getInt("bucket_type"));
                entries.add(entry);

                if (object.getString("key").equalsIgnoreCase("ymsid"))		ymsId 	    = object.getString("value");
                if (object.getString("key").equalsIgnoreCase("Logitude"))   longitude   = Double.parseDouble(object.getString("value"));
                if (object.getString("key").equalsIgnoreCase("Latitude"))   latitude    = Double.parseDouble(object.getString("value"));
                if (object.getString("key").equalsIgnoreCase("leadDate"))   leadDate    = object.getString("value");
            }

            if (ymsId.length() > 0 && !ymsId.equalsIgnoreCase("NA") && !ymsId.equalsIgnoreCase("null")) {
                // Unlike the other process methods, the geocode starts without a network check;
                // only the upload waits for one.
                new ReverseGeocodeTask(appContext, false, new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(String address) {
                        entry = new RequestParam("Address", address, 1, 0);

                        entries.add(entry);

                        try {
                            if (NetworkUtils.isNetworkAvailable(appContext))
                                new DirectExitUploadTask(entries, ymsId, leadDate).execute();
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, latitude, longitude).execute();
            } else
                syncOutwardDirectExit(directExitDir, fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
