package com.talvonix.android;

import org.json.JSONException;
import org.json.JSONObject;

class AppInfo {

  String key = "";

  String version = "";

  String channel = "";

  String sdkVersion = "3.2.10";

  String installReferrer = "";

  String deviceId = "";

  /**
   * sdkVersion comes from AppConfig rather than this object's field, and deviceId, installReferrer
   * and sdkVersion here are never written to the JSON.
   */
  JSONObject toJson() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("key", this.key);
      jsonObject.put("version", this.version);
      jsonObject.put("channel", this.channel);
      jsonObject.put("sdkVersion", AppConfig.getInstance().sdkVersion);
      jsonObject.put("installSource", AppConfig.getInstance().installSource);
      jsonObject.put("installTime", AppConfig.getInstance().installTime);
    } catch (JSONException e) {
      Logger.error("fail to create jsonApplication", e);
    }
    return jsonObject;
  }

}
