/*
 * Opens the device browser on the hit URL, passing the Android ID, the app key and pg_r as query
 * parameters. It does this only when an app key is set and a network check passes. It stores
 * whether the browser was launched in AppConfig and saves that through AgentStore. Because
 * isNetworkConnected reports true when it cannot check, a missing network permission does not stop
 * the launch.
 */
package com.talvonix.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class BrowserLauncher {

    public static void launchBrowser(Context context, String pg_r) {
        try {
            if (!AppConfig.getInstance().appKey.isEmpty() && AnalyticsUtil.isNetworkConnected(context)) {
                String url = AnalyticsUtil.hitUrl + "?deviceId=" + AnalyticsUtil.getAndroidId(context) + "&appkey=" + AppConfig.getInstance().appKey+ "&pg_r=" + pg_r;
                Log.d("pepper", "Hiting url " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // calledBrowser is saved as true before the browser starts. If the launch throws, it
                // is reset to false and saved again.
                AppConfig.getInstance().calledBrowser = true;
                AgentStore.getInstance().saveConfig(AppConfig.getInstance());
                context.startActivity(intent);
            }
        } catch (Exception e) {
            try {
                Logger.logError("Could not call browser " + e);
                AppConfig.getInstance().calledBrowser = false;
                AgentStore.getInstance().saveConfig(AppConfig.getInstance());
             } catch (Exception ex) {
                Logger.error("Couldn't call browser and save it in db", ex);
            }
        }
    }
}
