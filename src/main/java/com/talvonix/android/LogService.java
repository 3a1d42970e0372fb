package com.talvonix.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Started service that loads config and uploads logs on a background thread when online.
 */
public class LogService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            Logger.debug("LogService started");
            // Config is reloaded so userId reflects what an earlier registration saved.
            AgentStore.getInstance().loadConfig(AppConfig.getInstance());
            // If the network connected, start a thread to upload logs
            if (AnalyticsUtil.isNetworkConnected(AppConfig.getInstance().context)) {
                // Without a userId, registration and upload start on two separate threads with no
                // ordering, so the upload may run before the userId exists.
                if (TextUtils.isEmpty(AppConfig.getInstance().userId)) {
                    // try to register user and then upload logs
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TransactionService
                                    .getInstance(getApplicationContext(), 10).handleAction
                                    ("com.pepper.android.ACTION_REGISTER_USER");
                        }
                    }).start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TransactionService
                                    .getInstance(getApplicationContext(), 20).handleAction
                                    ("com.pepper.android.ACTION_UPLOAD_LOG");
                        }
                    }).start();

                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TransactionService
                                    .getInstance(getApplicationContext(), 10).handleAction
                                    ("com.pepper.android.ACTION_UPLOAD_LOG");
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            Logger.error("Exception thrown from Log Service ",e);
        }
        // The work is handed to the threads above, so the service stops itself here.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);

    }
}
