/*
 * Lazily created singleton holding the SDK's shared settings and runtime state, including
 * identifiers, upload and tracking options, install details and the current page, flow and
 * session, which other classes read and assign directly through its package-visible fields.
 */
package com.talvonix.android;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.HashSet;

class AppConfig {

  private static AppConfig instance = null;

  Context context;

  String userId = null;

  final String sdkVersion = "3.2.10";
  String appKey = null;

  /**
   * Defaults to Organic until something assigns another channel.
   */
  String channel = "Organic";

  String campaignName = null;

  /**
   * Copied from AnalyticsUtil.logUrl once, when the singleton is constructed.
   */
  String logUploadUrl = AnalyticsUtil.logUrl;

  Boolean debugEnabled = true;
  int sessionTimeoutMinutes = 30;

  boolean reportLocation = false;

  HashSet<String> blockedEvents = new HashSet<String>();

  HashMap<String, String> uniqueEventDates = new HashMap<String, String>();

  Long lastFlushTime = 0L;

  Long latitude;

  Long lastPauseTime;

  Long longitude;

  Boolean uninstallFlag = false;

  Boolean deepLinkFlag = false;

  String fcmToken = "";

  String advertisingId = "";

  String installSource = "";

  String installTime = "";

  Boolean calledBrowser = false;

  PageRecord currentWindow;

  FlowRecord currentFlow;

  SessionData currentSession;

  private AppConfig() {
  }

  /**
   * The first call creates the instance and every later call returns that same object, so all
   * callers share one set of fields.
   */
  public static AppConfig getInstance() {
    if (AppConfig.instance == null) {
      AppConfig.instance = new AppConfig();
    }
    return AppConfig.instance;
  }

  /**
   * Reads versionName from the package manager, so context must be assigned first; if the package
   * lookup fails, the error is logged and "1.0" is returned.
   */
  public String getAppVersion() {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.error("fail to get app version", e);
    }
    return "1.0";
  }
}
