/*
 * One app session, with start and end times in milliseconds plus date and time strings. toJson
 * sends only date, time and duration, and leaves out sessionId and both millisecond times.
 */
package com.talvonix.android;

import org.json.JSONException;
import org.json.JSONObject;

class SessionData {

    public long sessionId = 0;
    public String date = "";
    public String time = "";
    public int duration = 0;
    public long startMillis = 0;
    public long endMillis = 0;

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("date", date);
            json.put("time", time);
            json.put("duration", duration);
        } catch (JSONException e) {
            Logger.error("fail to create jsonSession", e);
        }
        return json;
    }
}
