package com.ixtatia.dialcoapp.core;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class SyncService extends JobService {
    private static String TAG = "SyncService";

    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000), used by Util.scheduleJob as the
     * period of the sync job.
     */
    public final static long NOTIFY_INTERVAL = 60 * 60 * 1000;

    public SyncService() {
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // onStartJob is called on the app's main thread, so the network sync runs on a separate
        // thread instead.
        Thread thread = new Thread() {
            @Override
            public void run() {
                synchronized (this) {
                    SyncTask task = new SyncTask(getApplicationContext());
                    task.synchronisation();
                }
                // The work is done: release the job, which is not rescheduled as failed
                jobFinished(params, false);
            }
        };
        thread.start();

        // Return true as there's more work to be done with this job.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Whether the job should be retried or not.
        return true;
    }
}
