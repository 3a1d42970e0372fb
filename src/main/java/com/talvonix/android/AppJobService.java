/*
 * Runs a scheduled background job that, when the device is online, uploads the queued log through
 * TransactionService on a worker thread. If no user id is stored yet, it first starts a user
 * registration on its own thread. Config is loaded from AgentStore before the network check so
 * that the user id test sees the stored value.
 */
package com.talvonix.android;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.text.TextUtils;

public class AppJobService extends JobService {

    /**
     * Returning true tells the system the job keeps running on the uploader thread until
     * jobFinished is called. Returning false, when offline or after an exception, ends the job at
     * once.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        try {
            Logger.debug("AppJobService Started---");

            AgentStore.getInstance().loadConfig(AppConfig.getInstance());
            if (AnalyticsUtil.isNetworkConnected(AppConfig.getInstance().context)) {
                Thread uploader;
                if (TextUtils.isEmpty(AppConfig.getInstance().userId)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TransactionService.getInstance(getApplicationContext(), 10).handleAction("com.pepper.android.ACTION_REGISTER_USER");
                        }
                    }).start();
                    uploader = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TransactionService.getInstance(getApplicationContext(), 20).handleAction("com.pepper.android.ACTION_UPLOAD_LOG");
                            // Passing false asks the system not to reschedule this run.
                            jobFinished(params, false);
                        }
                    });
                } else {
                    uploader = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TransactionService.getInstance(getApplicationContext(), 10).handleAction("com.pepper.android.ACTION_UPLOAD_LOG");
                            jobFinished(params, false);
                        }
                    });
                }
                uploader.start();
                return true;
            }
        } catch (Exception e) {
            Logger.error("Exception thrown from AppJobService--" , e);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped before
        // jobFinished.
        return true;
    }

}
