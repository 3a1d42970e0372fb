/*
 * Registers the device with the server when no userId is stored. The returned userId is put in
 * AppConfig and persisted through AgentStore so that later uploads can use it. Both checks,
 * network and existing userId, run before any request is made. The reply is handled asynchronously
 * through a ServerCallback.
 */
package com.talvonix.android;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * registration task
 */
class RegisterTask extends AgentTask {

    /**
     * Registers the device when no userId is stored; does nothing when offline or when one
     * already exists.
     */
    public RegisterTask(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        try {
            if (!AnalyticsUtil.isNetworkConnected(context)) {
                Logger.logError("network unavailable");
                return;
            }
            if (TextUtils.isEmpty(AppConfig.getInstance().userId)) {
                Logger.debug("register user");
                AnalyticsUtil.registerUser(context, new ServerCallback() {
                    @Override
                    public void onResponse(int statusCode, JSONObject response) {
                        Logger.debug("ServerResponse:-----------" + response);
                        Logger.debug("ServerStatuscode:--------" + statusCode);
                        String message;
                        // Only a statusCode of 0 leads to reading the body. Even then the reply
                        // must carry success=true and a non-empty userId, or nothing is stored and
                        // only a message is logged.
                        if (statusCode == 0) {
                            if (response.optBoolean("success")) {
                                String userId = response.optString("userId");
                                if (TextUtils.isEmpty(userId)) {
                                    // Returning here skips the final log line and stores no id, so
                                    // a later execute() attempts registration again.
                                    return;
                                }
                                AppConfig.getInstance().userId = userId;
                                // The userId is saved right away so later uploads and the service
                                // see it.
                                AgentStore.getInstance().saveConfig(AppConfig.getInstance());
                                message = "PAgent initialized userId = " + userId;
                            } else {
                                message = "failed to init PAgent";

                            }
                        } else {
                            message = "failed to init PAgent due to status code";

                        }
                        Logger.debug(message);
                    }
                });
            }
        } catch (Exception e) {
            // The exception goes through Logger.debug, so it is visible only while debugEnabled is
            // set.
            Logger.debug("Register_Exception" + e.getMessage());
        }

    }

}
