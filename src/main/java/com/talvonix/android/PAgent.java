/*
 * Static entry point that apps call to set up the SDK and record analytics. The init overloads put
 * the app key, channel and context into the shared AppConfig singleton, load stored config, fetch
 * install info and the advertising id, and start TransactionService with lifecycle and user
 * registration actions. After that, activity callbacks and event calls write page and event
 * records to AgentStore. flush asks TransactionService for an immediate upload at most once per 60
 * seconds, and onDeepLink and deferredDeepLink turn link parameters into re-engagement or retarget
 * events.
 */
package com.talvonix.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PAgent {// don't change the class name
   /**
    * Minimum gap in seconds between two accepted flushes, compared against lastFlushTime.
    */
   private static int USER_FLUSH_TIME=60;//in seconds

    public static String _DOMAIN="";
    public static String _DOMAINDATA="";
    /**
     * Set by TalvonixGetKey to the last key read from meta-data.
     */
    public static String _AppKey="";

    public static String getVersion() {
        return "" + AppConfig.getInstance().sdkVersion + "";// don't change the version naming
    }


    /**
     * Reads the "apikey" meta-data entry. The result is empty when the package lookup fails or the
     * app has no meta-data bundle, and null when the bundle lacks the entry.
     */
    public static String TalvonixGetKey(Context context) {
        String myApiKey = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            myApiKey = bundle.getString("apikey");

            Logger.debug("PAgent myApiKey Value is: --------- " + myApiKey);
            _AppKey=myApiKey;


        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("PAgent Failed to load meta-data, NameNotFound: ------- " + e.getMessage());
        } catch (NullPointerException e) {
            Logger.debug("PAgent Failed to load meta-data, NullPointer: ------- " + e.getMessage());
        }

        return  myApiKey;

    }


    /**
     * Reads appid and, optionally, channel from the manifest meta-data and passes them to
     * init(context, appKey, channel). Without a non-empty appid only an error is logged and
     * nothing starts. A missing channel keeps whatever channel AppConfig already holds.
     */
    public static void init(Context context) {
        if (context == null) {
            Logger.logError("context incoming error");
            return;
        }

        Logger.noop();
        Logger.debug("PAgent init");

        try {
            String appid = "";
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.containsKey("appid")) {
                appid = appInfo.metaData.getString("appid");
                if (!TextUtils.isEmpty(appid)) {
                    AppConfig.getInstance().appKey = appid;
                }else{
                    Logger.logError("appid configuration error");
                }
            } else {
                Logger.logError("Not in AndroidManifest.xml/application/meta-data configure appid");
            }

            if (appInfo.metaData != null && appInfo.metaData.containsKey("channel")) {
                String channel = appInfo.metaData.getString("channel");
                if (!TextUtils.isEmpty(channel)) {
                    AppConfig.getInstance().channel = channel;
                }
            }

            if (!TextUtils.isEmpty(appid)) {
                init(context, appid, AppConfig.getInstance().channel);
            }

        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("Obtain appid or channel abmormal, exception=" + e);
        }

    }


    /**
     * Stores the key, channel and context in AppConfig before loading stored config and
     * initialising TransactionService. It then queues lifecycle registration ahead of user
     * registration. Any exception is logged and swallowed, which can leave setup partly done.
     */
    public static void init(Context context, String appKey, String channel) {
        try {

            if (context == null) {
                Logger.logError("context-Incoming error");
                return;
            }

            Logger.noop();
            AnalyticsUtil.registering = false;
            if (TextUtils.isEmpty(appKey)) {
                Logger.logError("appkey can't be empty");
                return;
            }

            AppConfig.getInstance().appKey = appKey;
            AppConfig.getInstance().channel = channel;
            Logger.debug("PAgent init, appkey=" + appKey + ", channel=" + channel);

            AppConfig.getInstance().context = context;
            AgentStore.getInstance().loadConfig(AppConfig.getInstance());
            AnalyticsUtil.fetchInstallInfo(context);

            AnalyticsUtil.fetchAdvertisingId(context);
            TransactionService.init(context, 10);

            TransactionService.getInstance(context,10).handleAction("com.pepper.android.ACTION_REGISTER_LIFECYCLE");

            TransactionService.getInstance(context,10).handleAction("com.pepper.android.ACTION_REGISTER_USER");
        } catch (Exception e)
        {
            Logger.debug("PAgent_init" +e.getMessage());
        }
    }

    /**
     * Follows the same sequence as init(context, appKey, channel), but takes the key from the
     * apikey meta-data via TalvonixGetKey; an empty or absent key stops setup.
     */
    public static void init(Context context, String channel) {
        try {
            if (context == null) {
                Logger.logError("context-Incoming error");
                return;
            }

            Logger.noop();
            AnalyticsUtil.registering = false;
            String _appKey = TalvonixGetKey(context);
            if (TextUtils.isEmpty(_appKey)) {
                Logger.logError("appkey can't be empty");
                return;
            }

            AppConfig.getInstance().appKey = _appKey;
            AppConfig.getInstance().channel = channel;
            Logger.debug("PAgent init, appkey=" + _appKey + ", channel=" + channel);

            AppConfig.getInstance().context = context;
            AgentStore.getInstance().loadConfig(AppConfig.getInstance());
            AnalyticsUtil.fetchInstallInfo(context);

            AnalyticsUtil.fetchAdvertisingId(context);
            TransactionService.init(context, 10);

            TransactionService.getInstance(context,10).handleAction("com.pepper.android.ACTION_REGISTER_LIFECYCLE");

            TransactionService.getInstance(context,10).handleAction("com.pepper.android.ACTION_REGISTER_USER");
        } catch (Exception e)
        {
            Logger.debug("PAgent_init" +e.getMessage());
        }

    }


    /**
     * Follows the same sequence as the three-argument init, plus a browser launch for wp_url when
     * one is given and AppConfig.calledBrowser is false.
     */
    public static void init(Context context, String appKey, String channel, String wp_url) {

        try {
            if (context == null) {
                Logger.logError("context-Incoming error");
                return;
            }

            Logger.noop();
            AnalyticsUtil.registering = false;
            if (TextUtils.isEmpty(appKey)) {
                Logger.logError("appkey can't be empty");
                return;
            }

            AppConfig.getInstance().appKey = appKey;
            AppConfig.getInstance().channel = channel;
            Logger.debug("PAgent init, appkey=" + appKey + ", channel=" + channel);

            AppConfig.getInstance().context = context;
            AgentStore.getInstance().loadConfig(AppConfig.getInstance());
            AnalyticsUtil.fetchInstallInfo(context);
            if (!AppConfig.getInstance().calledBrowser && !TextUtils.isEmpty(wp_url)) {
                BrowserLauncher.launchBrowser(context, wp_url);
            }

            AnalyticsUtil.fetchAdvertisingId(context);
            TransactionService.init(context, 10);

            TransactionService.getInstance(context,10).handleAction("com.pepper.android.ACTION_REGISTER_LIFECYCLE");

            TransactionService.getInstance(context,10).handleAction("com.pepper.android.ACTION_REGISTER_USER");
        } catch (Exception e)
        {
            Logger.debug("PAgent_init" +e.getMessage());
        }

    }



    public static void onDeepLink(Context context) {
        try {
            Intent intent = ((Activity)context).getIntent();

            Logger.debug("test_onDeepLink():------------- " + intent.getDataString());

            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                String data = intent.getDataString();

                Logger.debug("pepper_onDeepLink():------------- " + data);

                String url = data;
                Map<String, String> query_pairs = new LinkedHashMap<String, String>();
                // Takes the text after the first '?' up to any second one; a URL with no '?' makes
                // this index throw, and the catch logs it.
                String query = url.split("\\?")[1];
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    int idx = pair.indexOf("=");
                    // Pairs without '=' are skipped, and a repeated key keeps its last value.
                    if (idx < 0) {
                        continue;
                    }
                    // Both key and value are URL-decoded, so %20 or + in a value becomes a space.
                    query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                }

                if(query_pairs.containsKey("c") && query_pairs.containsKey("p")){

                    String c_param = query_pairs.get("c");
                    String p_param = query_pairs.get("p");
                    Map<String, String> queryMap = new HashMap<String, String>();
                    queryMap.put("campaignOpenId", c_param);
                    queryMap.put("partnerId", p_param);
                    onEvent("_reengagement", queryMap);
                    Logger.debug("deeplink_param:--------------" + queryMap);
                    Logger.debug("deeplink_c:-----------" + c_param);
                    Logger.debug("deeplink_p :------------" + p_param);
                }else{
                    Logger.debug("deeplink_else :------------c & p null");
                }

            }else{
                Logger.debug("deeplink_else:------------actionview" + Intent.ACTION_VIEW);
            }
        } catch (Exception e) {
            Logger.error("Exception thrown in DeepLink", e);
            Logger.debug("Deeplink_Exception:----------" + e.getMessage());


        }
    }


    public static void setReportLocationEnabled(boolean isReportLocation) {
        AppConfig.getInstance().reportLocation = isReportLocation;
    }

    public static void setDebugEnabled(boolean isDebug) {
        AppConfig.getInstance().debugEnabled = isDebug;
    }

    public static void setLocation(long latitude, long longitude) {
        AppConfig.getInstance().longitude = longitude;
        AppConfig.getInstance().latitude = latitude;
    }

    public static void setSessionTimeout(int timeout) {
        AppConfig.getInstance().sessionTimeoutMinutes = timeout;
    }

    /**
     * Opens a page record for the activity stamped with the current time, date and hour. onPause
     * later closes it by the same activity name, so both calls must receive the same activity.
     */
    public static void onResume(Context context) {
        if (context == null) {
            Logger.logError("Agent not initialized");
            return;
        }


        String activityName = getActivityName(context);
        PageRecord window_data = new PageRecord();
        window_data.name = activityName;
        window_data.referer = "";
        window_data.start = System.currentTimeMillis();
        window_data.date = AnalyticsUtil.getDate();
        window_data.hour = AnalyticsUtil.getTime();
        AgentStore.getInstance().insertWindow(window_data);
        Logger.debug(activityName + " onResume...");
    }

    private static String getActivityName(Context context) {
        String fullName = context.toString();
        // Takes the class name from the default toString form: a.b.MainActivity@1f2e gives
        // MainActivity, the text between the last '.' and the '@'.
        fullName = fullName.substring(fullName.lastIndexOf(".") +1, fullName.indexOf("@"));
        return fullName;
    }

    public static void onPause(Context context) {
        if (context == null) {
            Logger.logError("Agent Not initialized...");
            return;
        }

        String activityName = getActivityName(context);
        // Sets the end time of the record that onResume opened under this name.
        AgentStore.getInstance().updateWindowEnd(activityName, System.currentTimeMillis());
        Logger.debug(activityName + " onPause...");
    }

    /**
     * Asks TransactionService for an immediate upload unless the previous accepted flush was under
     * USER_FLUSH_TIME seconds ago. The 60-second window starts even when no context is set,
     * because checkIfToFlush updates lastFlushTime before the context check.
     */
    public static void flush() {
        if (checkIfToFlush(System.currentTimeMillis()/1000, USER_FLUSH_TIME)) {
            Context context = AppConfig.getInstance().context;
            if (context != null) {
                Logger.debug("ACTION_UPLOAD_LOG_IMMEDIATE-----------call-------------PAgent-------------");
                TransactionService.getInstance(context,10).handleAction("com.pepper.android.ACTION_UPLOAD_LOG_IMMEDIATE");
            } else {
                Logger.logError("PAgent didn't initialized");
            }
        }else{
            Logger.logError("Wait!! Log is sent once in 60 sec");
        }
    }

    /**
     * Both values are in seconds here, since flush divides the clock by 1000.
     */
    public static Long diffTime(Long newDate, Long oldDate) {
        return (newDate-oldDate);
    }

    /**
     * Returns true and moves lastFlushTime to newDate when at least userFlushTime seconds have
     * passed; otherwise it leaves lastFlushTime unchanged. Example: with the last flush at 1000, a
     * call at 1059 gives a difference of 59 and false, while a call at 1060 gives true and stores
     * 1060.
     */
    public static boolean checkIfToFlush(Long newDate, int userFlushTime )
    {
        Long differenceDate = diffTime(newDate, AppConfig.getInstance().lastFlushTime);
        if(differenceDate >= userFlushTime)
        {
            AppConfig.getInstance().lastFlushTime = newDate;
            return true;
        }
        return false ;
    }

    /**
     * Records a single-point event stamped now with no parameters; end holds 1, not a time, until
     * onEventEnd sets it.
     */
    public static void onEvent(String eventName) {
        try {
            EventRecord event = new EventRecord();
            event.name = eventName;
            event.start = System.currentTimeMillis();
            event.date = AnalyticsUtil.getDate();
            event.time = AnalyticsUtil.getTime();
            event.end = 1;
            AgentStore.getInstance().insertEvent(event);

            Logger.debug("onEvent=" + eventName);
        } catch (Exception e)
        {
            Logger.debug("PAgent_ionEvent" +e.getMessage());
        }

    }

    /**
     * Sets the end time of the stored event with this name to now.
     */
    public static void onEventEnd(String eventName) {
        try{
              AgentStore.getInstance().updateEventEnd(eventName, System.currentTimeMillis());
            Logger.debug("onEventEnd=" + eventName);
        } catch (Exception e)
        {
            Logger.debug("PAgent_init" +e.getMessage());
        }

    }

    public static void onEvent(String eventName, Map<String, String> events) {
        try {
            EventRecord event = new EventRecord();
            event.name = eventName;
            event.start = System.currentTimeMillis();
            event.date = AnalyticsUtil.getDate();
            event.time = AnalyticsUtil.getTime();
            // Parameters are stored as a JSON array built from the map.
            event.params = AnalyticsUtil.mapToJsonArray(events);
            event.end = 1;
            AgentStore.getInstance().insertEvent(event);
        } catch (Exception e) {
        Logger.debug("PAgent_init" + e.getMessage());
        }
    }

    /**
     * Builds the same record as onEvent with parameters, but stores it through addUniqueEvent
     * instead of insertEvent.
     */
    public static void onEvent(String eventName, Map<String, String> events, Boolean isUnique) {

        try {
            EventRecord event = new EventRecord();
            event.name = eventName;
            event.start = System.currentTimeMillis();
            event.date = AnalyticsUtil.getDate();
            event.time = AnalyticsUtil.getTime();
            event.params = AnalyticsUtil.mapToJsonArray(events);// Json array parameters
            event.end = 1;
            AgentStore.getInstance().addUniqueEvent(event);
        } catch (Exception e) {
            Logger.debug("PAgent_init" + e.getMessage());
        }
    }

    /**
     * Stores and persists a token supplied by the app, with uninstallFlag set just as
     * FIIDService.onTokenRefresh does.
     */
    public static void onTokenRefresh(String refreshedToken) {
        try {
            AppConfig.getInstance().fcmToken = refreshedToken;
            AppConfig.getInstance().uninstallFlag = true;
            AgentStore.getInstance().saveConfig(AppConfig.getInstance());
        } catch (Exception e) {
            Logger.error("Exception thrown in pagent onTokenRefresh()", e);
        }
    }


    // opens the deep link target saved from the install referrer, once
    public static void deferredDeepLink(Context context) {
        String campaignName = AppConfig.getInstance().campaignName; //install referrer
        ReferrerData data = new ReferrerData(campaignName);
        PrefWriter savePref = new PrefWriter(context);
        PrefReader readPref = new PrefReader(context);
        String paramPkgname = readPref.getPackageName();
        String paramClassname = readPref.getClassName();
        String paramdataUrl = readPref.getDataUrl();


        // Opens the saved target only when it belongs to this app, has a class and a data URL, and
        // no deep link has been handled yet; DeepLinkTest sets the same flag after a direct link.
        if(context.getPackageName().equals(paramPkgname) && !TextUtils.isEmpty(paramClassname) && !TextUtils.isEmpty(paramdataUrl) && !AppConfig.getInstance().deepLinkFlag){
            Logger.debug("pepper_pkg_class:-------" + paramClassname);
            Logger.debug("pepper_package_name:-------" + paramPkgname);

            Uri uri = Uri.parse(paramdataUrl);
            // The c parameter of the saved data URL becomes the retarget id; it is null when
            // absent, and then no event is recorded.
            String openId = uri.getQueryParameter("c");

            try{
                Logger.debug("deferred Deeplink Start");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paramdataUrl));
                intent.setClassName(paramPkgname , paramClassname);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context .startActivity(intent);

                Logger.debug("pepper_pkg_class_try:-------" + paramClassname);
                Logger.debug("pepper_package_name_try:-------" + paramPkgname);

                // Counted only when startActivity returned without throwing.
                DeferredDeepLinkCount(openId);


            } catch (ActivityNotFoundException a) {

                Logger.debug("ActivityNotFoundException" + a.getMessage());
            }catch (Exception e) {

                Logger.debug("deferredDeeplink" + e.getMessage());
            }finally {
                // This runs whether or not the start succeeded, so a saved target is tried at most
                // once; the saved dlp is not cleared.
                AppConfig.getInstance().deepLinkFlag = true;
                Logger.debug("pepper_deferredDeeplink finally");
                savePref.savePkgName("");
                savePref.saveClassName("");
                savePref.saveDataUrl("");
            }

        }


    }


    /**
     * Records a "_retarget" event whose single parameter is the open id; an empty or null id
     * records nothing.
     */
    public static void DeferredDeepLinkCount(String OpenId) {


        try {
            String reengagee = OpenId;
            if (!TextUtils.isEmpty(reengagee)) {
                Map<String, String> map = new HashMap<>();
                map.put("_retarget", reengagee);
                PAgent.onEvent("_retarget", map);
            }
        } catch (Exception e) {
            Logger.debug("onDeferredDeepLink Exception :----------" + e.getMessage());

        }



    }


    /**
     * Records a "_revenue" event with the whole-number amount as text, so 499 becomes "499".
     */
    public static void onRevenue(int value) {
        Map<String, String> map = new HashMap<>();
        map.put("amount", String.valueOf(value));
        PAgent.onEvent("_revenue", map);
    }
}
