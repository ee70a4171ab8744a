/*
 * Registers SyncService with the JobScheduler as a periodic job that needs any network connection,
 * and checks whether that job is already pending; both use SYNC_JOB_ID to identify it.
 */
package com.ixtatia.dialcoapp.core;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class Util {


    /**
     * Not final and never assigned here, so it holds the default 0 unless other code changes it;
     * scheduling and lookup must see the same value.
     */
    public static int SYNC_JOB_ID;


    public static void scheduleJob(Context context) {
        ComponentName serviceName = new ComponentName(context, SyncService.class);
        JobInfo.Builder builder = new JobInfo.Builder(Util.SYNC_JOB_ID, serviceName);

        // NOTIFY_INTERVAL is 60 * 60 * 1000 = 3,600,000 ms, so the job runs at most once per hour.
        builder.setPeriodic(SyncService.NOTIFY_INTERVAL);

        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresCharging(false);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    public static boolean isJobServiceOn(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        boolean hasBeenScheduled = false;

        // Becomes true as soon as a pending job carries SYNC_JOB_ID; jobs with other ids are
        // ignored.
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == Util.SYNC_JOB_ID) {
                hasBeenScheduled = true;
                break;
            }
        }

        return hasBeenScheduled;
    }

}
