/*
 * Stores vehicle make, model and variant data delivered to a started service in the local database
 * without blocking the main thread. onCreate starts a background HandlerThread and binds
 * MmvHandler to its looper. Each onStartCommand carrying an "mmv" extra keeps the payload in
 * mmvData and posts an empty message, so the handler reads the data from that field rather than
 * from the message. The handler upserts every listed item, and on a run flagged by the
 * splash_screen preference it reopens HomeScreen and records the refresh. It then deletes the
 * listed removed items.
 */
package com.telvotia.app.yms.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;

import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

import app.audit.model.MmvlResponse;

public class InsertMMV extends Service {

    protected Looper serviceLooper;

    private MmvHandler handler;

    private MmvlResponse mmvData;

    private YmsDatabaseHelper uploader;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Background priority keeps the database writes from competing with the UI thread.
        HandlerThread thread = new HandlerThread("mmv", Process.THREAD_PRIORITY_BACKGROUND);

        thread.start();

        serviceLooper = thread.getLooper();

        handler = new MmvHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        uploader = new YmsDatabaseHelper(this);

        if (intent.hasExtra("mmv")) {
            mmvData = (MmvlResponse) intent.getExtras().getSerializable("mmv");

            Message message = handler.obtainMessage();

            handler.sendMessage(message);
        }

        // START_NOT_STICKY means the system does not recreate the service after killing its
        // process unless it is started again.
        return Service.START_NOT_STICKY;
    }

    // Writes the received vehicle data to the database on the background thread.
    private final class MmvHandler extends Handler {
        private MmvHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            synchronized (this) {
                for (MmvlResponse.MmvlItem mmvlItem : mmvData.getMmvlList()) {
                    uploader.upsertVehicleDetails(mmvlItem.getUniqueId(),
                            mmvlItem.getSubCategory(),
                            mmvlItem.getMake(),
                            mmvlItem.getModel(),
                            mmvlItem.getVariant());
                }

                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "splash_screen")) {
                    Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                    // NEW_TASK is required to start an activity from a service, and CLEAR_TASK
                    // drops the existing task so HomeScreen becomes its root.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("EXIT", true);
                    InsertMMV.this.startActivity(intent);
                    // stopSelf does not end this call: the preference updates and the deletions
                    // below still run afterwards.
                    InsertMMV.this.stopSelf();
                    if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "splash_screen")) {
                        PrefHelper.putStringPref(AppConfig.getInstance(), "mmv_refresh_date", AppUtils.getCurrentMonthDate());
                        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_mmv_download", true);
                    }
                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "splash_screen", false);
                }

                for (MmvlResponse.DeletedMmvItem deletedMmvItem : mmvData.getDeletedMmvList())
                    uploader.deleteByUniqueId(String.valueOf(deletedMmvItem.getUniqueId()));

            }
        }
    }
}
