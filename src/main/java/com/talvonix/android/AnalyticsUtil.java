/*
 * Collects device, app, user and network details into JSON payloads and posts them gzip-compressed
 * over HTTP on background threads. Each post reports its outcome to a ServerCallback: code 0 with
 * the parsed reply, or -1 with a failure object. registerUser and uploadSession build their
 * payloads from the build*Info helpers and values in the AppConfig singleton, then pass them to
 * postJson. A shared registering flag keeps registerUser from starting a second registration while
 * one is in flight, and postJson clears it when the register post ends. Other helpers schedule
 * background work (AlarmManager below API 24, JobScheduler from API 24) and fill the install
 * source, install time and advertising ID into AppConfig.
 */
package com.talvonix.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsUtil {

    /**
     * The endpoint fields are public and static, so they can be changed at run time. postJson
     * compares its target with registerUrl by string equality to decide whether to clear the
     * registering flag.
     */
    public static String registerUrl = "https://log2.tracker.example/intf/a/1/new";
    public static String logUrl = "https://log2.tracker.example/intf/a/1/log";
    public static String fcmTokenUrl = "https://log2.tracker.example/intf/a/1/fcmtoken";
    /**
     * BrowserLauncher builds its browser URL from this base by appending query parameters.
     */
    public static String hitUrl = "https://cnn.tracker.example/NewSDKHit.php";
    /**
     * Both formatters are shared static instances that buildTimeJson uses with the default locale
     * and time zone.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Set to true by registerUser just before it starts the register thread. It is reset by the
     * finally block in postJson after the register post, or by registerUser's own catch blocks.
     */
    static volatile Boolean registering = false;

    /**
     * Turns each entry into an object {"name": key, "value": value}, in the map's iteration order.
     * If one entry fails, it is logged and skipped and the remaining entries are still added. An
     * empty map gives an empty array.
     */
    static JSONArray mapToJsonArray(Map<String, String> propertiesMap) {
        JSONArray array = new JSONArray();

        Set keys = propertiesMap.keySet();
        Iterator iter = keys.iterator();
        String key;

        while (iter.hasNext()) {
            try {
                key = (String) iter.next();
                JSONObject object = new JSONObject();
                object.put("name", key);
                object.put("value", propertiesMap.get(key));
                array.put(object);
            } catch (JSONException ex) {
                Logger.error("fail to create json object", ex);
            }
        }

        return array;
    }

    /**
     * Takes the date (yyyy-MM-dd) and the time (HH:mm:ss) from one Calendar instant, so both
     * fields describe the same moment. On failure it still returns the object, holding whatever
     * was put before the error, which may be nothing.
     */
    static JSONObject buildTimeJson() {
        JSONObject timeJson = new JSONObject();

        try {
            Calendar calendar = Calendar.getInstance();
            String datetxt = dateFormat.format(calendar.getTime());
            String timetxt = timeFormat.format(calendar.getTime());
            try {
                timeJson.put("date", datetxt);
                timeJson.put("time", timetxt);
            } catch (JSONException ex) {
                Logger.error("fail to create jsontime", ex);
            }
        } catch (Exception e) {
            Logger.error("fail to create jsontime", e);
        }

        return timeJson;
    }

    /**
     * Returns an object that holds only success=false. Callers use it as the -1 payload for their
     * callback.
     */
    static JSONObject failureJson(String statusMessage) {
        JSONObject json = new JSONObject();

        try {
            json.put("success", false);
        } catch (Exception ex) {
            // ignore
        }

        return json;
    }

    /**
     * The payload is built before the flag is checked, so it is built even when registration is
     * skipped. If a registration is already in flight, the method returns without calling the
     * callback. A JSON error reports -1 to the callback, while any other exception is only logged.
     */
    static synchronized void registerUser(final Context context, final ServerCallback callback) {

        try {
            final JSONObject json = new JSONObject();
            json.put("time", buildTimeJson());
            json.put("user", buildUserInfo(context).toJson());
            json.put("application", buildAppInfo(context).toJson());
            json.put("device", buildDeviceInfo(context).toJson());
            json.put("referrer", buildReferrerInfo(context).toJson());

            // The check and the set both run under the method's class lock, so two callers cannot
            // both see false here.
            if (!registering) {
                registering = true;
                final Thread t = new Thread(new Runnable() {
                    public void run() {
                        Logger.debug("register User thread running.......");
                        // postJson runs synchronously on this thread. Its finally block clears
                        // registering as soon as the post ends, before the three-second wait
                        // below.
                        postJson(registerUrl, json, callback);
                        try {
                            // The FCM token is sent three seconds after the register post returns,
                            // and only when uninstallFlag is set.
                            Thread.sleep(3000);
                            if (AppConfig.getInstance().uninstallFlag) {
                                FIIDService.sendRegistrationToServer(AppConfig.getInstance().fcmToken);
                            } else {
                                Logger.debug("Util Else CAll FiidService---------" + AppConfig.getInstance().uninstallFlag);

                            }
                        } catch (InterruptedException e) {
                            // An interrupt during the wait skips the token send entirely.
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
                Logger.debug("register User thread running with id = " + t.getId() + " and state = " + t.getState() );
            }
        }catch (JSONException ex) {
            // Clearing the flag here lets a later call try again, because no thread was started to
            // clear it.
            registering = false;
            callback.onResponse(-1, failureJson(ex.getMessage()));
        } catch (Exception ex) {
            registering = false;
            Logger.error("registerUser error while registering", ex);
        }
    }



    /**
     * Builds one upload from sessions, events, windows and flows and posts it on a new thread to
     * the configured log upload URL.
     */
    static void uploadSession(
            Context context,
            final List<SessionData> sessions,
            final List<EventRecord> events,
            final List<PageRecord> windows,
            final List<FlowRecord> flows,
            final ServerCallback callback) {

        final JSONArray eventJson = new JSONArray();
        final JSONArray windowJson = new JSONArray();
        final JSONArray sessionJson = new JSONArray();
        final JSONArray flowJson = new JSONArray();

        // The app key is read once and used only to build the blocked-event keys below.
        JSONObject time = buildTimeJson();
        String appKey = buildAppInfo(context).key;

        for(int i =0; i < events.size(); i++ ) {
            // Events are matched against blockedEvents by app key plus event name, for example
            // "k1-open" for key "k1" and event "open"; any match is left out of the upload.
            String key = appKey + "-" + events.get(i).name;
            if(AppConfig.getInstance().blockedEvents.contains(key)) {
                events.remove(i);
                // Removing an element shifts the later ones down, so the index steps back to check
                // the element that moved into this slot. For example, with [a, b] where a is
                // blocked, a is removed, i goes to -1 and then 0, and b is checked next. The
                // caller's list is changed in place.
                i--;
            }
        }

        // A null or empty list still produces its key in the payload, holding an empty array.
        if (events != null && !events.isEmpty()) {
            for (EventRecord e : events) {
                eventJson.put(e.toJson());
            }
        }

        if (sessions != null && !sessions.isEmpty()) {
            for (SessionData s : sessions) {
                sessionJson.put(s.toJson());
            }
        }

        if (windows != null && !windows.isEmpty()) {
            for (PageRecord w : windows) {
                windowJson.put(w.toJson());
            }
        }

        if (flows != null && !flows.isEmpty()) {
            for (FlowRecord f : flows) {
                // Flow records are added as their stored content, not through a toJson call like
                // the other record types.
                flowJson.put(f.content);
            }
        }

        try {
            final JSONObject json = new JSONObject();
            json.put("time", time);
            json.put("user", buildUserInfo(context).toJson());
            json.put("application", buildAppInfo(context).toJson());
            json.put("device", buildDeviceInfo(context).toJson());
            json.put("sessions", sessionJson);
            json.put("events", eventJson);
            json.put("windows", windowJson);
            json.put("flows", flowJson);

            new Thread(new Runnable() {
                public void run() {
                    // The target is read from AppConfig when the thread runs, not from the logUrl
                    // field.
                    String source = AppConfig.getInstance().logUploadUrl;
                    postJson(source, json, callback);
                }
            }).start();

        } catch (JSONException ex) {
            Logger.error("upload reg failed: ", ex);
            // Only errors while assembling the payload reach this catch. Network and server
            // failures reach the callback from inside postJson instead.
            callback.onResponse(-1, failureJson(ex.getMessage()));
        }
    }

    /**
     * Blocks the calling thread for two seconds and then posts synchronously on that same thread.
     * If the sleep is interrupted, nothing is posted and the callback is never called.
     */
    static void sendFcmToken(final JSONObject json, final ServerCallback callback) {
        try {
            Thread.sleep(2000);
            postJson(fcmTokenUrl, json, callback);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the package manager whether this package holds the permission right now, so the answer
     * can change if the user revokes it.
     */
    static boolean hasPhoneStatePermission(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        return (pm.checkPermission("android.permission.READ_PHONE_STATE", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Builds a new formatter on each call, so the result uses the current default locale and time
     * zone.
     */
    static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static void postJson(String src, JSONObject json, ServerCallback callback) {

        Logger.debug("request to " + src);
        Logger.debug(json.toString());

        try {
            // Allows 10 seconds to connect and 15 seconds per read. A timeout throws and is
            // reported as -1 by the catch below.
            HttpURLConnection connection = (HttpURLConnection) (new URL(src).openConnection());
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.addRequestProperty("Content-Encoding", "gzip");

            // Closing the writer also closes the GZIP stream, which writes the gzip trailer. This
            // must finish before getResponseCode sends the request, or the server receives an
            // incomplete body.
            PrintWriter pw = new PrintWriter(new GZIPOutputStream(connection.getOutputStream()));
            pw.print(json.toString());
            pw.flush();
            pw.close();

            int rescode = connection.getResponseCode();
            String response = connection.getResponseMessage();
            Logger.debug("" + rescode);
            Logger.debug("Util_response:---" + response);
            Logger.debug("Util_rescode:---" + rescode);
            // Only status 200 counts as success. The reply is read into memory in 4096-byte chunks
            // until read returns -1.
            if (rescode == 200) {
                InputStream is = connection.getInputStream();
                byte[] data = new byte[4096];
                ByteArrayOutputStream ms = new ByteArrayOutputStream();
                int size = -1;
                while ((size = is.read(data)) > -1) {
                    ms.write(data, 0, size);
                }

                is.close();

                // The body is decoded with the platform default charset and must parse as a JSON
                // object. If it does not parse, a JSONException is thrown, and the catch reports
                // -1 instead.
                callback.onResponse(0, new JSONObject(ms.toString()));

            } else {
                // Any status other than 200 is reported as -1 with a failure object.
                callback.onResponse(-1, failureJson("statusCode: " + connection.getResponseCode()));
            }

            connection.disconnect();

        } catch (Exception ex) {
            Logger.error("failed to upload", ex);
            callback.onResponse(-1, failureJson(ex.getMessage()));
        } finally {
            // This runs after every post, whether it succeeded, failed or threw; only the register
            // post clears the registering flag.
            if (src.equals(registerUrl)) {
                registering = false;
            }
        }
    }

    static boolean hasNetworkStatePermission(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        return (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * A pair without "=" maps its key to ""; only the first "=" splits, so a value such as a
     * deep-link URL keeps its own "=". A later duplicate key overwrites an earlier one, and
     * "a=1&b" gives {a=1, b=""}.
     */
    public static Map<String, String> parseQuery(String queryString) {
        Map<String, String> params = new HashMap<String, String>();
        // An empty query string gives one empty item, so the result is {""=""}. A pair such as
        // "=x" gives key "" with value "x".
        String[] items = queryString.split("&");
        for (String single : items) {
            String[] data = single.split("=", 2);
            String value = "";
            if (data.length == 2) {
                value = data[1];
            }
            params.put(data[0], value);
        }
        return params;
    }

    static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    static String getOsName() {
        return "android";
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getAndroidId(Context context) {
        // Reads the Android ID from the secure settings provider. The result is sent as the user's
        // deviceId and in the browser hit URL.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getDate() {
        return formatNow("yyyy-MM-dd");
    }

    /**
     * Always returns "" whatever the context. buildUserInfo uses it as the value for imei.
     */
    static String getEmptyValue(Context context) {
        return "";
    }

    static String getTime() {
        return formatNow("HH:mm:ss");
    }

    static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Without READ_PHONE_STATE this returns "" and never touches the TelephonyManager, so getMcc
     * and getMnc both fall back to "".
     */
    static String getSubscriberId(Context context) {
        if (hasPhoneStatePermission(context)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getSubscriberId();
        }
        return "";
    }

    static String getMcc(Context context) {
        String mcc = "";
        String imsi = getSubscriberId(context);
        // Takes the first three characters, but only when the subscriber ID is longer than three.
        // For example, "ABCDEFGH" gives "ABC".
        if (!TextUtils.isEmpty(imsi) && imsi.length() > 3) {
            mcc = imsi.substring(0, 3);
        }
        return mcc;
    }

    static String getMnc(Context context) {
        String mnc = "";
        String imsi = getSubscriberId(context);
        // Takes characters 3 to 5, but only when the subscriber ID is longer than six. For
        // example, "ABCDEFGH" gives "DEF", while a seven-character "ABCDEFG" also gives "DEF".
        if (!TextUtils.isEmpty(imsi) && imsi.length() > 6) {
            mnc = imsi.substring(3, 6);
        }
        return mnc;
    }

    static String getNetworkType(Context context) {
        if (hasNetworkStatePermission(context)) {
            // "2G" is also the result when there is no active network, or when the active network
            // is neither Wi-Fi nor mobile.
            String network = "2G";
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (null != activeNetwork) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    network = "wifi";
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String networkOperatorName = activeNetwork.getSubtypeName();
                    switch (activeNetwork.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            network = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            network = "3G";
                            break;
                        // Subtypes not listed above are decided by their subtype name. Only the
                        // three named standards count as 3G, and everything else is reported as
                        // 4G.
                        default:
                            // 中国移动 联通 电信 三种3G制式
                            if (networkOperatorName.equalsIgnoreCase("TD-SCDMA")
                                    || networkOperatorName.equalsIgnoreCase("WCDMA")
                                    || networkOperatorName.equalsIgnoreCase("CDMA2000")) {
                                network = "3G";
                            } else {
                                network = "4G";
                            }
                            break;
                    }
                }
            }
            return network;
        } else {
            return "2G";
        }
    }

    /**
     * Reports true when the permission is missing or when there is no active network info. It
     * returns false only when an active network exists and is not connected.
     */
    static boolean isNetworkConnected(Context context) {
        if (hasNetworkStatePermission(context)) {
            boolean network = true;
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (null != activeNetwork) {
                network = activeNetwork.isConnected();
            }
            return network;
        } else {
            return true;
        }
    }

    // -------- sdk info --------------


    static UserData buildUserInfo(Context context) {
        // The ID fields idfa and imei are always empty strings. advertisingId stays empty until
        // fetchAdvertisingId finishes, and is "0" if that lookup failed.
        UserData user = new UserData();
        user.id = AppConfig.getInstance().userId;
        user.idfa = "";
        user.advertisingId = AppConfig.getInstance().advertisingId;
        user.deviceId = AnalyticsUtil.getAndroidId(context);
        user.imei = AnalyticsUtil.getEmptyValue(context);
        return user;
    }

    static AppInfo buildAppInfo(Context context) {
        // A straight copy of AppConfig values. installSource and installTime are empty until
        // fetchInstallInfo fills them in.
        AppInfo app = new AppInfo();
        app.key = AppConfig.getInstance().appKey;
        app.version = AppConfig.getInstance().getAppVersion();
        app.channel = AppConfig.getInstance().channel;
        app.sdkVersion = AppConfig.getInstance().sdkVersion;
        app.installSource = AppConfig.getInstance().installSource;
        app.installTime = AppConfig.getInstance().installTime;
        return app;
    }

    static DeviceInfo buildDeviceInfo(Context context) {
        // mcc and mnc are empty without READ_PHONE_STATE, and network falls back to "2G" without
        // ACCESS_NETWORK_STATE.
        DeviceInfo device = new DeviceInfo();
        device.model = AnalyticsUtil.getDeviceModel();
        device.brand = AnalyticsUtil.getManufacturer();
        device.os = AnalyticsUtil.getOsName();
        device.osVersion = AnalyticsUtil.getOsVersion();
        device.screenWidth = AnalyticsUtil.getScreenWidth(context);
        device.screenHeight = AnalyticsUtil.getScreenHeight(context);
        device.language = AnalyticsUtil.getLanguage(context);
        device.mcc = AnalyticsUtil.getMcc(context);
        device.mnc = AnalyticsUtil.getMnc(context);
        device.network = AnalyticsUtil.getNetworkType(context);
        return device;
    }


    static ReferrerData buildReferrerInfo(Context context) {
        String campaignName = AppConfig.getInstance().campaignName;
        return new ReferrerData(campaignName);
    }

    public static void fetchInstallInfo(Context context) {
        try {
            // Each value is looked up only while it is empty. A null installer leaves
            // installSource empty, so it is looked up again on the next call.
            if (TextUtils.isEmpty(AppConfig.getInstance().installSource)) {
                String source = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                if (source != null) {
                    Log.d("pepper", "source != null");
                    AppConfig.getInstance().installSource = source;
                }
            }

            if (TextUtils.isEmpty(AppConfig.getInstance().installTime)) {
                PackageManager pkgMgr = context.getPackageManager();
                // Uses the last-modified time of the installed APK file as the install time. It is
                // formatted as "dd MMM yyyy HH:mm:ss z" in the fixed Asia/Kolkata zone rather than
                // the device zone.
                java.sql.Date installTime = new java.sql.Date(new File(pkgMgr.getApplicationInfo(context.getPackageName(), 0).sourceDir).lastModified());
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z");
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                String it = sdf.format(installTime);
                AppConfig.getInstance().installTime = it;
            }
        } catch (Exception e) {
            Logger.error("Exception throws while getting install info", e);
        }
    }

    public static void scheduleLogService(Context context) {
        try {
            // On API 24 and above this method does nothing, and scheduleJob covers those versions
            // instead. Here it sets one wake-up alarm on elapsed real time, 15 minutes from now,
            // that starts LogService.
            if (Build.VERSION.SDK_INT < 24) {
                Intent i0 = new Intent(context, LogService.class);
                PendingIntent pi = PendingIntent.getService(context, 0, i0, 0);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
            }
        } catch (Exception e) {
            Logger.error("Unable to schedule LogService", e);
            Logger.debug("Exception AlarmService :----" + e.getMessage());

        }
    }

    public static void scheduleJob(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                JobInfo jobInfo;
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Any pending job with id 1000 is cancelled first, so only the job built below
                // stays pending under that id.
                List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();
                if (jobInfoList != null) {
                    for (int i = 0; i < jobInfoList.size(); i++) {
                        if ((jobInfoList.get(i)).getId() == 1000) {
                            jobScheduler.cancel(1000);
                        }
                    }
                }
                // A job can be persisted across reboots only when RECEIVE_BOOT_COMPLETED is
                // granted, because JobScheduler rejects persisted jobs otherwise. Apart from that,
                // the two branches build the same job: any network, at least 15 minutes of delay
                // and a deadline of one hour.
                if (context.getPackageManager().checkPermission("android.permission.RECEIVE_BOOT_COMPLETED", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    Logger.debug("if chk");
                    JobInfo.Builder j = new JobInfo.Builder(1000, new ComponentName(context, AppJobService.class));
                    j.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    j.setRequiresCharging(false);
                    j.setRequiresDeviceIdle(false);
                    j.setPersisted(false);
                    j.setMinimumLatency(AlarmManager.INTERVAL_FIFTEEN_MINUTES);
                    j.setOverrideDeadline(AlarmManager.INTERVAL_HOUR);
                    jobInfo = j.build();
                } else {
                    Logger.debug("else chk");
                    JobInfo.Builder j = new JobInfo.Builder(1000, new ComponentName(context, AppJobService.class));
                    j.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    j.setRequiresCharging(false);
                    j.setRequiresDeviceIdle(false);
                    j.setPersisted(true);
                    j.setMinimumLatency(AlarmManager.INTERVAL_FIFTEEN_MINUTES);
                    j.setOverrideDeadline(AlarmManager.INTERVAL_HOUR);
                    jobInfo = j.build();
                }

                jobScheduler.schedule(jobInfo);
            }
        } catch (Exception e) {
            Logger.debug("Exception Jobservice::----" + e.getMessage());
        }
    }

    public static void fetchAdvertisingId(final Context context) {
        Logger.debug("getGoogleAdvertisingtID --S");
        // The lookup runs only while advertisingId is empty. If the lookup fails, "0" is stored,
        // which counts as non-empty, so it is not tried again.
        if (TextUtils.isEmpty(AppConfig.getInstance().advertisingId)) {
            Logger.debug("getGoogleAdvertisingtID get advertisingID");
            new AsyncTask<Void, Void, String>() {
                // AdvertisingIdClient must not be called on the main thread, so the lookup runs in
                // doInBackground. onPostExecute then stores the result on the main thread.
                @Override
                protected String doInBackground(Void... params) {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());

                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String advertId = null;
                    try {
                        // A missing info object or an exception from getId both give "0", so the
                        // stored value is never null.
                        advertId = adInfo != null ? adInfo.getId() : "0";
                    } catch (Exception e) {
                        e.printStackTrace();
                        advertId = "0";
                    }
                    return advertId;
                }

                @Override
                protected void onPostExecute(String advertId) {
                    AppConfig.getInstance().advertisingId = advertId;
                    Logger.debug("getGoogleAdvertisingtID advertId = " + advertId);
                    // Registration is retried through TransactionService when no userId has been
                    // received yet but the referrer has already arrived.
                    if (TextUtils.isEmpty(AppConfig.getInstance().userId) && TransactionService.getInstance(context, 10).isReferrerReceived()) {
                        TransactionService.getInstance(context, 10).handleAction("com.pepper.android.ACTION_REGISTER_USER");

                        Logger.logError("PAgent didn't initialized, try to register again.");
                    }
                }
            }.execute();

        }
    }
}
