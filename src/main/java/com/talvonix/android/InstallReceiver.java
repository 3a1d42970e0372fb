/*
 * Handles the install referrer broadcast. It decodes the referrer, keeps it as the campaign name,
 * and saves the package, class, data URL and dlp parsed by ReferrerData so that
 * PAgent.deferredDeepLink can open them later.
 */
package com.talvonix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URLDecoder;

public class InstallReceiver extends BroadcastReceiver{
    private PrefWriter savePref;

    @Override
    public void onReceive(Context context, Intent intent) {
        processReferrer(context,intent);
    }
    protected void processReferrer(Context context, Intent intent) {

        try {
            String referrer = intent.getStringExtra("referrer");
            // Without a referrer extra nothing is stored, but user registration still runs below.
            if (referrer != null) {
                // The extra arrives URL-encoded and is decoded before it is stored or parsed.
                referrer = URLDecoder.decode(referrer, "UTF-8");
                Logger.debug("INSTALL_REFERRER=" + referrer);
                AppConfig.getInstance().campaignName = referrer;
                AgentStore.getInstance().saveConfig(AppConfig.getInstance());

                TransactionService.getInstance(context, 10).markReferrerReceived();

                ReferrerData data = new ReferrerData(referrer);
                String paramPkgname = data.pkgName;
                String paramClassname = data.className;
                String paramdataUrl = data.dataUrl;
                String paramdlp = data.dlp;
                savePref = new PrefWriter(context);
                savePref.savePkgName(paramPkgname);
                savePref.saveClassName(paramClassname);
                savePref.saveDataUrl(paramdataUrl);
                savePref.saveDlp(paramdlp);

            }
        } catch (Exception e) {
            Logger.error("failed to process INSTALL_REFERRER", e);
        }

        // This runs after the try block, so registration happens even when the referrer is missing
        // or its processing threw.
        TransactionService.getInstance(context, 10).handleAction("com.pepper.android.ACTION_REGISTER_USER");
    }
}
