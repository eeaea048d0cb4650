/*
 * Schedules a one-off job that runs BackgroundService at least five seconds later, once any
 * network is available, and passes the caller's role string in the job extras under "login_role".
 */
package util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.telvotia.app.yms.services.BackgroundService;

public class BackgroundJobScheduler {

    public static void scheduleBackgroundJob(Context context, String roleClient){
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("login_role", roleClient);

        // Job id 1000 is fixed, so scheduling again replaces a pending job with that id instead of
        // adding a second one.
        JobInfo jobInfo = new JobInfo.Builder(1000, new ComponentName(context, BackgroundService.class))
                .setExtras(bundle)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(5000)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

}
