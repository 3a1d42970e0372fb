package com.talvonix.android;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Process-wide settings shared by the SDK; getInstance is unsynchronized and the fields are
 * mutated directly without locking.
 */
class AppConfig {

  private static AppConfig instance = null;

  /**
   * Must be set before getAppVersion is called, otherwise that call fails with a
   * NullPointerException.
   */
  Context context;

  String appKey = null;

  final String sdkVersion = "3.2.10";
  String channel = null;

  /**
   * Defaults to Organic until something assigns another install type.
   */
  String installType = "Organic";

  String campaignName = null;

  String defaultSource = AnalyticsUtil.logUrl;

  Boolean enabled = true;
  /**
   * Number of minutes used as the session timeout; defaults to 30.
   */
  int sessionTimeoutMinutes = 30;

  boolean debugMode = false;

  HashSet<String> seenKeys = new HashSet<String>();

  HashMap<String, String> cache = new HashMap<String, String>();

  Long counter = (long) 0;

  Long lastLaunchTime;

  Long lastPauseTime;

  Long lastUploadTime;

  Boolean flagT = false;

  Boolean flagU = false;

  String advertisingId = "";

  String userId = "";

  String installSource = "";

  String installTime = "";

  Boolean flagZ = false;

  PageRecord session;

  FlowRecord preferences;

  SessionData installer;

  private AppConfig() {
  }

  public static AppConfig getInstance() {
    if (AppConfig.instance == null) {
      AppConfig.instance = new AppConfig();
    }
    return AppConfig.instance;
  }

  public String getAppVersion() {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.error("fail to get app version", e);
    }
    // Fallback version reported when the package manager cannot find this package.
    return "1.0";
  }
}
