/*
 * Describes the host application and turns that description into a JSON object; the key, version
 * and channel come from this object, while the remaining values come from the shared AppConfig.
 */
package com.talvonix.android;

import org.json.JSONException;
import org.json.JSONObject;

class AppInfo {

  String key = "";

  String version = "";

  String channel = "";

  String sdkVersion = "3.2.10";

  String installSource = "";

  String installTime = "";

  /**
   * sdkVersion, installSource and installTime are written from AppConfig, not from this object's
   * fields of the same names.
   */
  JSONObject toJson() {
    JSONObject jsonObject = new JSONObject();
    // If a put fails, the error is logged and the object is returned with only the entries written
    // before the failure.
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
