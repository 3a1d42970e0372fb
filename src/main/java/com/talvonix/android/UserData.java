/*
 * Holds device and advertising identifiers for one user. toJson puts all five under keys of the
 * same names, and on a JSONException it logs and returns the partial object.
 */
package com.talvonix.android;

import org.json.JSONException;
import org.json.JSONObject;

class UserData {

    public String id = "";
    public String idfa = "";
    public String advertisingId = "";
    public String deviceId = "";
    public String imei = "";

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("idfa", idfa);
            json.put("advertisingId", advertisingId);
            json.put("deviceId", deviceId);
            json.put("imei", imei);
        } catch (JSONException e) {
            Logger.error("fail to create jsonUser",e);
        }
        return json;
    }

}
