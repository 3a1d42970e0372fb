/*
 * Carries one analytics event between AgentStore's tables and its callers; toJson emits name,
 * date, time, params and duration but leaves out eventId, start and end.
 */
package com.talvonix.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventRecord
{
    /**
     * Stays 0 until the record is read back from the database.
     */
    public int eventId = 0;

    public String name = "";
    public String date = "";
    public String time = "";
    public JSONArray params = new JSONArray();

    public long start = 0L;
    public long end = 0L;
    /**
     * In whole seconds; the find methods recompute it from start and end.
     */
    public int duration = 0;

    JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("name", this.name);
            json.put("date", this.date);
            json.put("time", this.time);
            json.put("params", this.params);
            json.put("duration", this.duration);
        } catch (JSONException e) {
            Logger.error("fail to create jsonEvent", e);
        }
        return json;
    }
}
