package com.talvonix.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page window: an activity from resume to pause. start and end are epoch millis; end 0 means
 * the page is still shown. windowId is 0 until the record is read back from the database.
 */
class PageRecord {
    public int windowId = 0;

    public String name = "";
    public String referer = "";
    public String date = "";
    public String hour = "";

    public long start = 0L;
    public long end = 0L;
    /**
     * Duration is in seconds and is sent exactly as stored. toJson does not compute it from start
     * and end.
     */
    public int duration = 0;

    /**
     * windowId, start and end are left out; only the derived duration in seconds is sent.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", this.name);
            json.put("referer", this.referer);
            json.put("date", this.date);
            json.put("hour", this.hour);
            json.put("duration", this.duration);
        } catch (JSONException e) {
            // On failure the partly filled object is still returned.
            Logger.error("fail to create jsonWindow", e);
        }
        return json;
    }
}
