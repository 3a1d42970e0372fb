/*
 * Keeps the Firebase messaging token in AppConfig and sends it to the server together with the
 * user id and app key. onTokenRefresh stores and persists a new token. sendRegistrationToServer
 * uploads on a worker thread and schedules itself again 30 seconds later when the user id, app key
 * or stored token is missing, or when the server does not report success. Retries therefore go on
 * until an upload succeeds.
 */
package com.talvonix.android;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FIIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FIIDService";

    @Override
    public void onTokenRefresh(){
        try{
            // The token is persisted with uninstallFlag set to true; it is not uploaded from here.
            AppConfig.getInstance().fcmToken = FirebaseInstanceId.getInstance().getToken();

            Logger.debug("onTokenRefresh Refreshed token : " + AppConfig.getInstance().fcmToken);
            AppConfig.getInstance().uninstallFlag = true;
            AgentStore.getInstance().saveConfig(AppConfig.getInstance());

        }catch (Exception e)
        {
            e.printStackTrace();

            Logger.debug("Exception onTokenRefresh" + e);
        }

    }

    /**
     * Send fcm token to server.
     *
     * @param fcm_token
     */
    static void sendRegistrationToServer(String fcm_token) {
        try{
            final String userId = AppConfig.getInstance().userId;
            String appKey = AppConfig.getInstance().appKey;
            // This check uses the stored token, not the fcm_token argument. The retry refetches
            // and saves the token before calling again, so each attempt waits until all three
            // values are present.
            if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(AppConfig.getInstance().fcmToken)){
                final Timer timer = new Timer();
                timer.schedule(new TimerTask()  {
                    public void run()  {
                        // Cancelling on the first run makes the Timer fire once and ends its
                        // background thread.
                        timer.cancel();
                        AppConfig.getInstance().fcmToken =  FirebaseInstanceId.getInstance().getToken();
                        Logger.debug("onTokenRefresh Refreshed token else case :--" + AppConfig.getInstance().fcmToken);
                        AppConfig.getInstance().uninstallFlag = true;
                        AgentStore.getInstance().saveConfig(AppConfig.getInstance());
                        sendRegistrationToServer(AppConfig.getInstance().fcmToken);
                        Logger.debug("token upload failed");
                    }
                }, 30000L);
                return;
            }
            // The JSON body has the keys user, token and appkey, and the token sent is the
            // fcm_token argument.
            final JSONObject json = new JSONObject();
            json.put("user", userId);
            json.put("token", fcm_token);
            json.put("appkey",appKey);

            Logger.debug("if---------------------------------------CHKKKKKKKKKKKKKK");
            Thread uploader = new Thread(new Runnable() {
                @Override
                public void run() {
                    AnalyticsUtil.sendFcmToken(json, new ServerCallback() {
                        @Override
                        public void onResponse(int statuscode,final JSONObject response) {
                            Logger.debug("FIIDServerResponse:-----------" + response);
                            Logger.debug("FIIDServerStatuscode:--------" + statuscode);

                            // A missing or false success flag counts as a failure and triggers a
                            // retry with the stored token after 30 seconds.
                            if (response.optBoolean("success")) {
                                Logger.debug("FCM Token uploaded");
                            } else {
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask()  {
                                    public void run()  {
                                        timer.cancel();
                                        sendRegistrationToServer(AppConfig.getInstance().fcmToken);
                                        Logger.debug("token upload failed");
                                    }
                                }, 30000L);
                            }
                        }
                    });
                }
            });
            uploader.start();
        }catch (Exception e){
            Logger.error("upload fcm token failed: " , e);
        }
    }
}
