package com.telvotia.app.yms.services;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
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
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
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

import app.audit.model.LprRecord;
import app.audit.model.RequestParam;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.network.ReverseGeocodeTask;
import app.upload.S3ImageUploader;
import threading.ThreadUtils;
import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

/**
 * A JobService, so the system starts the work through onStartJob. All offline state lives in
 * instance fields, so one service instance serves every chain started by a job run, and callbacks
 * of earlier steps read values that later steps may have changed.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BackgroundService extends JobService {

    /**
     * Folder path of each offline queue. Each is assigned by the process* method that scans that
     * folder, and by some callbacks just before a delete. Later callbacks read the field to delete
     * files there, so those callbacks rely on a scan or assignment having happened earlier in the
     * same service instance. clientName is read in onCreate and names the per-client root under
     * the files directory.
     */
    protected String inwardStepOneDir, outwardStepOneDir, repoStepOneDir, inwardStepTwoDir, outwardStepTwoDir,
            repoStepTwoDir, directEntryStepOneDir, directEntryStepTwoDir, clientName, directExitDir, prePoliceDir,
            postPoliceDir, traceVehicleDir, repokitDir, simpleRepoDir, simpleInwardDir, anyParkRequestDir,
            anyParkConfirmDir, simpleOutwardDir;
    /**
     * Read in onCreate. The value 3 selects the simple flows when isSimplifiedYms is set. Every
     * request sends it as clientId and passes it to AppUtils.isSpecialCode for the last two
     * JsonRequestTask flags.
     */
    private int clientRole;
    /**
     * loginRole comes from preferences in onCreate and is replaced by the job's "login_role" extra
     * in onStartJob; "0" and "1" choose the chains in handleMessage. imageUploadPath prefixes
     * every bucket key built here. offlineRoot is the files directory plus the client name,
     * rebuilt on each message.
     */
    private String loginRole, imageUploadPath, offlineRoot;
    /**
     * currentYmsId is cleared by the step-one, direct-exit, simple and repo-flow preparers, but
     * not by prepareDirectEntryUpload, which copies whatever value an earlier call left.
     */
    String currentLeadDate, currentYmsId;
    /**
     * Application context taken in onCreate. It is passed to every network, geocode and upload
     * task and used for every network check.
     */
    private Context context;
    /**
     * Accepts names ending in ".json". It is recreated on each message before any folder is
     * scanned, so every list call of a run uses it.
     */
    private SuffixFilenameFilter jsonFilter;
    /**
     * Looper of the "offline" HandlerThread started in onCreate at background priority.
     * handleMessage and the first scan of every chain run on it.
     */
    protected Looper serviceLooper;
    /**
     * Receives one empty message per job start. Its handleMessage is the entry point of every
     * upload chain.
     */
    private OfflineHandler offlineHandler;
    /**
     * Coordinates of a direct-exit record, parsed from its "Logitude" and "Latitude" values in
     * submitOutwardFromDirectExit. onCreate sets both to 0.0.
     */
    private double longitude, latitude;
    /**
     * Request map of submitOutwardFromDirectExit. Because it is a field, the geocode callback
     * sends whichever map the latest call stored, after adding Address, entryMode and clientId to
     * it.
     */
    private HashMap<String, String> exitParams;
    /**
     * paramList, currentParam, currentYmsId and currentLeadDate are shared by every prepare*
     * method. The prepare* callbacks use copies taken when they are created.
     */
    List<RequestParam> paramList;
    /**
     * Last RequestParam built by a prepare* loop or an address callback. Each address callback
     * assigns a fresh object and adds it to its captured list in the next statement.
     */
    RequestParam currentParam;
    /**
     * Param list of prepareSimpleUpload, kept apart from paramList. Each call replaces it, and
     * PhotoUploadTask receives the list captured for its own record.
     */
    private ArrayList<RequestParam> simpleParamList;
    /**
     * Both are read from preferences in onCreate. isSimplifiedYms with clientRole 3 selects the
     * folder-per-type simple flows. isAdvancedYms adds TraceVehicle, PrePolice, PostPolice and
     * RepokitSubmission to the repo chain and decides where repo callbacks restart.
     */
    private boolean isSimplifiedYms, isAdvancedYms;
    /**
     * Request type of the direct chain (StepOne/Direct/<type>): "ra" for role "0", "ve" otherwise.
     */
    private String directReqType;
    /**
     * Local store of LPR stock rows. It is queried from ThreadUtils.runInBackground runnables and
     * inside StockUploadTask's background step.
     */
    private YmsDatabaseHelper database;
    /**
     * Filled from getSystemService on each showStatusNotification call.
     */
    protected NotificationManager notificationManager;

    @Override
    public void onCreate() {
        Log.e("BackgroundService", "onCreate");
        // Preferences are read once here. A change takes effect only when the service is created
        // again, except loginRole, which onStartJob may replace.
        context = getApplicationContext();
        database = new YmsDatabaseHelper(context);
        loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
        clientName = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");
        isSimplifiedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_simplified_yms");
        clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        imageUploadPath = PrefHelper.getStringPref(AppConfig.getInstance(), "image_upload_path");
        isAdvancedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms");
        // Stay at zero until submitOutwardFromDirectExit parses a record's coordinates.
        latitude = 0.00;
        longitude = 0.00;
        // Background thread for handleMessage, so folder scans and file reads stay off the main
        // thread. It is started before its looper is taken, because HandlerThread.getLooper
        // returns null for a thread that was never started.
        HandlerThread thread = new HandlerThread("offline", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        serviceLooper = thread.getLooper();
        // Bound to the new looper, so every message sent from onStartJob is handled on the
        // "offline" thread.
        offlineHandler = new OfflineHandler(serviceLooper);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e("BackgroundService", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("BackgroundService", "onStartJob");
        // Without extras nothing is queued, yet the method still reports the job as running.
        PersistableBundle bundle = params.getExtras();
        Message msg;
        if (bundle != null) {
            // The extra overrides the role read from preferences. handleMessage calls
            // equalsIgnoreCase on it, so the job needs to carry "login_role".
            loginRole = bundle.getString("login_role");
            msg = offlineHandler.obtainMessage();
            // An empty message is enough: handleMessage ignores its contents and works only from
            // the current fields.
            offlineHandler.sendMessage(msg);
        }
        // Returning true tells JobScheduler that work goes on after this method returns; the
        // uploads continue on the handler thread and in callbacks.
        return true;
    }

    /**
     * Handler bound to the service looper. Each message runs one full dispatch of the upload
     * chains for the current flags and roles.
     */
    private final class OfflineHandler extends Handler {
        private OfflineHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Locks on the handler instance. Messages on one looper already run one at a time, and
            // the lock ends before the asynchronous steps the chains start have finished.
            synchronized (this) {
                // Recreated on each message so that the filter and offlineRoot exist before any
                // process* method builds a path; offlineRoot follows the current clientName.
                jsonFilter = new SuffixFilenameFilter(".json");
                offlineRoot = context.getFilesDir().toString() + "/" + clientName;
                // Simple flows. Each processSimple* or processAnyPark* call starts the upload of
                // the first file of its folder and returns, and submitSimpleEntry rescans that
                // same folder after each answer, so the queues listed here drain side by side
                // rather than one after another.
                if (isSimplifiedYms && clientRole == 3) {
                    if (loginRole.equalsIgnoreCase("0")) {
                        processSimpleRepoStep();
                        processSimpleInwardStep();
                        processAnyParkRequestStep();
                        processAnyParkConfirmStep();
                        processSimpleOutwardStep();
                    } else if (loginRole.equalsIgnoreCase("1")) {
                        processSimpleInwardStep();
                        processSimpleOutwardStep();

                        // The stock check runs off the looper because it queries the database.
                        // When rows exist and all are synced, the details are posted only if the
                        // stockUploadStatus preference is true; otherwise a StockUploadTask
                        // uploads the pending images. The AsyncTask is created and executed
                        // through runOnMainThread, since AsyncTask expects execute on the main
                        // thread.
                        ThreadUtils.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                // Example: 5 rows, all synced and the preference true leads to
                                // uploadStockDetails. With 2 of them unsynced, a StockUploadTask
                                // runs over all 5 and uploads only the rows whose synced value is
                                // 0. With 0 rows the else branch starts a task over an empty list,
                                // which ends without another pass.
                                if (database.countLprItems() > 0 && database.isAllLprSynced()) {
                                    if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "stockUploadStatus"))
                                        return;

                                    final List<LprRecord> pendingItems = database.getAllLprItems();
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadStockDetails(pendingItems);
                                        }
                                    });
                                } else {
                                    // Keep these variables as final to avoid changing after inner classes have been used
                                    final List<LprRecord> pendingItems = database.getAllLprItems();
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new StockUploadTask(pendingItems).execute();
                                        }
                                    });
                                }

                            }
                        });

                    } else {
                        // Any other login role in the simple flows drains only the outward folder.
                        processSimpleOutwardStep();

                    }
                } else {
                    // Role "0" runs the repo chain. With advanced YMS it starts at TraceVehicle,
                    // then goes through PrePolice, StepOne/ra, StepTwo/ra, Pending/ra, PostPolice
                    // and RepokitSubmission. Without advanced YMS it goes through StepOne/ra,
                    // StepTwo/ra and Pending/ra, then stops. The direct repo chain
                    // (StepOne/Direct/ra, StepTwo/Direct/ra) starts after it.
                    if (loginRole.equalsIgnoreCase("0")) {
                        // TraceVehicle leads through PrePolice into processRepoStepOne, so both
                        // branches reach the same StepOne/ra scan.
                        if (isAdvancedYms) {
                            processTraceVehicle();
                        } else {
                            processRepoStepOne();
                        }
                        // Set before processDirectEntry. Later callbacks of the direct chain read
                        // it again (ImageUploadTask, submitDirectEntryData,
                        // submitDirectEntryImages, deleteDirectEntryStepTwo), so their folder and
                        // endpoint follow the value held when each callback runs.
                        directReqType = "ra";
                        processDirectEntry();
                    } else {
                        // Roles other than "0" start three chains one after another: inward from
                        // StepOne/ve, direct entry with "ve", and direct exit from DirectExit/vd
                        // into the outward folders. Each runs on in its own callbacks.
                        processInwardStepOne();
                        directReqType = "ve";
                        processDirectEntry();
                        processDirectExit();

                        // The same stock check as in the simplified role "1" branch.
                        ThreadUtils.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                if (database.countLprItems() > 0 && database.isAllLprSynced()) {
                                    if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "stockUploadStatus"))
                                        return;

                                    final List<LprRecord> pendingItems = database.getAllLprItems();
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadStockDetails(pendingItems);
                                        }
                                    });
                                } else {
                                    // Keep these variables as final to avoid changing after inner classes have been used
                                    final List<LprRecord> pendingItems = database.getAllLprItems();
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new StockUploadTask(pendingItems).execute();
                                        }
                                    });
                                }

                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Takes the first .json file of StepOne/ra and uploads it as a step-one repo record. File.list
     * gives no defined order, so "first" is whatever the file system returns. An empty folder, a
     * missing folder or empty text moves on to the step-two scan.
     */
    private void processRepoStepOne() {
        // Stored in the field because prepareStepOneUpload, submitRepoData and the police
        // callbacks delete files in this folder through it.
        repoStepOneDir = offlineRoot + "/YMS/Offline/StepOne/ra/";
        File file = new File(repoStepOneDir);
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                String jsonData = AppUtils.readDecryptedFile(repoStepOneDir, fileName);
                if (jsonData.length() > 0) {
                    // entryMode 1 makes UploadStepTask send the "ra" result to submitRepoData
                    // rather than to the direct-entry endpoint.
                    prepareStepOneUpload("ra", 1, jsonData, fileName);
                } else {
                    processRepoStepTwo();
                }
            } else {
                processRepoStepTwo();
            }
        } else {
            processRepoStepTwo();
        }
    }

    /**
     * Looks for the image records of repo entries: StepTwo/ra first, then Pending/ra when StepTwo
     * has no .json file. A record with a ymsid starts an ImageUploadTask with the folder it came
     * from, and that task's callbacks delete the record. A record with an empty ymsid has its
     * files removed, and the chain restarts at StepOne/ra. When both folders are empty, the
     * advanced chain goes on to PostPolice and the basic chain stops.
     */
    private void processRepoStepTwo() {
        repoStepTwoDir = offlineRoot + "/YMS/Offline/StepTwo/ra/";
        File file = new File(repoStepTwoDir);
        String fileName, jsonData;
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                fileName = file.list(jsonFilter)[0];
                jsonData = AppUtils.readDecryptedFile(repoStepTwoDir, fileName);
                try {
                    // A missing "ymsid" key or text that does not parse throws JSONException. It
                    // is only logged, so the chain stops until the next job run.
                    JSONObject jsonObject = new JSONObject(jsonData);
                    if (jsonObject.getString("ymsid").length() > 0) {
                        if (file.length() > 0) {
                            new ImageUploadTask(jsonObject, "ra", repoStepTwoDir).execute();
                            // Returns so the restart below is skipped; the upload's callback
                            // continues the chain.
                            return;
                        }
                    } else {
                        // Base name without ".json": "R17.json" gives "R17", which deleteRepoFiles
                        // looks for in both StepTwo/ra and Pending/ra.
                        String value = fileName.substring(0, fileName.lastIndexOf('.'));
                        if (value.length() > 0) {
                            deleteRepoFiles(value);
                        }
                    }
                    // Reached after the delete, and also when the ymsid is set but the length test
                    // above fails.
                    processRepoStepOne();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else {
                // The field now points at Pending/ra, so ImageUploadTask gets that folder as
                // filesDir and deletes the record there when its required images are missing.
                repoStepTwoDir = offlineRoot + "/YMS/Offline/Pending/ra/";
                File file2 = new File(repoStepTwoDir);
                if (file2.isDirectory()) {
                    if (file2.list(jsonFilter).length > 0) {
                        fileName = file2.list(jsonFilter)[0];
                        jsonData = AppUtils.readDecryptedFile(repoStepTwoDir, fileName);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            if (jsonObject.getString("ymsid").length() > 0) {
                                if (jsonData.length() > 0) {
                                    new ImageUploadTask(jsonObject, "ra", repoStepTwoDir).execute();
                                }
                            } else {
                                String value = fileName.substring(0, fileName.lastIndexOf('.'));
                                if (value.length() > 0) {
                                    deleteRepoFiles(value);
                                }
                                processRepoStepOne();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    } else if (isAdvancedYms) {
                        processPostPolice();
                    }
                } else if (isAdvancedYms) {
                    processPostPolice();
                }
            }
        } else {
            // StepTwo/ra does not exist, so Pending/ra is handled as in the branch above.
            repoStepTwoDir = offlineRoot + "/YMS/Offline/Pending/ra/";
            File file2 = new File(repoStepTwoDir);
            if (file2.isDirectory()) {
                if (file2.list(jsonFilter).length > 0) {
                    fileName = file2.list(jsonFilter)[0];
                    jsonData = AppUtils.readDecryptedFile(repoStepTwoDir, fileName);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        if (jsonObject.getString("ymsid").length() > 0) {
                            if (jsonData.length() > 0) {
                                new ImageUploadTask(jsonObject, "ra", repoStepTwoDir).execute();
                            }
                        } else {
                            String value = fileName.substring(0, fileName.lastIndexOf('.'));
                            if (value.length() > 0) {
                                deleteRepoFiles(value);
                            }
                            processRepoStepOne();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } else if (isAdvancedYms) {
                    processPostPolice();
                }
            } else if (isAdvancedYms) {
                processPostPolice();
            }
        }
    }

    /**
     * Inward counterpart of processRepoStepOne for StepOne/ve. entryMode 1 makes UploadStepTask
     * call submitInwardData; a folder with nothing readable falls through to processInwardStepTwo.
     */
    private void processInwardStepOne() {
        inwardStepOneDir = offlineRoot + "/YMS/Offline/StepOne/ve/";
        File file = new File(inwardStepOneDir);
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                String jsonData = AppUtils.readDecryptedFile(inwardStepOneDir, fileName);
                if (jsonData.length() > 0) {
                    prepareStepOneUpload("ve", 1, jsonData, fileName);
                } else {
                    processInwardStepTwo();
                }
            } else {
                processInwardStepTwo();
            }
        } else {
            processInwardStepTwo();
        }
    }

    /**
     * Inward image records, from StepTwo/ve first and from Pending/ve when StepTwo has no .json
     * file. A record with a ymsid starts an ImageUploadTask. An empty ymsid removes the ve files
     * and rescans StepOne/ve. Empty folders end the inward chain for this run.
     */
    private void processInwardStepTwo() {
        inwardStepTwoDir = offlineRoot + "/YMS/Offline/StepTwo/ve/";
        File file = new File(inwardStepTwoDir);
        String fileName, jsonData;
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                fileName = file.list(jsonFilter)[0];
                jsonData = AppUtils.readDecryptedFile(inwardStepTwoDir, fileName);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    if (jsonObject.getString("ymsid").length() > 0) {
                        if (jsonData.length() > 0) {
                            new ImageUploadTask(jsonObject, "ve", inwardStepTwoDir).execute();
                        }
                    } else {
                        String value = fileName.substring(0, fileName.lastIndexOf('.'));
                        if (value.length() > 0) {
                            deleteInwardFiles(value);
                        }
                        processInwardStepOne();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else {
                // Pending/ve replaces the field, and ImageUploadTask receives it as filesDir.
                inwardStepTwoDir = offlineRoot + "/YMS/Offline/Pending/ve/";
                File file2 = new File(inwardStepTwoDir);
                if (file2.isDirectory()) {
                    if (file2.list(jsonFilter).length > 0) {
                        fileName = file2.list(jsonFilter)[0];
                        jsonData = AppUtils.readDecryptedFile(inwardStepTwoDir, fileName);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            if (jsonObject.getString("ymsid").length() > 0) {
                                if (jsonData.length() > 0) {
                                    new ImageUploadTask(jsonObject, "ve", inwardStepTwoDir).execute();
                                }
                            } else {
                                String value = fileName.substring(0, fileName.lastIndexOf('.'));
                                if (value.length() > 0) {
                                    deleteInwardFiles(value);
                                }
                                processInwardStepOne();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }
            }
        } else {
            inwardStepTwoDir = offlineRoot + "/YMS/Offline/Pending/ve/";
            File file2 = new File(inwardStepTwoDir);
            if (file2.isDirectory()) {
                if (file2.list(jsonFilter).length > 0) {
                    fileName = file2.list(jsonFilter)[0];
                    jsonData = AppUtils.readDecryptedFile(inwardStepTwoDir, fileName);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        if (jsonObject.getString("ymsid").length() > 0) {
                            if (jsonData.length() > 0) {
                                new ImageUploadTask(jsonObject, "ve", inwardStepTwoDir).execute();
                            }
                        } else {
                            String value = fileName.substring(0, fileName.lastIndexOf('.'));
                            if (value.length() > 0) {
                                deleteInwardFiles(value);
                            }
                            processInwardStepOne();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Outward counterpart for StepOne/vd with entryMode 1; UploadStepTask sends "vd" results to
     * submitOutwardData whatever the mode. A folder with nothing readable falls through to
     * processOutwardStepTwo.
     */
    private void processOutwardStepOne() {
        outwardStepOneDir = offlineRoot + "/YMS/Offline/StepOne/vd/";
        File file = new File(outwardStepOneDir);
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                String jsonData = AppUtils.readDecryptedFile(outwardStepOneDir, fileName);
                if (jsonData.length() > 0) {
                    prepareStepOneUpload("vd", 1, jsonData, fileName);
                } else {
                    processOutwardStepTwo();
                }
            } else {
                processOutwardStepTwo();
            }
        } else {
            processOutwardStepTwo();
        }
    }

    /**
     * Outward image records, from StepTwo/vd and otherwise from Pending/vd. An empty ymsid removes
     * the vd files and then rescans. From StepTwo/vd, or from the Pending/vd it leads to, the next
     * scan is processDirectExit. From Pending/vd when StepTwo/vd is missing, the next scan is
     * processOutwardStepOne.
     */
    private void processOutwardStepTwo() {
        outwardStepTwoDir = offlineRoot + "/YMS/Offline/StepTwo/vd/";
        File file = new File(outwardStepTwoDir);
        String fileName, jsonData;
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                fileName = file.list(jsonFilter)[0];
                jsonData = AppUtils.readDecryptedFile(outwardStepTwoDir, fileName);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    if (jsonObject.getString("ymsid").length() > 0) {
                        if (jsonData.length() > 0) {
                            new ImageUploadTask(jsonObject, "vd", outwardStepTwoDir).execute();
                        }
                    } else {
                        String value = fileName.substring(0, fileName.lastIndexOf('.'));
                        if (value.length() > 0) {
                            deleteOutwardFiles(value);
                        }
                        // processDirectExit scans DirectExit/vd and falls back to StepOne/vd, so
                        // the outward chain restarts from its head.
                        processDirectExit();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else {
                outwardStepTwoDir = offlineRoot + "/YMS/Offline/Pending/vd/";
                File file2 = new File(outwardStepTwoDir);
                if (file2.isDirectory()) {
                    if (file2.list(jsonFilter).length > 0) {
                        fileName = file2.list(jsonFilter)[0];
                        jsonData = AppUtils.readDecryptedFile(outwardStepTwoDir, fileName);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            if (jsonObject.getString("ymsid").length() > 0) {
                                if (jsonData.length() > 0) {
                                    new ImageUploadTask(jsonObject, "vd", outwardStepTwoDir).execute();
                                }
                            } else {
                                String value = fileName.substring(0, fileName.lastIndexOf('.'));
                                if (value.length() > 0) {
                                    deleteOutwardFiles(value);
                                }
                                processDirectExit();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }
            }
        } else {
            outwardStepTwoDir = offlineRoot + "/YMS/Offline/Pending/vd/";
            File file2 = new File(outwardStepTwoDir);
            if (file2.isDirectory()) {
                if (file2.list(jsonFilter).length > 0) {
                    fileName = file2.list(jsonFilter)[0];
                    jsonData = AppUtils.readDecryptedFile(outwardStepTwoDir, fileName);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        if (jsonObject.getString("ymsid").length() > 0) {
                            if (jsonData.length() > 0) {
                                new ImageUploadTask(jsonObject, "vd", outwardStepTwoDir).execute();
                            }
                        } else {
                            String value = fileName.substring(0, fileName.lastIndexOf('.'));
                            if (value.length() > 0) {
                                deleteOutwardFiles(value);
                            }
                            processOutwardStepOne();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Advanced repo step after Pending/ra. It uploads the first PostPolice record through
     * prepareRepoFlowUpload, or goes on to RepokitSubmission when none can be read. The path has
     * no trailing slash, which still works because later deletes build new File(dir, name).
     */
    private void processPostPolice() {
        postPoliceDir = offlineRoot + "/YMS/Offline/PostPolice";
        File file = new File(postPoliceDir);
        String jsonData;
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                jsonData = AppUtils.readDecryptedFile(postPoliceDir, fileName);
                if (jsonData.length() > 0) {
                    prepareRepoFlowUpload("postpolice", jsonData, fileName);
                } else {
                    processRepokitSubmission();
                }
            } else {
                processRepokitSubmission();
            }
        } else {
            processRepokitSubmission();
        }


    }

    /**
     * Second advanced step. PrePolice records go through prepareRepoFlowUpload, and an empty queue
     * continues at StepOne/ra.
     */
    private void processPrePolice() {
        prePoliceDir = offlineRoot + "/YMS/Offline/PrePolice";
        File file = new File(prePoliceDir);
        String jsonData;
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                jsonData = AppUtils.readDecryptedFile(prePoliceDir, fileName);
                if (jsonData.length() > 0) {
                    prepareRepoFlowUpload("prepolice", jsonData, fileName);
                } else {
                    processRepoStepOne();
                }
            } else {
                processRepoStepOne();
            }
        } else {
            processRepoStepOne();
        }
    }

    /**
     * Head of the advanced repo chain, and the point where advanced repo callbacks restart. An
     * empty TraceVehicle folder continues at PrePolice.
     */
    private void processTraceVehicle() {
        traceVehicleDir = offlineRoot + "/YMS/Offline/TraceVehicle";
        File file = new File(traceVehicleDir);
        String jsonData;
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                jsonData = AppUtils.readDecryptedFile(traceVehicleDir, fileName);
                if (jsonData.length() > 0) {
                    prepareRepoFlowUpload("tracevehicle", jsonData, fileName);
                } else {
                    processPrePolice();
                }
            } else {
                processPrePolice();
            }
        } else {
            processPrePolice();
        }
    }

    /**
     * Last advanced repo step; nothing follows an empty, missing or unreadable folder.
     */
    private void processRepokitSubmission() {
        repokitDir = offlineRoot + "/YMS/Offline/RepokitSubmission";
        File file = new File(repokitDir);
        String jsonData;
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                jsonData = AppUtils.readDecryptedFile(repokitDir, fileName);
                if (jsonData.length() > 0) {
                    prepareRepoFlowUpload("repokitsubmit", jsonData, fileName);
                } else {
                    Log.e("Offline", "RepokitSubmission file not readable");
                }
            }
        }

    }

    /**
     * Case-sensitive suffix test on the name alone, so a file ending in ".JSON" is not listed.
     */
    private class SuffixFilenameFilter implements FilenameFilter {
        private String suffix;

        SuffixFilenameFilter(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(this.suffix);
        }
    }

    /**
     * Turns a step-one record into params and starts its upload. It reads a JSON array of {key,
     * value, type, bucket_type} entries into paramList, picks out ymsid, the "Logitude"/"Latitude"
     * coordinates and leadDate, geocodes the point and then runs UploadStepTask. A record whose
     * ymsid is empty, "NA" or "null" is dropped with its step-two files, and its chain is scanned
     * again. Without network the record stays for a later run.
     */
    private void prepareStepOneUpload(String reqType, int entryMode, String jsonData, String fileName) {
        try {
            currentYmsId = "";
            currentLeadDate = "";
            paramList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonData);
            // Coordinates default to 0.0 when the keys are absent, and ReverseGeocodeTask is still
            // run for that point.
            double lng = 0.00;
            double lat = 0.00;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Each entry needs all four keys, with integer type and bucket_type. Otherwise
                // JSONException ends the method, and nothing continues the chain.
                RequestParam param = currentParam = new RequestParam(object.getString("key"),
                        object.getString("value"), object.getInt("type"), object.getInt("bucket_type"));
                paramList.add(param);
                String key = object.getString("key");
                if (key.equalsIgnoreCase("ymsid")) {
                    currentYmsId = object.getString("value");
                }
                // Matches the stored spelling "Logitude"; a key spelled "Longitude" is not picked
                // up by this parser.
                if (object.getString("key").equalsIgnoreCase("Logitude")) {
                    // A non-numeric value throws NumberFormatException. It is not a JSONException,
                    // so it leaves this method.
                    lng = Double.parseDouble(object.getString("value"));
                }
                if (object.getString("key").equalsIgnoreCase("Latitude")) {
                    lat = Double.parseDouble(object.getString("value"));
                }
                if (object.getString("key").equalsIgnoreCase("leadDate")) {
                    currentLeadDate = object.getString("value");
                }
            }
            final List<RequestParam> stepParams = paramList;
            final String stepYmsId = currentYmsId;
            final String stepLeadDate = currentLeadDate;
            // The comparison ignores case, so "na" and "NULL" also count as no id.
            if (currentYmsId.length() > 0 && !currentYmsId.equalsIgnoreCase("NA") && !currentYmsId.equalsIgnoreCase("null")) {
                // No network: nothing is sent and no next step runs in this job run.
                if (NetworkUtils.isNetworkAvailable(context)) {

                    new ReverseGeocodeTask(context, false, new ReverseGeocodeTask.AddressCallback() {
                        @Override
                        public void onAddress(String addressString) {
                            // The address is added as a type-1 param, so UploadStepTask sends it
                            // as plain text, or "NA" when it is empty.
                            currentParam = new RequestParam("Address", addressString, 1, 0);
                            stepParams.add(currentParam);
                            try {
                                // Checked again because geocoding takes time and the connection
                                // may have dropped; in that case the record waits for a later run.
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    new UploadStepTask(reqType, entryMode, fileName, stepParams, stepYmsId, stepLeadDate).execute();
                                }

                            } catch (ArrayIndexOutOfBoundsException ex) {
                                ex.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, lat, lng).execute(new Void[0]);

                }
            } else {
                // Example for "ra" with "R17.json": StepOne/ra/R17.json, StepTwo/ra/R17.json and
                // Pending/ra/R17.json are deleted, then StepOne/ra is scanned again. "vd"
                // continues at processDirectExit, the head of the outward chain. The callers pass
                // only these three types.
                switch (reqType) {
                    case "ra":
                        String value = fileName.substring(0, fileName.lastIndexOf('.'));
                        if (value.length() > 0) {
                            deleteJsonFile(repoStepOneDir, value);
                            deleteRepoFiles(value);
                        }
                        processRepoStepOne();
                        break;
                    case "ve":
                        String value2 = fileName.substring(0, fileName.lastIndexOf('.'));
                        if (value2.length() > 0) {
                            deleteJsonFile(inwardStepOneDir, value2);
                            deleteInwardFiles(value2);
                        }
                        processInwardStepOne();
                        break;
                    case "vd":
                        String value3 = fileName.substring(0, fileName.lastIndexOf('.'));
                        if (value3.length() > 0) {
                            deleteJsonFile(outwardStepOneDir, value3);
                            deleteOutwardFiles(value3);
                        }
                        processDirectExit();
                        break;
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Posts every LPR row as type, value (the reg no), image_url and ocr_value in a stockList,
     * with the login_id as yard_code. A TRUE response_status deletes all rows and clears
     * stockUploadStatus, so no further detail upload happens until that preference is set true
     * again. onError and other statuses keep the rows. Status 2 is broadcast before the post and
     * status 3 after a success.
     */
    private void uploadStockDetails(List<LprRecord> stockItems) {
        try {

            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final int pending = database.countLprItems();
                    final int synchd = database.countSyncedLprItems();

                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent in = new Intent("StockUploadProgressReceiver");
                            in.putExtra("status", 2);
                            // totalCount carries countLprItems and pendingCount carries
                            // countSyncedLprItems.
                            in.putExtra("totalCount", pending);
                            in.putExtra("pendingCount", synchd);
                            sendBroadcast(in);
                        }
                    });
                }
            });

            JSONArray stockList = new JSONArray();
            for (int i = 0; i < stockItems.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", stockItems.get(i).getType());
                jsonObject.put("value", stockItems.get(i).getRegNo());
                jsonObject.put("image_url", stockItems.get(i).getImageUrl());
                jsonObject.put("ocr_value", stockItems.get(i).getOcrValue());
                stockList.put(jsonObject);
            }
            AppConfig config = AppConfig.getInstance();
            JSONObject obj = new JSONObject();
            obj.put("yard_code", PrefHelper.getStringPref(config, "login_id"));
            obj.put("stockList", stockList);

            // The endpoint comes from NativeLib.getAdminUrl(1) with the path "stockDetails", while
            // the other requests here pass a relative path.
            new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        String status = response.getString("response_status");
                        if (status.equalsIgnoreCase("TRUE")) {
                            ThreadUtils.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    // Rows are deleted before the counts are read, so the status 3
                                    // broadcast reports the counts left after the delete.
                                    database.deleteAllLprItems();
                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "stockUploadStatus", false);
                                    final int pending = database.countLprItems();
                                    final int synchd = database.countSyncedLprItems();

                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent in = new Intent("StockUploadProgressReceiver");
                                            in.putExtra("status", 3);
                                            in.putExtra("totalCount", pending);
                                            in.putExtra("pendingCount", synchd);
                                            sendBroadcast(in);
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
                public void onError(String message) {

                }
            }, obj, NativeLib.getAdminUrl(1), "stockDetails", "POST", false, false).execute();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts step-one inward data to vehientrydata. A TRUE yms_status deletes
     * StepOne/ve/<yms_id>.json and moves on to the record's StepTwo/ve image file. Any other
     * status takes the id from the third space-separated word of yms_status, deletes that StepOne
     * file and rescans StepOne/ve. Parse errors and onError also rescan, which picks up the same
     * file again if it is still there.
     */
    private void submitInwardData(HashMap<String, String> reqParams) {
        reqParams.put("clientId", String.valueOf(clientRole));

        new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String response_status = jsonObject.getString("yms_status");
                    if (response_status.equalsIgnoreCase("TRUE")) {

                        String ymsID = jsonObject.has("yms_id") ? jsonObject.getString("yms_id") : "";
                        // Deletes by the id the server returns, so the StepOne file is removed
                        // only when its name is that id plus ".json".
                        deleteJsonFile(inwardStepOneDir, ymsID);

                        String fileName = ymsID + ".json";
                        inwardStepTwoDir = offlineRoot + "/YMS/Offline/StepTwo/ve/";

                        File dir = new File(inwardStepTwoDir);
                        // If StepTwo/ve does not exist, nothing runs next in this chain.
                        if (dir.isDirectory()) {

                            String jsonData = AppUtils.readDecryptedFile(inwardStepTwoDir, fileName);
                            if (jsonData.length() > 0) {
                                JSONObject images = new JSONObject(jsonData);
                                new ImageUploadTask(images, "ve", inwardStepTwoDir).execute();
                            } else {
                                processInwardStepOne();

                            }
                        }
                    } else {
                        if (jsonObject.has("yms_status")) {
                            // Example: a status of "x y 42" gives the id "42". Fewer than three
                            // words throws ArrayIndexOutOfBoundsException, which the catch below
                            // turns into a rescan.
                            String[] value = jsonObject.getString("yms_status").split(" ");
                            String ymsID = value[2];
                            deleteJsonFile(inwardStepOneDir, ymsID);

                        }

                        processInwardStepOne();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    processInwardStepOne();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    processInwardStepOne();
                }
            }

            @Override
            public void onError(String error) {
                processInwardStepOne();
            }
        }, reqParams, "post/v1/vehientrydata", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();

    }

    /**
     * Sends the uploaded inward image locations to vehientryimage. TRUE deletes the StepTwo/ve and
     * Pending/ve files for the returned "ymsid". FALSE deletes them only if an id came back. Any
     * other status uses the third word of yms_status. After any of these, StepOne/ve is scanned
     * again. Without network, on onError or on a parse error, the files stay and the chain stops
     * for this run.
     */
    private void submitInwardImages(HashMap<String, String> reqParams) {
        // entryMode "0" and clientId are added to the map that ImageUploadTask built.
        reqParams.put("entryMode", "0");
        reqParams.put("clientId", String.valueOf(clientRole));
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {

                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        try {
                            String status = jsonObject.has("response_status") ? jsonObject.getString("response_status") : "";

                            if (status.equalsIgnoreCase("TRUE")) {
                                String ymsID = jsonObject.has("ymsid") ? jsonObject.getString("ymsid") : "";
                                // The id is read from "ymsid" here; the outward response is read
                                // as "ymsID" and the repo one as "yms_id".
                                deleteInwardFiles(ymsID);

                            } else {
                                if (status.equalsIgnoreCase("FALSE")) {
                                    String ymsID = jsonObject.has("ymsid") ? jsonObject.getString("ymsid") : "";
                                    if (ymsID.length() > 0) {
                                        deleteInwardFiles(ymsID);
                                    }
                                } else {
                                    if (jsonObject.has("yms_status")) {

                                        String[] value = jsonObject.getString("yms_status").split(" ");
                                        String ymsID = value[2];
                                        deleteInwardFiles(ymsID);

                                    }

                                }
                            }

                            processInwardStepOne();

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                }, reqParams, "post/v1/vehientryimage", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Direct-exit counterpart of prepareStepOneUpload: parses the record into paramList, geocodes
     * and runs DirectExitUploadTask. It does not check the network before geocoding and does not
     * reset currentLeadDate, so a record without leadDate uses the value an earlier prepare* call
     * left. A record without a usable ymsid goes straight to continueAfterDirectExit, which
     * deletes it and looks for the outward files of the same name.
     */
    private void prepareDirectExitUpload(String jsonData, String fileName) {
        try {
            currentYmsId = "";
            paramList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonData);
            double lng = 0.00;
            double lat = 0.00;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                RequestParam param = currentParam = new RequestParam(object.getString("key"),
                        object.getString("value"), object.getInt("type"), object.getInt("bucket_type"));
                paramList.add(param);
                String key = object.getString("key");
                if (key.equalsIgnoreCase("ymsid")) {
                    currentYmsId = object.getString("value");
                }
                if (object.getString("key").equalsIgnoreCase("Logitude")) {
                    lng = Double.parseDouble(object.getString("value"));
                }
                if (object.getString("key").equalsIgnoreCase("Latitude")) {
                    lat = Double.parseDouble(object.getString("value"));
                }
                if (object.getString("key").equalsIgnoreCase("leadDate")) {
                    currentLeadDate = object.getString("value");
                }
            }
            final List<RequestParam> exitParamList = paramList;
            final String exitYmsId = currentYmsId;
            final String exitLeadDate = currentLeadDate;
            if (currentYmsId.length() > 0 && !currentYmsId.equalsIgnoreCase("NA") && !currentYmsId.equalsIgnoreCase("null")) {


                new ReverseGeocodeTask(context, false, new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(String addressString) {
                        currentParam = new RequestParam("Address", addressString, 1, 0);
                        exitParamList.add(currentParam);
                        try {
                            if (NetworkUtils.isNetworkAvailable(context)) {

                                new DirectExitUploadTask(exitParamList, exitYmsId, exitLeadDate).execute();
                            }

                        } catch (ArrayIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, lat, lng).execute(new Void[0]);


            } else {
                continueAfterDirectExit(directExitDir, fileName);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Outward counterpart of submitInwardData, posting to vehiexitdata. TRUE moves on to
     * StepTwo/vd/<yms_id>.json, or restarts at processDirectExit when that file is empty. Other
     * statuses delete the StepOne/vd file named in yms_status and restart at processDirectExit.
     * Parse errors and onError stop the chain for this run.
     */
    private void submitOutwardData(HashMap<String, String> reqParams) {
        reqParams.put("clientId", String.valueOf(clientRole));
        new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String response_status = jsonObject.getString("yms_status");
                    if (response_status.equalsIgnoreCase("TRUE")) {
                        String ymsID = jsonObject.has("yms_id") ? jsonObject.getString("yms_id") : "";
                        deleteJsonFile(outwardStepOneDir, ymsID);

                        String fileName = ymsID + ".json";
                        outwardStepTwoDir = offlineRoot + "/YMS/Offline/StepTwo/vd/";

                        File dir = new File(outwardStepTwoDir);
                        if (dir.isDirectory()) {

                            String jsonData = AppUtils.readDecryptedFile(outwardStepTwoDir, fileName);
                            if (jsonData.length() > 0) {
                                JSONObject images = new JSONObject(jsonData);
                                new ImageUploadTask(images, "vd", outwardStepTwoDir).execute();
                            } else {
                                // No image record for this id: the direct-exit scan restarts the
                                // outward chain.
                                processDirectExit();
                            }
                        }
                    } else {
                        if (jsonObject.has("yms_status")) {
                            String[] value = jsonObject.getString("yms_status").split(" ");
                            String ymsID = value[2];
                            deleteJsonFile(outwardStepOneDir, ymsID);

                        }
                        processDirectExit();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        }, reqParams, "post/v1/vehiexitdata", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();

    }

    /**
     * Sends outward image locations to vehiexitimage, reading the id from "ymsID". Deletion
     * follows the same TRUE/FALSE/yms_status rules as the inward version, and processDirectExit
     * runs after any of them; onError keeps the files.
     */
    private void submitOutwardImages(HashMap<String, String> reqParams) {
        reqParams.put("entryMode", "0");
        reqParams.put("clientId", String.valueOf(clientRole));
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {

                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        try {
                            String status = jsonObject.has("response_status") ? jsonObject.getString("response_status") : "";

                            if (status.equalsIgnoreCase("TRUE")) {
                                String ymsID = jsonObject.has("ymsID") ? jsonObject.getString("ymsID") : "";
                                deleteOutwardFiles(ymsID);

                            } else {
                                if (status.equalsIgnoreCase("FALSE")) {
                                    String ymsID = jsonObject.has("ymsID") ? jsonObject.getString("ymsID") : "";
                                    if (ymsID.length() > 0) {
                                        deleteOutwardFiles(ymsID);
                                    }
                                } else {
                                    if (jsonObject.has("yms_status")) {

                                        String[] value = jsonObject.getString("yms_status").split(" ");
                                        String ymsID = value[2];
                                        deleteOutwardFiles(ymsID);

                                    }

                                }
                            }
                            processDirectExit();

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                }, reqParams, "post/v1/vehiexitimage", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Posts step-one repo data to repodata. TRUE removes StepOne/ra/<yms_id>.json and uploads the
     * record's StepTwo/ra images if they are present, or restarts the chain. Other statuses with
     * yms_status take the id from its third word and remove the record's StepOne and step-two
     * files, and in the advanced chain its PostPolice and RepokitSubmission files too. Every other
     * outcome, onError included, restarts at processTraceVehicle (advanced) or processRepoStepOne.
     */
    private void submitRepoData(HashMap<String, String> reqParams) {
        reqParams.put("clientId", String.valueOf(clientRole));
        new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String response_status = jsonObject.getString("yms_status");
                    if (response_status.equalsIgnoreCase("TRUE")) {
                        String ymsID = jsonObject.has("yms_id") ? jsonObject.getString("yms_id") : "";
                        deleteJsonFile(repoStepOneDir, ymsID);
                        String fileName = ymsID + ".json";
                        repoStepTwoDir = offlineRoot + "/YMS/Offline/StepTwo/ra/";
                        File dir = new File(repoStepTwoDir);
                        // If StepTwo/ra does not exist, the chain stops here until the next job
                        // run.
                        if (dir.isDirectory()) {
                            String jsonData = AppUtils.readDecryptedFile(repoStepTwoDir, fileName);
                            if (jsonData.length() > 0) {
                                JSONObject images = new JSONObject(jsonData);
                                new ImageUploadTask(images, "ra", repoStepTwoDir).execute();
                            } else if (isAdvancedYms) {
                                processTraceVehicle();
                            } else {
                                processRepoStepOne();
                            }
                        }
                    } else {
                        if (jsonObject.has("yms_status")) {
                            String[] value = jsonObject.getString("yms_status").split(" ");
                            String ymsID = value[2];
                            deleteJsonFile(repoStepOneDir, ymsID);
                            deleteRepoFiles(ymsID);
                            if (isAdvancedYms) {
                                // The paths are rebuilt before deleting, because the scan may not
                                // have reached those folders in this run and the fields could
                                // still be unset.
                                postPoliceDir = offlineRoot + "/YMS/Offline/PostPolice";
                                deleteJsonFile(postPoliceDir, ymsID);

                                repokitDir = offlineRoot + "/YMS/Offline/RepokitSubmission";
                                deleteJsonFile(repokitDir, ymsID);

                                processTraceVehicle();
                            } else {
                                processRepoStepOne();
                            }
                        } else {
                            if (isAdvancedYms) {
                                processTraceVehicle();
                            } else {
                                processRepoStepOne();
                            }
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    if (isAdvancedYms) {
                        processTraceVehicle();
                    } else {
                        processRepoStepOne();
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    if (isAdvancedYms) {
                        processTraceVehicle();
                    } else {
                        processRepoStepOne();
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (isAdvancedYms) {
                    processTraceVehicle();
                } else {
                    processRepoStepOne();
                }

            }
        }, reqParams, "post/v1/repodata", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();

    }

    /**
     * Sends repo image locations to repoimage. On TRUE the record's step-two files go, and the
     * advanced chain then uploads the same id's PostPolice record directly, or restarts at
     * TraceVehicle when there is none. FALSE and other statuses delete the step-two files and,
     * when advanced, the PostPolice and RepokitSubmission files too, then restart. onError and
     * parse errors keep the files and stop.
     */
    private void submitRepoImages(HashMap<String, String> reqParams) {
        reqParams.put("entryMode", "0");
        reqParams.put("clientId", String.valueOf(clientRole));
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {

                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        try {
                            String status = jsonObject.has("response_status") ? jsonObject.getString("response_status") : "";
                            if (status.equalsIgnoreCase("TRUE")) {
                                String ymsID = jsonObject.has("yms_id") ? jsonObject.getString("yms_id") : "";
                                deleteRepoFiles(ymsID);

                                if (isAdvancedYms) {
                                    postPoliceDir = offlineRoot + "/YMS/Offline/PostPolice";
                                    String fileName = ymsID + ".json";
                                    // Read by id rather than by scanning, so the police intimation
                                    // of this record follows its images at once.
                                    String jsonData = AppUtils.readDecryptedFile(postPoliceDir, fileName);
                                    if (jsonData.length() > 0) {
                                        prepareRepoFlowUpload("postpolice", jsonData, fileName);
                                    } else {
                                        processTraceVehicle();
                                    }
                                } else {
                                    processRepoStepOne();
                                }

                            } else {
                                if (status.equalsIgnoreCase("FALSE")) {
                                    String ymsID = jsonObject.has("yms_id") ? jsonObject.getString("yms_id") : "";
                                    if (ymsID.length() > 0) {
                                        deleteRepoFiles(ymsID);
                                    }
                                    if (isAdvancedYms) {
                                        postPoliceDir = offlineRoot + "/YMS/Offline/PostPolice";
                                        deleteJsonFile(postPoliceDir, ymsID);

                                        repokitDir = offlineRoot + "/YMS/Offline/RepokitSubmission";
                                        deleteJsonFile(repokitDir, ymsID);

                                        processTraceVehicle();
                                    } else {
                                        processRepoStepOne();
                                    }
                                } else {
                                    String ymsID = "";
                                    if (jsonObject.has("yms_status")) {
                                        String[] value = jsonObject.getString("yms_status").split(" ");
                                        ymsID = value[2];
                                        deleteRepoFiles(ymsID);

                                    }
                                    if (isAdvancedYms) {
                                        postPoliceDir = offlineRoot + "/YMS/Offline/PostPolice";
                                        deleteJsonFile(postPoliceDir, ymsID);

                                        repokitDir = offlineRoot + "/YMS/Offline/RepokitSubmission";
                                        deleteJsonFile(repokitDir, ymsID);

                                        processTraceVehicle();
                                    } else {
                                        processRepoStepOne();
                                    }
                                }

                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                }, reqParams, "post/v1/repoimage", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Prepares a record of the simple flows. It parses the record into simpleParamList, picks
     * ymsid, "Longitude", "Latitude" and leadDate, geocodes, then shows an in-progress
     * notification and runs PhotoUploadTask. A record without a usable ymsid is deleted from its
     * folder by its file name. No rescan follows, so the next file of that folder waits for the
     * next run.
     */
    private void prepareSimpleUpload(String jsonData, String fileName, String reqType) {
        Log.e("offline", "reqtype " + reqType);
        Log.e("offline", "fileName " + fileName);
        Log.e("offline", "Data " + jsonData);

        try {
            // currentLeadDate is not reset here; without a leadDate key the value left by an
            // earlier record goes into the bucket path.
            currentYmsId = "";
            simpleParamList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonData);
            double lng = 0.00;
            double lat = 0.00;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                RequestParam param = currentParam = new RequestParam(object.getString("key"),
                        object.getString("value"), object.getInt("type"), object.getInt("bucket_type"));
                simpleParamList.add(param);
                String key = object.getString("key");
                if (key.equalsIgnoreCase("ymsid")) {
                    currentYmsId = object.getString("value");
                }
                // This parser matches "Longitude", while the step-one, direct-exit and
                // direct-entry parsers match "Logitude".
                if (key.equalsIgnoreCase("Longitude")) {
                    lng = Double.parseDouble(object.getString("value"));
                }
                if (key.equalsIgnoreCase("Latitude")) {
                    lat = Double.parseDouble(object.getString("value"));
                }
                if (object.getString("key").equalsIgnoreCase("leadDate")) {
                    currentLeadDate = object.getString("value");
                }
            }
            if (currentYmsId.length() > 0 && !currentYmsId.equalsIgnoreCase("NA") && !currentYmsId.equalsIgnoreCase("null")) {
                Log.e("offline", "YMSID " + currentYmsId);
                final ArrayList<RequestParam> recordParams = simpleParamList;
                final String recordYmsId = currentYmsId;
                final String recordLeadDate = currentLeadDate;
                new ReverseGeocodeTask(context, false, new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(String addressString) {
                        // Added as "geoAddress", where the other flows use "Address" or "address".
                        currentParam = new RequestParam("geoAddress", addressString, 1, 0);
                        recordParams.add(currentParam);
                        try {
                            if (NetworkUtils.isNetworkAvailable(context)) {

                                // Notification 111 reuses one id, so each new record replaces the
                                // previous in-progress notice.
                                showStatusNotification(reqType, 111, recordYmsId, "");

                                new PhotoUploadTask(recordParams, recordYmsId, recordLeadDate, reqType).execute();
                            }

                        } catch (ArrayIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, lat, lng).execute(new Void[0]);


            } else {
                deleteSimpleFile(fileName, reqType);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Posts direct-exit data. TRUE reads "ymsId" and hands <id>.json to continueAfterDirectExit,
     * and FALSE does the same with the third word of yms_status. Any other status leaves the chain
     * idle. Parse errors and onError rescan DirectExit/vd, and onError also shows the error text
     * as a toast.
     */
    private void submitDirectExit(String url, HashMap<String, String> reqParams) {
        reqParams.put("clientId", String.valueOf(clientRole));
        new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String status = jsonObject.has("response_status") ? jsonObject.getString("response_status") : "";

                    if (status.equalsIgnoreCase("TRUE")) {
                        String ymsID = jsonObject.has("ymsId") ? jsonObject.getString("ymsId") : "";
                        String fileName = ymsID + ".json";

                        // directExitDir was set by the processDirectExit scan that found this
                        // record.
                        continueAfterDirectExit(directExitDir, fileName);

                    } else {
                        if (status.equalsIgnoreCase("FALSE")) {
                            if (jsonObject.has("yms_status")) {
                                String[] value = jsonObject.getString("yms_status").split(" ");
                                String ymsID = value[2];
                                String fileName = ymsID + ".json";

                                continueAfterDirectExit(directExitDir, fileName);

                            }
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    processDirectExit();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    processDirectExit();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(context, error);
                processDirectExit();
            }
        }, reqParams, url, "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();

    }


    /**
     * The form data goes through AppUtils.jsonToMap and must hold "ymsid", "Logitude" and "Latitude".
     * A missing key or a non-numeric coordinate throws and is caught at the end, which leaves the
     * file in place. Without network nothing happens.
     */
    private void submitOutwardFromDirectExit(String formData, String fileName) {
        // Replaced by the result of jsonToMap as soon as there is network.
        exitParams = new HashMap<>();
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                exitParams = AppUtils.jsonToMap(formData);
                String ymsID = exitParams.get("ymsid");
                if (ymsID.length() > 0) {
                    // Kept in fields and passed to ReverseGeocodeTask as latitude, then longitude.
                    longitude = Double.parseDouble(exitParams.get("Logitude"));
                    latitude = Double.parseDouble(exitParams.get("Latitude"));
                    new ReverseGeocodeTask(context, false, new ReverseGeocodeTask.AddressCallback() {
                        @Override
                        public void onAddress(String addressStr) {
                            try {
                                exitParams.put("Address", addressStr);
                                exitParams.put("entryMode", "0");
                                exitParams.put("clientId", String.valueOf(clientRole));
                                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        try {
                                            String response_status = jsonObject.getString("yms_status");
                                            if (response_status.equalsIgnoreCase("TRUE")) {
                                                // Same as the TRUE case of submitOutwardData. The
                                                // failure branch below also goes on to StepTwo/vd
                                                // for the id named in yms_status.
                                                String ymsID = jsonObject.has("yms_id") ? jsonObject.getString("yms_id") : "";

                                                deleteJsonFile(outwardStepOneDir, ymsID);
                                                String fileName = ymsID + ".json";
                                                outwardStepTwoDir = offlineRoot + "/YMS/Offline/StepTwo/vd/";
                                                File dir = new File(outwardStepTwoDir);
                                                if (dir.isDirectory()) {
                                                    String jsonString = AppUtils.readDecryptedFile(outwardStepTwoDir, fileName);
                                                    if (jsonString.length() > 0) {
                                                        JSONObject images = new JSONObject(jsonString);
                                                        new ImageUploadTask(images, "vd", outwardStepTwoDir).execute();
                                                    } else {
                                                        processDirectExit();
                                                    }
                                                }
                                            } else {
                                                if (jsonObject.has("yms_status")) {
                                                    String[] value = jsonObject.getString("yms_status").split(" ");
                                                    String ymsID = value[2];
                                                    deleteJsonFile(outwardStepOneDir, ymsID);

                                                    String fileName = ymsID + ".json";
                                                    outwardStepTwoDir = offlineRoot + "/YMS/Offline/StepTwo/vd/";
                                                    File dir = new File(outwardStepTwoDir);
                                                    if (dir.isDirectory()) {
                                                        String jsonString = AppUtils.readDecryptedFile(outwardStepTwoDir, fileName);
                                                        if (jsonString.length() > 0) {
                                                            JSONObject images = new JSONObject(jsonString);
                                                            new ImageUploadTask(images, "vd", outwardStepTwoDir).execute();
                                                        } else {
                                                            processDirectExit();
                                                        }
                                                    }
                                                } else {
                                                    processDirectExit();
                                                }

                                            }
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                            processDirectExit();
                                        } catch (ArrayIndexOutOfBoundsException ex) {
                                            ex.printStackTrace();
                                            processDirectExit();
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                        processDirectExit();
                                    }
                                }, exitParams, "post/v1/vehiexitdata", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();

                            } catch (ArrayIndexOutOfBoundsException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, latitude, longitude).execute(new Void[0]);

                } else {
                    // Example: "E5.json" with an empty ymsid deletes StepOne/vd/E5.json plus the
                    // StepTwo/vd and Pending/vd files named E5.json, then rescans DirectExit/vd.
                    String value = fileName.substring(0, fileName.lastIndexOf('.'));
                    if (value.length() > 0) {
                        deleteJsonFile(outwardStepOneDir, value);
                        deleteOutwardFiles(value);
                    }
                    processDirectExit();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Uploads a record's image params in the background and collects every param into a string
     * map. Then, on the main thread, it sends the map to the submit* method chosen by reqType and
     * entryMode. prepareStepOneUpload passes entryMode 1, prepareDirectEntryUpload 3 and
     * prepareRepoFlowUpload 0.
     */
    private class UploadStepTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        private HashMap<String, String> params;
        private String reqType;
        private int entryMode;
        private String fileName;
        private List<RequestParam> items;
        private String ymsId;
        private String leadDate;
        /**
         * Holds the latest upload result; for the public bucket it is also the value stored in
         * params.
         */
        private String uploadedUrl;

        UploadStepTask(String reqType, int entryMode, String fileName, List<RequestParam> reqParams, String ymsID, String entryDate) {
            this.params = new HashMap<>();
            this.reqType = reqType;
            this.entryMode = entryMode;
            this.fileName = fileName;
            this.items = reqParams;
            this.ymsId = ymsID;
            this.leadDate = entryDate;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            try {
                // Keys take the form <imageUploadPath><leadDate>/<ymsId>/<reqType>/. An empty
                // leadDate or ymsId leaves an empty segment between slashes.
                String s3FilePathName = imageUploadPath + leadDate + "/" + ymsId + "/" + reqType + "/";
                for (RequestParam model : items) {
                    String key = model.getKey();
                    String value = model.getValue();
                    int type = model.getType();
                    int bucket_type = model.getBucketType();
                    if (type == 2) { // ONLY IMAGE

                        File imageFile = new File(value);
                        String imgExt = value.substring(value.lastIndexOf(".") + 1);
                        if (imageFile.exists()) {

                            String imgName = imageFile.getName();
                            String imgE = imgName.substring(imgName.lastIndexOf("."));
                            // Example: the key "front" and the file "a.jpg" give
                            // "front-<timestamp>.jpg". The extension is cut at the last dot of the
                            // name, so a name without a dot throws and ends the loop.
                            String photo_name = key + "-" + AppUtils.getFileTimestamp() + imgE;
                            if (bucket_type == 1) { // 1->Public Bucket 2->Private Bucket
                                uploadedUrl = S3ImageUploader.uploadToPublicBucket(context, imageFile, s3FilePathName, photo_name);
                                // Public bucket: the URL returned by the uploader is sent.
                                params.put(key, uploadedUrl);
                            } else {
                                uploadedUrl = S3ImageUploader.uploadToPrivateBucket(context, imageFile, s3FilePathName, photo_name);
                                // Private bucket: the object key (path plus name) is sent instead
                                // of a URL.
                                params.put(key, s3FilePathName + photo_name);
                            }


                        } else {
                            // A missing local file is sent as "NA", and the record still goes on.
                            params.put(key, "NA");
                        }
                    } else {
                        // Empty text values become "NA" as well.
                        params.put(key, value.length() <= 0 ? "NA" : value);

                    }
                }
            } catch (Exception ex) {
                // Any exception ends the loop; the params gathered so far are still returned and
                // submitted.
                ex.printStackTrace();
            }
            return params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            try {
                // The switch decides the endpoint. "ra" with entryMode 3, and "ve" with any mode
                // other than 1, go to submitDirectEntryData together with the file name.
                switch (reqType) {
                    case "ra":
                        if (entryMode == 3) {
                            submitDirectEntryData(result, fileName);
                        } else {
                            submitRepoData(result);
                        }
                        break;
                    case "vd":
                        submitOutwardData(result);
                        break;
                    case "ve":
                        if (entryMode == 1) {
                            submitInwardData(result);
                        } else {
                            submitDirectEntryData(result, fileName);
                        }
                        break;
                    case "repokitsubmit":
                        submitRepokit(result, reqType, fileName);
                        break;
                    case "postpolice":
                        submitPoliceIntimation(result, reqType, fileName);
                        break;
                    case "prepolice":
                        submitPoliceIntimation(result, reqType, fileName);
                        break;
                    case "tracevehicle":
                        submitVehicleTrace(result, reqType, fileName);
                        break;

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Second stage of a record. It uploads the images listed under "images" in the step-two JSON,
     * each with key_param, img_url, bucket_type and required, and replaces img_url with the
     * uploaded location or "NA". It then posts the locations to the matching *Images method. A
     * record whose required images all resolved goes on; otherwise its step-two file is deleted.
     */
    private class ImageUploadTask extends AsyncTask<Void, Void, JSONArray> {
        private String ymsId, offlineStep, uploadedUrl, leadDate, fileName, filesDir;
        private JSONArray images;
        private JSONObject data;
        private int entryMode;
        private HashMap<String, String> params;

        /**
         * Direct-entry form, entryMode 3 from submitDirectEntryData: ymsId and leadDate come from
         * the server response, and fileName names the StepTwo/Direct file.
         */
        ImageUploadTask(JSONObject reqParams, int entryMode, String ymsID, String entryDate, String fileFolderName) {
            try {
                this.data = reqParams;
                this.entryMode = entryMode;
                this.ymsId = ymsID;
                this.leadDate = entryDate;
                this.fileName = fileFolderName;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Queue form, entryMode 0: ymsid and leadDate are read from the record, offlineStep picks
         * the submit method, and filesDir is the folder the record was found in.
         */
        ImageUploadTask(JSONObject reqParams, String offlineStep, String filesDir) {
            try {
                this.data = reqParams;
                this.filesDir = filesDir;
                this.offlineStep = offlineStep;
                this.entryMode = 0;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            // Without network, images stays null and onPostExecute returns early, leaving the
            // files for a later run.
            if (NetworkUtils.isNetworkAvailable(context)) {
                try {
                    this.images = data.getJSONArray("images");
                    if (entryMode == 0) {
                        ymsId = data.getString("ymsid");
                        leadDate = data.getString("leadDate");
                    } else {
                        // Any non-zero entry mode uploads under the direct chain's folder.
                        offlineStep = directReqType;
                    }
                    // Same key layout as UploadStepTask:
                    // <imageUploadPath><leadDate>/<ymsId>/<offlineStep>/.
                    String s3FilePathName = imageUploadPath + leadDate + "/" + ymsId + "/" + offlineStep + "/";
                    AppUtils.getFileTimestamp();

                    for (int i = 0; i < this.images.length(); ++i) {
                        try {
                            JSONObject object = this.images.getJSONObject(i);
                            String key = object.getString("key_param");
                            String value = object.getString("img_url");
                            int bucket_type = object.getInt("bucket_type");

                            File imageFile = new File(value);

                            if (imageFile.exists()) {
                                String imgName = imageFile.getName();
                                String imgE = imgName.substring(imgName.lastIndexOf("."));
                                String photo_name = key + "-" + AppUtils.getFileTimestamp() + imgE;
                                if (bucket_type == 1) { // 1->Public Bucket 2->Private Bucket
                                    uploadedUrl = S3ImageUploader.uploadToPublicBucket(context, imageFile, s3FilePathName, photo_name);
                                    object.put("img_url", uploadedUrl);
                                } else {
                                    uploadedUrl = S3ImageUploader.uploadToPrivateBucket(context, imageFile, s3FilePathName, photo_name);
                                    object.put("img_url", s3FilePathName + photo_name);
                                }


                            } else {
                                object.put("img_url", "NA");
                            }
                            // Written back so that onPostExecute sees the new img_url together
                            // with the entry's other keys.
                            this.images.put(i, object);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // The replacement holds only img_url, so fillParams later fails on its
                            // missing "required" key, and the whole record takes the delete path.
                            JSONObject newObj = new JSONObject();
                            try {
                                newObj.put("img_url", "NA");
                                this.images.put(i, newObj);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

            return this.images;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);
            // null means there was no network or no "images" array; nothing is deleted.
            if (jsonArray == null) {
                return;
            }
            try {
                params = new HashMap<>();
                if (fillParams(jsonArray)) {
                    // The step-two record needs a "userid". Without it JSONException ends the
                    // method after params were filled, and nothing is sent.
                    params.put("userid", data.getString("userid"));
                    // Queue records send their own ymsid; direct-entry records send the id the
                    // server returned.
                    params.put("ymsid", entryMode == 0 ? data.getString("ymsid") : ymsId);
                    params.put("device_type", "0");
                    if (entryMode == 0) {
                        // offlineStep is the type given by the step-two scan or by a submit*Data
                        // callback: "ra", "vd" or "ve".
                        switch (offlineStep) {
                            case "ra":
                                submitRepoImages(params);
                                break;
                            case "vd":
                                submitOutwardImages(params);
                                break;
                            case "ve":
                                submitInwardImages(params);
                                break;
                        }

                    } else {
                        // Direct-entry images go to submitDirectEntryImages with the
                        // StepTwo/Direct file name, so it can delete that file afterwards.
                        submitDirectEntryImages(params, fileName);
                    }

                } else {
                    // A required image was "NA" or an entry was malformed, so the record is
                    // dropped.
                    params.clear();
                    File file;
                    if (entryMode == 0) {
                        // Queue records are deleted from filesDir by ymsid. No scan follows, so
                        // the queue resumes on the next job run.
                        file = new File(filesDir, data.getString("ymsid") + ".json");
                        if (file.exists()) {
                            file.delete();
                        }
                    } else {
                        // Direct records are deleted by file name from the folder of the current
                        // directReqType, and then the direct chain continues.
                        file = new File(offlineRoot + "/YMS/Offline/StepTwo/Direct/" + directReqType, fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        processDirectEntry();
                    }

                    if (isAdvancedYms) {
                        if (offlineStep.equalsIgnoreCase("ra")) {
                            postPoliceDir = offlineRoot + "/YMS/Offline/PostPolice";
                            deleteJsonFile(postPoliceDir, fileName);
                        }
                    }

                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        /**
         * Copies key_param to img_url for every entry. It returns true only if the array is
         * non-empty, every entry parses and no required entry is left at "NA". Example: [{required
         * 0, "NA"}, {required 1, url}] gives true with both keys, the optional one sent as "NA".
         * [{required 1, "NA"}, …] gives false at the first entry, and an empty array gives false.
         */
        private boolean fillParams(JSONArray imagesArray) {
            boolean status = false;
            for (int i = 0; i < imagesArray.length(); ++i) {
                try {
                    JSONObject object = imagesArray.getJSONObject(i);
                    if (object.getInt("required") == 1) {
                        if (object.getString("img_url").equalsIgnoreCase("NA")) {
                            status = false;
                            break;
                        } else {
                            params.put(object.getString("key_param"), object.getString("img_url"));
                        }
                    } else {
                        params.put(object.getString("key_param"), object.getString("img_url"));
                    }
                    status = true;
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    status = false;
                    break;
                }
            }
            return status;
        }
    }

    /**
     * Removes <filesDir>/<ymsId>.json if it exists; a missing file is ignored.
     */
    private void deleteJsonFile(String filesDir, String ymsId) {
        File file = new File(filesDir, ymsId + ".json");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Removes a record's inward image file from both StepTwo/ve and Pending/ve, since the record
     * may sit in either folder.
     */
    private void deleteInwardFiles(String ymsId) {
        try {
            String path = offlineRoot + "/YMS/Offline/StepTwo/ve/";
            File file = new File(path, ymsId + ".json");
            if (file.exists()) {
                file.delete();
            }

            String path2 = offlineRoot + "/YMS/Offline/Pending/ve/";
            File file2 = new File(path2, ymsId + ".json");
            if (file2.exists()) {
                file2.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Outward version: removes <ymsId>.json from StepTwo/vd and Pending/vd.
     */
    private void deleteOutwardFiles(String ymsId) {

        String path = offlineRoot + "/YMS/Offline/StepTwo/vd/";
        File file = new File(path, ymsId + ".json");
        if (file.exists()) {
            file.delete();
        }

        String path2 = offlineRoot + "/YMS/Offline/Pending/vd/";
        File file2 = new File(path2, ymsId + ".json");
        if (file2.exists()) {
            file2.delete();
        }


    }

    /**
     * Repo version: removes <ymsId>.json from StepTwo/ra and Pending/ra.
     */
    private void deleteRepoFiles(String ymsId) {

        String path = offlineRoot + "/YMS/Offline/StepTwo/ra/";
        File file = new File(path, ymsId + ".json");
        if (file.exists()) {
            file.delete();
        }

        String path2 = offlineRoot + "/YMS/Offline/Pending/ra/";
        File file2 = new File(path2, ymsId + ".json");
        if (file2.exists()) {
            file2.delete();
        }


    }

    /**
     * Deletes one file from the simple-flow folder named by the request type; an unknown type such
     * as "sr" falls back to the repo folder. For the five scanned types, the folder field is set
     * by the matching process* scan that found the record.
     */
    private void deleteSimpleFile(String fileName, String folder) {
        try {
            Log.e("offline", "Del File " + fileName);
            Log.e("offline", "Del req " + folder);
            File file;
            switch (folder) {
                case "ra":
                    file = new File(simpleRepoDir, fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    break;
                case "ve":
                    file = new File(simpleInwardDir, fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    break;
                case "ap":
                    file = new File(anyParkRequestDir, fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    break;
                case "vd":
                    file = new File(simpleOutwardDir, fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    break;
                case "apc":
                    file = new File(anyParkConfirmDir, fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    break;
                default:
                    file = new File(simpleRepoDir, fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    break;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every recognised response removes the StepTwo/Direct/<directReqType> file and continues the
     * direct-entry chain. onError leaves the file for the next run.
     */
    private void submitDirectEntryImages(HashMap<String, String> reqParams, String fileName) {
        // entryMode "0" and clientId are added to the map built by ImageUploadTask before posting.
        reqParams.put("entryMode", "0");
        reqParams.put("clientId", String.valueOf(clientRole));
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {

                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        try {
                            String status = jsonObject.has("response_status") ? jsonObject.getString("response_status") : "";

                            if (status.equalsIgnoreCase("TRUE")) {
                                deleteDirectEntryStepTwo(fileName);

                            } else {
                                if (status.equalsIgnoreCase("FALSE")) {
                                    deleteDirectEntryStepTwo(fileName);
                                } else {
                                    if (jsonObject.has("yms_status")) {
                                        deleteDirectEntryStepTwo(fileName);

                                    }

                                }
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                }, reqParams, "ra".equals(directReqType) ? "post/v1/repoimage" : "post/v1/vehientryimage", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Last step of a direct record: removes its StepTwo/Direct file and scans StepOne/Direct for
     * the next record.
     */
    private void deleteDirectEntryStepTwo(String fileName) {
        try {
            String path = offlineRoot + "/YMS/Offline/StepTwo/Direct/" + directReqType;
            File file = new File(path, fileName);
            if (file.exists()) {
                file.delete();

            }
            processDirectEntry();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Removes only the StepOne/Direct file; the caller decides what runs next.
     */
    private void deleteDirectEntryStepOne(String fileName) {
        try {
            String path = offlineRoot + "/YMS/Offline/StepOne/Direct/" + directReqType;
            File file = new File(path, fileName);
            if (file.exists()) {
                file.delete();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * On TRUE, the StepOne file is removed, and the StepTwo file with the same name supplies the
     * images. The lead date comes from "leadDatetime" through AppUtils.formatDateString, or is "NA" when
     * absent.
     */
    private void submitDirectEntryData(HashMap<String, String> reqParams, String fileName) {
        reqParams.put("clientId", String.valueOf(clientRole));
        new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String response_status = jsonObject.getString("yms_status");
                    if (response_status.equalsIgnoreCase("TRUE")) {

                        String ymsID = jsonObject.has("yms_id") ? jsonObject.getString("yms_id") : "";

                        String entryDate = jsonObject.has("leadDatetime") ? jsonObject.getString("leadDatetime") : "NA";
                        // The formatted date becomes the leadDate segment of the image keys in
                        // ImageUploadTask.
                        entryDate = AppUtils.formatDateString(entryDate);

                        // Deleted first. If the image step fails later, the next scan no longer
                        // finds this record's data in StepOne/Direct.
                        deleteDirectEntryStepOne(fileName);

                        directEntryStepTwoDir = offlineRoot + "/YMS/Offline/StepTwo/Direct/" + directReqType;
                        File dir = new File(directEntryStepTwoDir);
                        if (dir.isDirectory()) {
                            String jsonData = AppUtils.readDecryptedFile(directEntryStepTwoDir, fileName);
                            if (jsonData.length() > 0) {

                                JSONObject object = new JSONObject(jsonData);
                                new ImageUploadTask(object, 3, ymsID, entryDate, fileName).execute();

                            } else {
                                processDirectEntry();

                            }

                        }
                    } else {
                        // A status other than TRUE keeps the StepOne file, so processDirectEntry
                        // picks the same record again.
                        processDirectEntry();

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    processDirectEntry();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    processDirectEntry();
                }
            }

            @Override
            public void onError(String error) {
                processDirectEntry();

            }
        }, reqParams, "ra".equals(directReqType) ? "post/v1/repodata" : "post/v1/directEntryData", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();

    }

    /**
     * Direct-entry counterpart of prepareStepOneUpload, with entryMode 3. It does not read ymsid
     * from the record; it copies currentYmsId as an earlier prepare* call left it, and
     * UploadStepTask uses that value in its bucket keys. There is no ymsid check, and without
     * network the record waits for a later run.
     */
    private void prepareDirectEntryUpload(String reqType, int entryMode, String jsonData, String fileName) {
        try {
            currentLeadDate = "";
            paramList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonData);
            double lng = 0.00;
            double lat = 0.00;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                RequestParam param = currentParam = new RequestParam(object.getString("key"),
                        object.getString("value"), object.getInt("type"), object.getInt("bucket_type"));
                paramList.add(param);
                if (object.getString("key").equalsIgnoreCase("Logitude")) {
                    lng = Double.parseDouble(object.getString("value"));
                }
                if (object.getString("key").equalsIgnoreCase("Latitude")) {
                    lat = Double.parseDouble(object.getString("value"));
                }
                if (object.getString("key").equalsIgnoreCase("leadDate")) {
                    currentLeadDate = object.getString("value");
                }
            }

            final List<RequestParam> entryParams = paramList;
            final String entryYmsId = currentYmsId;
            final String entryLeadDate = currentLeadDate;
            if (NetworkUtils.isNetworkAvailable(context)) {

                new ReverseGeocodeTask(context, false, new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(String addressString) {
                        currentParam = new RequestParam("Address", addressString, 1, 0);
                        entryParams.add(currentParam);

                        try {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                new UploadStepTask(reqType, entryMode, fileName, entryParams, entryYmsId, entryLeadDate).execute();
                            }

                        } catch (ArrayIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, lat, lng).execute(new Void[0]);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Only StepOne/Direct/<directReqType> is scanned; when it is empty there is no next step.
     */
    private void processDirectEntry() {
        directEntryStepOneDir = offlineRoot + "/YMS/Offline/StepOne/Direct/" + directReqType;
        File file = new File(directEntryStepOneDir);
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                String jsonData = AppUtils.readDecryptedFile(directEntryStepOneDir, fileName);
                if (jsonData.length() > 0) {
                    // entryMode 3 sends the result to submitDirectEntryData for both "ra" and
                    // "ve".
                    prepareDirectEntryUpload(directReqType, 3, jsonData, fileName);
                } else {
                    Log.e("Offline", "StepOne Direct " + directReqType + " file not readable");
                }
            }
        }

    }

    /**
     * Called when a direct exit is done. It removes the record's DirectExit file and continues
     * with the outward files of the same name: the StepOne/vd record goes through
     * submitOutwardFromDirectExit, otherwise the StepTwo/vd image record goes to ImageUploadTask,
     * otherwise the direct-exit scan repeats. If StepTwo/vd is not a folder, the chain stops.
     */
    private void continueAfterDirectExit(String filesDir, String fileName) {
        try {
            File fileD = new File(filesDir, fileName);
            if (fileD.exists()) {
                fileD.delete();

            }
            outwardStepOneDir = offlineRoot + "/YMS/Offline/StepOne/vd/";
            File direcName = new File(outwardStepOneDir);
            if (direcName.isDirectory()) {
                // Tests for any .json file rather than for this name. An empty read of this name
                // then falls through to the StepTwo/vd lookup.
                if (direcName.list(jsonFilter).length > 0) {
                    String jsonData = AppUtils.readDecryptedFile(outwardStepOneDir, fileName);
                    if (jsonData.length() > 0) {
                        submitOutwardFromDirectExit(jsonData, fileName);
                    } else {
                        outwardStepTwoDir = offlineRoot + "/YMS/Offline/StepTwo/vd/";
                        File dir = new File(outwardStepTwoDir);
                        if (dir.isDirectory()) {
                            String jsonString = AppUtils.readDecryptedFile(outwardStepTwoDir, fileName);
                            if (jsonString.length() > 0) {
                                JSONObject images = new JSONObject(jsonString);
                                new ImageUploadTask(images, "vd", outwardStepTwoDir).execute();
                            } else {
                                processDirectExit();
                            }
                        }
                    }

                } else {
                    outwardStepTwoDir = offlineRoot + "/YMS/Offline/StepTwo/vd/";
                    File dir = new File(outwardStepTwoDir);
                    if (dir.isDirectory()) {
                        String jsonString = AppUtils.readDecryptedFile(outwardStepTwoDir, fileName);
                        if (jsonString.length() > 0) {
                            JSONObject images = new JSONObject(jsonString);
                            new ImageUploadTask(images, "vd", outwardStepTwoDir).execute();
                        } else {
                            processDirectExit();
                        }
                    }

                }
            } else {
                outwardStepTwoDir = offlineRoot + "/YMS/Offline/StepTwo/vd/";
                File dir = new File(outwardStepTwoDir);
                if (dir.isDirectory()) {
                    String jsonString = AppUtils.readDecryptedFile(outwardStepTwoDir, fileName);
                    if (jsonString.length() > 0) {
                        JSONObject images = new JSONObject(jsonString);
                        new ImageUploadTask(images, "vd", outwardStepTwoDir).execute();
                    } else {
                        processDirectExit();
                    }
                }

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Head of the outward chain. DirectExit/vd records go through prepareDirectExitUpload, and
     * when none can be read the scan moves on to StepOne/vd.
     */
    private void processDirectExit() {

        directExitDir = offlineRoot + "/YMS/Offline/DirectExit/vd/";
        File file = new File(directExitDir);
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                String jsonData = AppUtils.readDecryptedFile(directExitDir, fileName);
                if (jsonData.length() > 0) {
                    prepareDirectExitUpload(jsonData, fileName);
                } else {
                    processOutwardStepOne();
                }
            } else {
                processOutwardStepOne();
            }
        } else {
            processOutwardStepOne();
        }

    }

    /**
     * The same upload loop as UploadStepTask, with the key folder fixed to "vd". The resulting map
     * goes to submitDirectExit at vehicledirectexitdetails.
     */
    private class DirectExitUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        private HashMap<String, String> params;
        private List<RequestParam> items;
        private String ymsId;
        private String leadDate;
        private String uploadedUrl;

        DirectExitUploadTask(List<RequestParam> reqParams, String ymsID, String entryDate) {
            this.params = new HashMap<>();
            this.items = reqParams;
            this.ymsId = ymsID;
            this.leadDate = entryDate;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            try {

                String s3FilePathName = imageUploadPath + leadDate + "/" + ymsId + "/vd/";
                AppUtils.getFileTimestamp();

                for (RequestParam model : items) {
                    String key = model.getKey();
                    String value = model.getValue();
                    int type = model.getType();
                    int bucket_type = model.getBucketType();

                    if (type == 2) { // ONLY IMAGE

                        File imageFile = new File(value);
                        String imgExt = value.substring(value.lastIndexOf(".") + 1);
                        if (imageFile.exists()) {
                            String imgName = imageFile.getName();
                            String imgE = imgName.substring(imgName.lastIndexOf("."));
                            String photo_name = key + "-" + AppUtils.getFileTimestamp() + imgE;
                            if (bucket_type == 1) { // 1->Public Bucket 2->Private Bucket
                                uploadedUrl = S3ImageUploader.uploadToPublicBucket(context, imageFile, s3FilePathName, photo_name);
                                params.put(key, uploadedUrl);
                            } else {
                                uploadedUrl = S3ImageUploader.uploadToPrivateBucket(context, imageFile, s3FilePathName, photo_name);
                                params.put(key, s3FilePathName + photo_name);
                            }


                        } else {
                            params.put(key, "NA");
                        }
                    } else {
                        params.put(key, value.length() <= 0 ? "NA" : value);

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            String url = "post/v1/vehicledirectexitdetails";
            submitDirectExit(url, result);
        }

    }

    /**
     * Upload step of the simple flows. Types 12, 14 and 7 are files uploaded to a bucket; every
     * other param is copied as it is, so empty values stay empty instead of becoming "NA".
     * onPostExecute passes this task's params map to submitSimpleEntry.
     */
    private class PhotoUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        private String uploadedUrl;
        private HashMap<String, String> params = new HashMap<>();
        private JSONObject photos = new JSONObject();
        private List<RequestParam> items;
        private String ymsId;
        private String leadDate;
        private String reqType;

        PhotoUploadTask(List<RequestParam> reqParams, String ymsID, String entryDate, String reqType) {
            this.items = reqParams;
            this.ymsId = ymsID;
            this.leadDate = entryDate;
            this.reqType = reqType;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            try {
                String s3FilePathName = imageUploadPath + leadDate + "/" + ymsId + "/" + reqType + "/";
                AppUtils.getFileTimestamp();
                for (RequestParam model : items) {
                    String key = model.getKey();
                    String value = model.getValue();
                    int type = model.getType();
                    int bucket_type = model.getBucketType();
                    // types 12, 14 and 7 carry files; type 7 goes into the "photos" object
                    if (type == 12 || type == 14 || type == 7) {
                        File imageFile = new File(value);
                        String imgExt = value.substring(value.lastIndexOf(".") + 1);
                        // A missing file becomes "NA", in params or in photos depending on the
                        // type.
                        if (!imageFile.exists()) {
                            if (type == 7) {
                                photos.put(key, "NA");
                                continue;
                            }
                            params.put(key, "NA");
                            continue;
                        }
                        String imgName = imageFile.getName();
                        String imgE = imgName.substring(imgName.lastIndexOf("."));
                        String photo_name = key + "-" + AppUtils.getFileTimestamp() + imgE;
                        // The public bucket stores the returned URL; the private bucket stores the
                        // key built from path and name, in params or in photos alike.
                        if (bucket_type == 1) { // 1->Public Bucket 2->Private Bucket
                            String url = S3ImageUploader.uploadToPublicBucket(context, imageFile, s3FilePathName, photo_name);
                            uploadedUrl = url;
                            if (type == 7) {
                                photos.put(key, url);
                                continue;
                            }
                            params.put(key, url);
                            continue;
                        }
                        uploadedUrl = S3ImageUploader.uploadToPrivateBucket(context, imageFile, s3FilePathName, photo_name);
                        if (type == 7) {
                            photos.put(key, s3FilePathName + photo_name);
                            continue;
                        }
                        params.put(key, s3FilePathName + photo_name);
                    } else {
                        params.put(key, value);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Added after the try, so an exception still sends the photos gathered so far; a
            // record param keyed "photos" is overwritten.
            params.put("photos", photos.toString());
            return params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            // Uses the params field, which is the same map doInBackground returned.
            submitSimpleEntry(reqType, params, ymsId);
        }

    }

    /**
     * Uploads type-0 LPR images to the public bucket and stores the returned URL. A missing file
     * is stored as "NA". An upload that returns "NA" leaves the row unchanged, so a later pass or
     * the next run of the job tries it again. Status 1 is broadcast after each record.
     */
    private class StockUploadTask extends AsyncTask<Void, Void, Integer> {

        private List<LprRecord> lprRecords;
        private String imageUrl;
        private boolean synced;

        StockUploadTask(List<LprRecord> lprRecords) {
            this.lprRecords = lprRecords;
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            int result = 0;
            try {
                // Calendar.MONTH starts at 0, so adding 1 gives 1 for January; month index 2 is
                // written as "3", without a leading zero.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                String folderName = "YMS/YARD/STOCK/" + PrefHelper.getStringPref(AppConfig.getInstance(), "login_id") + "/" + year + "/" + month + "/";

                for (LprRecord record : lprRecords) {
                    int itemId = record.getId();
                    String imageNo = record.getRegNo();
                    String imageLocation = record.getImagePath();
                    // getSynced serves as the type. 0 means not yet uploaded; other values skip
                    // the upload but still trigger a progress broadcast.
                    int imageType = record.getSynced();


                    Log.e("regno", imageNo);
                    Log.e("path", imageLocation);
                    Log.e("type", imageType + "");

                    if (imageType == 0) {

                        File imageFile = new File(imageLocation);
                        String imgExt = imageLocation.substring(imageLocation.lastIndexOf(".") + 1);
                        if (imageFile.exists()) {
                            String imgName = imageFile.getName();
                            String imgE = imgName.substring(imgName.lastIndexOf("."));
                            String photoTitle = AppUtils.getFileTimestamp();
                            // Named <regNo>-<timestamp><ext>, so "AB12" with ".jpg" gives
                            // "AB12-<timestamp>.jpg".
                            String photo_name = imageNo + "-" + photoTitle + imgE;

                            imageUrl = S3ImageUploader.uploadToPublicBucket(context, imageFile, folderName, photo_name);
                            if (imageUrl.equalsIgnoreCase("NA"))
                                continue;
                            database.updateLprImageUrl(itemId, imageNo, imageUrl);
                        } else {
                            database.updateLprImageUrl(itemId, imageNo, "NA");
                        }
                        // Once any row is written in this pass, the flag stays true for the rest
                        // of the task.
                        synced = true;
                    }

                    final int pending = database.countLprItems();
                    final int synchd = database.countSyncedLprItems();

                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent in = new Intent("StockUploadProgressReceiver");
                            in.putExtra("status", 1);
                            in.putExtra("totalCount", pending);
                            in.putExtra("pendingCount", synchd);
                            sendBroadcast(in);
                        }
                    });
                }
                // Becomes 1 when the pass finishes; onPostExecute does not look at the result.
                result = 1;
            } catch (Exception e) {
                result = 0;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Repeats the check from handleMessage. Another pass runs only after this one synced a
            // row; once every row is synced the details are posted.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {

                    if (database.countLprItems() > 0 && database.isAllLprSynced()) {
                        if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "stockUploadStatus"))
                            return;

                        final List<LprRecord> pendingItems = database.getAllLprItems();
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadStockDetails(pendingItems);
                            }
                        });
                    } else if (synced) {
                        // Keep these variables as final to avoid changing after inner classes have been used
                        final List<LprRecord> pendingItems = database.getAllLprItems();
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                new StockUploadTask(pendingItems).execute();
                            }
                        });
                    }

                }
            });


        }

    }

    /**
     * Case-sensitive match of the prefix and "_" at the start of the file name.
     */
    private class PrefixFilenameFilter implements FilenameFilter {
        private String prefix;

        PrefixFilenameFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith(this.prefix + "_");
        }
    }

    /**
     * Deletes captured images and videos whose names start with the id and "_" and returns how many
     * were removed, so id "12" leaves files starting with "123_".
     */
    private int deleteMediaFiles(String photoName) {
        PrefixFilenameFilter prefFilter = new PrefixFilenameFilter(photoName);
        // API 30 and later use the app-specific external Documents folder, and older versions use
        // the root of external storage. Images are looked for in a folder named by
        // R.string.app_name, videos in "video".
        File file = Build.VERSION.SDK_INT >= 30 ? new ContextWrapper(getApplicationContext()).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory();
        File folder = new File(file.getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        File video_folder = new File(file.getAbsolutePath() + "/" + "video");
        int deleted = 0;

        // listFiles returns null when the folder is missing or cannot be read, and that folder is
        // skipped.
        File[] files = folder.listFiles(prefFilter);
        if (files != null) {
            Log.e("BackgroundService", "file lenght: " + files.length);

            for (File auditImage : files) {
                boolean res = auditImage.delete();
                if (res) {
                    // Only successful deletes are counted.
                    ++deleted;
                    Log.e("BackgroundService", "file Deleted");
                } else {
                    Log.e("BackgroundService", "file not Deleted");
                }
            }
        }

        File[] videoFiles = video_folder.listFiles(prefFilter);
        if (videoFiles != null) {
            Log.e("BackgroundService", "file lenght: " + videoFiles.length);

            for (File video : videoFiles) {
                boolean res = video.delete();
                if (res) {
                    ++deleted;
                    Log.e("BackgroundService", "file Deleted");
                } else {
                    Log.e("BackgroundService", "file not Deleted");
                }
            }
        }

        Log.e("BackgroundService", "deleted file count: " + deleted);
        return deleted;
    }

    /**
     * Parser for the advanced repo folders TraceVehicle, PrePolice, PostPolice and
     * RepokitSubmission. It reads the id from "yms_id", "longitude"/"latitude" in any case, and
     * leadDate, adds the address as "address" and runs UploadStepTask with entryMode 0, whose
     * reqType selects submitVehicleTrace, submitPoliceIntimation or submitRepokit. A record
     * without a usable id is removed along with its records in every later folder of the chain,
     * and the chain restarts at TraceVehicle.
     */
    private void prepareRepoFlowUpload(String reqType, String jsonData, String fileName) {
        try {
            currentYmsId = "";
            currentLeadDate = "";
            paramList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonData);
            double lng = 0.00;
            double lat = 0.00;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                RequestParam param = currentParam = new RequestParam(object.getString("key"),
                        object.getString("value"), object.getInt("type"), object.getInt("bucket_type"));
                paramList.add(param);
                String key = object.getString("key");
                if (key.equalsIgnoreCase("yms_id")) {
                    currentYmsId = object.getString("value");
                }
                if (object.getString("key").equalsIgnoreCase("longitude")) {
                    lng = Double.parseDouble(object.getString("value"));
                }
                if (object.getString("key").equalsIgnoreCase("latitude")) {
                    lat = Double.parseDouble(object.getString("value"));
                }
                if (object.getString("key").equalsIgnoreCase("leadDate")) {
                    currentLeadDate = object.getString("value");
                }
            }
            final List<RequestParam> flowParams = paramList;
            final String flowYmsId = currentYmsId;
            final String flowLeadDate = currentLeadDate;
            if (currentYmsId.length() > 0 && !currentYmsId.equalsIgnoreCase("NA") && !currentYmsId.equalsIgnoreCase("null")) {
                if (NetworkUtils.isNetworkAvailable(context)) {

                    new ReverseGeocodeTask(context, false, new ReverseGeocodeTask.AddressCallback() {
                        @Override
                        public void onAddress(String addressString) {
                            currentParam = new RequestParam("address", addressString, 1, 0);
                            flowParams.add(currentParam);
                            try {
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    new UploadStepTask(reqType, 0, fileName, flowParams, flowYmsId, flowLeadDate).execute();
                                }

                            } catch (ArrayIndexOutOfBoundsException ex) {
                                ex.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, lat, lng).execute(new Void[0]);

                }
            } else {
                String value;
                switch (reqType) {
                    case "tracevehicle":
                        // Files of one record share a base name across all folders. A bad
                        // TraceVehicle record "R17" removes R17.json from TraceVehicle, PrePolice,
                        // StepOne/ra, StepTwo/ra, Pending/ra, PostPolice and RepokitSubmission.
                        value = fileName.substring(0, fileName.lastIndexOf('.'));
                        if (value.length() > 0) {
                            deleteJsonFile(traceVehicleDir, value);
                            prePoliceDir = offlineRoot + "/YMS/Offline/PrePolice";
                            deleteJsonFile(prePoliceDir, value);
                            repoStepOneDir = offlineRoot + "/YMS/Offline/StepOne/ra/";
                            deleteJsonFile(repoStepOneDir, value);
                            deleteRepoFiles(value);
                            postPoliceDir = offlineRoot + "/YMS/Offline/PostPolice";
                            deleteJsonFile(postPoliceDir, value);
                            repokitDir = offlineRoot + "/YMS/Offline/RepokitSubmission";
                            deleteJsonFile(repokitDir, value);
                        }
                        break;
                    case "prepolice":
                        // Each later case removes the same name from its own folder onward;
                        // repokitsubmit removes only its own file.
                        value = fileName.substring(0, fileName.lastIndexOf('.'));
                        if (value.length() > 0) {
                            deleteJsonFile(prePoliceDir, value);
                            repoStepOneDir = offlineRoot + "/YMS/Offline/StepOne/ra/";
                            deleteJsonFile(repoStepOneDir, value);
                            deleteRepoFiles(value);
                            postPoliceDir = offlineRoot + "/YMS/Offline/PostPolice";
                            deleteJsonFile(postPoliceDir, value);
                            repokitDir = offlineRoot + "/YMS/Offline/RepokitSubmission";
                            deleteJsonFile(repokitDir, value);
                        }
                        break;
                    case "postpolice":
                        value = fileName.substring(0, fileName.lastIndexOf('.'));
                        if (value.length() > 0) {
                            deleteJsonFile(postPoliceDir, value);
                            repokitDir = offlineRoot + "/YMS/Offline/RepokitSubmission";
                            deleteJsonFile(repokitDir, value);

                        }
                        break;
                    case "repokitsubmit":
                        value = fileName.substring(0, fileName.lastIndexOf('.'));
                        if (value.length() > 0) {
                            deleteJsonFile(repokitDir, value);
                        }
                        break;
                }
                // Runs after every case, without a network check; processTraceVehicle finds the
                // next record.
                processTraceVehicle();

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Posts a TraceVehicle record to vehicleTrace. TRUE deletes it and at once uploads the
     * PrePolice record with the same file name, or restarts when there is none. FALSE deletes the
     * record from every folder of the chain and restarts. Any other status stops the chain. Parse
     * errors and onError restart at TraceVehicle, which sends the same record again while it is
     * still there.
     */
    private void submitVehicleTrace(HashMap<String, String> reqParams, String reqType, String fileName) {
        reqParams.put("clientId", String.valueOf(clientRole));
        new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String response_status = jsonObject.has("response_status") ? jsonObject.getString("response_status") : "";
                    // Base name such as "R17" from "R17.json", used for every delete below.
                    String key = fileName.substring(0, fileName.lastIndexOf('.'));
                    if (response_status.equalsIgnoreCase("TRUE")) {
                        deleteJsonFile(traceVehicleDir, key);
                        prePoliceDir = offlineRoot + "/YMS/Offline/PrePolice";
                        String jsonData = AppUtils.readDecryptedFile(prePoliceDir, fileName);
                        if (jsonData.length() > 0) {
                            prepareRepoFlowUpload("prepolice", jsonData, fileName);
                        } else {
                            processTraceVehicle();
                        }
                    } else {
                        if (response_status.equalsIgnoreCase("FALSE")) {
                            if (key.length() > 0) {
                                deleteJsonFile(traceVehicleDir, key);
                                prePoliceDir = offlineRoot + "/YMS/Offline/PrePolice";
                                deleteJsonFile(prePoliceDir, key);
                                repoStepOneDir = offlineRoot + "/YMS/Offline/StepOne/ra/";
                                deleteJsonFile(repoStepOneDir, key);
                                deleteRepoFiles(key);
                                postPoliceDir = offlineRoot + "/YMS/Offline/PostPolice";
                                deleteJsonFile(postPoliceDir, key);
                                repokitDir = offlineRoot + "/YMS/Offline/RepokitSubmission";
                                deleteJsonFile(repokitDir, key);
                            }
                            processTraceVehicle();

                        }

                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    processTraceVehicle();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    processTraceVehicle();
                }
            }

            @Override
            public void onError(String error) {
                processTraceVehicle();
            }
        }, reqParams, "post/v1/vehicleTrace", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();


    }

    /**
     * Posts a PrePolice or PostPolice record to policeintimation; reqType tells which. TRUE
     * deletes the record and goes straight on: PrePolice to the StepOne/ra record of the same name
     * through prepareStepOneUpload, PostPolice to the RepokitSubmission record through
     * prepareRepoFlowUpload. FALSE for PrePolice deletes the record from all later folders, and
     * for PostPolice only from PostPolice and RepokitSubmission. Errors restart at TraceVehicle.
     */
    private void submitPoliceIntimation(HashMap<String, String> reqParams, String reqType, String fileName) {
        reqParams.put("clientId", String.valueOf(clientRole));
        new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String response_status = jsonObject.has("response_status") ? jsonObject.getString("response_status") : "";

                    String key = fileName.substring(0, fileName.lastIndexOf('.'));
                    if (response_status.equalsIgnoreCase("TRUE")) {
                        if (reqType.equalsIgnoreCase("prepolice")) {
                            // prePoliceDir was set by processPrePolice or submitVehicleTrace
                            // before this record was sent.
                            deleteJsonFile(prePoliceDir, key);
                            repoStepOneDir = offlineRoot + "/YMS/Offline/StepOne/ra/";
                            String jsonData = AppUtils.readDecryptedFile(repoStepOneDir, fileName);
                            if (jsonData.length() > 0) {
                                prepareStepOneUpload("ra", 1, jsonData, fileName);
                            } else {
                                processTraceVehicle();
                            }
                        } else {
                            if (reqType.equalsIgnoreCase("postpolice")) {
                                deleteJsonFile(postPoliceDir, key);
                                repokitDir = offlineRoot + "/YMS/Offline/RepokitSubmission";
                                String jsonData = AppUtils.readDecryptedFile(repokitDir, fileName);
                                if (jsonData.length() > 0) {
                                    prepareRepoFlowUpload("repokitsubmit", jsonData, fileName);
                                } else {
                                    processTraceVehicle();
                                }
                            }
                        }
                    } else {
                        if (response_status.equalsIgnoreCase("FALSE")) {
                            if (reqType.equalsIgnoreCase("prepolice")) {
                                if (key.length() > 0) {
                                    deleteJsonFile(prePoliceDir, key);
                                    repoStepOneDir = offlineRoot + "/YMS/Offline/StepOne/ra/";
                                    deleteJsonFile(repoStepOneDir, key);
                                    deleteRepoFiles(key);
                                    postPoliceDir = offlineRoot + "/YMS/Offline/PostPolice";
                                    deleteJsonFile(postPoliceDir, key);
                                    repokitDir = offlineRoot + "/YMS/Offline/RepokitSubmission";
                                    deleteJsonFile(repokitDir, key);
                                }
                                processTraceVehicle();

                            } else {
                                if (reqType.equalsIgnoreCase("postpolice")) {
                                    deleteJsonFile(postPoliceDir, key);
                                    repokitDir = offlineRoot + "/YMS/Offline/RepokitSubmission";
                                    deleteJsonFile(repokitDir, key);
                                    processTraceVehicle();
                                }


                            }
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    processTraceVehicle();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    processTraceVehicle();
                }
            }

            @Override
            public void onError(String error) {
                processTraceVehicle();
            }
        }, reqParams, "post/v1/policeintimation", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();

    }

    /**
     * Posts the last advanced repo record to repokitSubmission. TRUE and FALSE both delete it and
     * restart at TraceVehicle, and other statuses stop the chain. Parse errors and onError restart
     * with the file still in place.
     */
    private void submitRepokit(HashMap<String, String> reqParams, String reqType, String fileName) {
        reqParams.put("clientId", String.valueOf(clientRole));
        new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String response_status = jsonObject.has("response_status") ? jsonObject.getString("response_status") : "";
                    String key = fileName.substring(0, fileName.lastIndexOf('.'));
                    if (response_status.equalsIgnoreCase("TRUE")) {
                        deleteJsonFile(repokitDir, key);
                        processTraceVehicle();
                    } else {
                        if (response_status.equalsIgnoreCase("FALSE")) {
                            deleteJsonFile(repokitDir, key);
                            processTraceVehicle();

                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    processTraceVehicle();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    processTraceVehicle();
                }
            }

            @Override
            public void onError(String error) {
                processTraceVehicle();
            }
        }, reqParams, "post/v1/repokitSubmission", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();

    }

    /**
     * Posts a simple-flow record to the endpoint for its type: "vd", "sr", "br" and "ro" share
     * outwardEntry, and an unknown type leaves the path empty. Any yms_status deletes <ymsid>.json
     * from the type's folder along with the record's media files, then shows a completed or failed
     * notification, and the five scanned types are scanned again. onError keeps the file and
     * rescans, which sends the same record again.
     */
    private void submitSimpleEntry(String reqType, HashMap<String, String> reqParams, String ymsID) {
        try {

            String url = "";
            switch (reqType) {
                case "ra":
                    url = "post/v1/repoEntry";
                    break;
                case "ve":
                    url = "post/v1/inwardEntry";
                    break;
                case "vd":
                    url = "post/v1/outwardEntry";
                    break;
                case "sr":
                    url = "post/v1/outwardEntry";
                    break;
                case "br":
                    url = "post/v1/outwardEntry";
                    break;
                case "ro":
                    url = "post/v1/outwardEntry";
                    break;
                case "ap":
                    url = "post/v1/anywhereParkReq";
                    break;
                case "apc":
                    url = "post/v1/anywhereParkConform";
                    break;
            }
            reqParams.put("clientId", String.valueOf(clientRole));
            new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        String statusStr = response.has("yms_status") ? response.getString("yms_status") : "";

                        if (statusStr.equalsIgnoreCase("TRUE")) {

                            // Relies on the stored file being named <ymsid>.json, whereas
                            // prepareSimpleUpload deletes by the actual file name.
                            deleteSimpleFile(ymsID + ".json", reqType);

                            deleteMediaFiles(ymsID);

                            showStatusNotification(reqType, 121, ymsID, "");

                        } else {
                            deleteSimpleFile(ymsID + ".json", reqType);

                            deleteMediaFiles(ymsID);


                            String failureMessage = response.optString("message");
                            // optString gives "" for a missing message, and the default text is
                            // used instead.
                            failureMessage = failureMessage.isEmpty() ? "Failed. Try Again." : failureMessage;
                            showStatusNotification(reqType, 112, ymsID, failureMessage);
                        }

                        // "sr", "br" and "ro" have no folder scan, so their chain ends here.
                        switch (reqType) {
                            case "ra":
                                processSimpleRepoStep();
                                break;
                            case "ve":
                                processSimpleInwardStep();
                                break;
                            case "ap":
                                processAnyParkRequestStep();
                                break;
                            case "apc":
                                processAnyParkConfirmStep();
                                break;
                            case "vd":
                                processSimpleOutwardStep();
                                break;
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    switch (reqType) {
                        case "ra":
                            processSimpleRepoStep();
                            break;
                        case "ve":
                            processSimpleInwardStep();
                            break;
                        case "ap":
                            processAnyParkRequestStep();
                            break;
                        case "apc":
                            processAnyParkConfirmStep();
                            break;
                        case "vd":
                            processSimpleOutwardStep();
                            break;
                    }
                }
            }, reqParams, url, "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a notification on channel "offline_sync". Its title comes from the request type and
     * its id equals which, so 111 (in progress), 112 (failed, with the message) and 121
     * (completed) each keep a single notice that the next one of the same kind replaces. An
     * unknown which uses id 0 and no status text. Tapping the notice opens HomeScreen over its
     * parent stack and dismisses it.
     */
    private void showStatusNotification(String type, int which, String ymsID, String message) {
        String title = "";
        switch (type) {
            case "ve":
                title = "Yard inward";
                break;
            case "vd":
                title = "Yard outward";
                break;
            case "ra":
                title = "Seizure";
                break;
            case "ap":
                title = "AnyPark request";
                break;
            case "apc":
                title = "AnyPark confirmation";
                break;
        }
        String body = "YmsID: " + ymsID;
        int notifyID = 0;
        switch (which) {
            case 111:
                notifyID = 111;
                body += " is in progress.";
                break;
            case 112:
                notifyID = 112;
                body += " is failed.\n" + message;
                break;
            case 121:
                notifyID = 121;
                body += " is completed.";
                break;

        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(BackgroundService.this, HomeScreen.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeScreen.class);
        stackBuilder.addNextIntent(intent);

        // Android 12 and later reject a PendingIntent without a mutability flag, so FLAG_IMMUTABLE
        // is added whenever AppUtils.isMarshmallowOrAbove() says so.
        int collapsedNotificationFlags = AppUtils.isMarshmallowOrAbove()
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, collapsedNotificationFlags);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so this call can run on
            // every notification.
            notificationManager.createNotificationChannel(new NotificationChannel("offline_sync", "Offline sync", NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(BackgroundService.this, "offline_sync")
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setSound(defaultSoundUri)
                .setDefaults(-1)
                .setVisibility(1)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Accent colour taken from R.color.colorPrimary.
        builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));

        notificationManager.notify(notifyID, builder.build());
    }

    private int getNotificationIcon() {
        return R.drawable.yms_logo;
    }

    /**
     * Scans the apc folder and sends its first readable .json record through prepareSimpleUpload.
     * An empty, missing or unreadable folder is only logged, and submitSimpleEntry rescans after
     * each answer.
     */
    private void processAnyParkConfirmStep() {
        anyParkConfirmDir = offlineRoot + "/YMS/Offline/apc/";
        File file = new File(anyParkConfirmDir);
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                String jsonData = AppUtils.readDecryptedFile(anyParkConfirmDir, fileName);
                if (jsonData.length() > 0) {
                    prepareSimpleUpload(jsonData, fileName, "apc");
                } else {
                    Log.e("Offline", "simpleAnyParkConfirmationStep file not readable");
                }
            } else {
                Log.e("Offline", "simpleAnyParkConfirmationStep files not available");

            }
        } else {
            Log.e("Offline", "simpleAnyParkConfirmationStep folder not available");

        }

    }

    /**
     * Same scan for the ap folder, sent with type "ap".
     */
    private void processAnyParkRequestStep() {
        anyParkRequestDir = offlineRoot + "/YMS/Offline/ap/";
        File file = new File(anyParkRequestDir);
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                String jsonData = AppUtils.readDecryptedFile(anyParkRequestDir, fileName);
                if (jsonData.length() > 0) {
                    prepareSimpleUpload(jsonData, fileName, "ap");
                } else {
                    Log.e("Offline", "simpleAnyParkRequestStep file not readable");
                }
            } else {
                Log.e("Offline", "simpleAnyParkRequestStep files not available");

            }
        } else {
            Log.e("Offline", "simpleAnyParkRequestStep folder not available");

        }

    }

    /**
     * Same scan for the simple inward folder "ve".
     */
    private void processSimpleInwardStep() {
        simpleInwardDir = offlineRoot + "/YMS/Offline/ve/";
        File file = new File(simpleInwardDir);
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                String jsonData = AppUtils.readDecryptedFile(simpleInwardDir, fileName);
                if (jsonData.length() > 0) {
                    prepareSimpleUpload(jsonData, fileName, "ve");
                } else {
                    Log.e("Offline", "simpleInwardStep file not readable");
                }
            } else {
                Log.e("Offline", "simpleInwardStep files not available");

            }
        } else {
            Log.e("Offline", "simpleInwardStep folder not available");

        }

    }

    /**
     * Same scan for the simple outward folder "vd"; it is the only queue drained for roles other
     * than "0" and "1" in the simple flows.
     */
    private void processSimpleOutwardStep() {
        simpleOutwardDir = offlineRoot + "/YMS/Offline/vd/";
        File file = new File(simpleOutwardDir);
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                String jsonData = AppUtils.readDecryptedFile(simpleOutwardDir, fileName);
                if (jsonData.length() > 0) {
                    prepareSimpleUpload(jsonData, fileName, "vd");
                } else {
                    Log.e("Offline", "simpleOutwardStep file not readable");
                }
            } else {
                Log.e("Offline", "simpleOutwardStep files not available");

            }
        } else {
            Log.e("Offline", "simpleOutwardStep folder not available");

        }

    }

    /**
     * Same scan for the simple repo folder "ra", drained only for role "0".
     */
    private void processSimpleRepoStep() {
        simpleRepoDir = offlineRoot + "/YMS/Offline/ra/";
        File file = new File(simpleRepoDir);
        if (file.isDirectory()) {
            if (file.list(jsonFilter).length > 0) {
                String fileName = file.list(jsonFilter)[0];
                String jsonData = AppUtils.readDecryptedFile(simpleRepoDir, fileName);
                if (jsonData.length() > 0) {
                    prepareSimpleUpload(jsonData, fileName, "ra");
                } else {
                    Log.e("Offline", "simpleRepoStep file not readable");
                }
            } else {
                Log.e("Offline", "simpleRepoStep files not available");

            }
        } else {
            Log.e("Offline", "simpleRepoStep folder not available");

        }

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.e("BackgroundService", "onStopJob");
        return true;
    }

}
