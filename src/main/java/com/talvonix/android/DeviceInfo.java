/*
 * Holds a snapshot of device attributes with starting defaults and turns it into a JSONObject
 * whose keys match the field names.
 */
package com.talvonix.android;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo
{
    String model = "";
    String brand = "";
    String os = "";
    String osVersion = "";
    int screenWidth = 0;
    int screenHeight = 0;
    String language = "";
    String mcc = "";
    String mnc = "";
    /**
     * Starts as "2G" rather than empty, so this value is sent unless it is overwritten.
     */
    String network = "2G";

    JSONObject toJson ()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("model", model);
            json.put("brand", brand);
            json.put("os", os);
            json.put("osVersion", osVersion);
            json.put("screenWidth", screenWidth);
            json.put("screenHeight", screenHeight);
            json.put("language", language);
            json.put("mcc", mcc);
            json.put("mnc", mnc);
            json.put("network", network);
        } catch (JSONException e) {
            Logger.error("fail to create jsonDevice", e);
        }
        return json;
    }
}
