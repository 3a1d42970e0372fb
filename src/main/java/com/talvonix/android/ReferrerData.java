/*
 * Holds the fields of an install referrer query string: the utm_* campaign values, anid, and the
 * pkgName, className, dataUrl and dlp entries. The string constructor parses the query through
 * AnalyticsUtil.parseQuery and copies each key that is present. toJson sends only the campaign
 * fields and anid.
 */
package com.talvonix.android;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferrerData {

    public String utmSource = "";
    public String utmMedium = "";
    public String utmTerm = "";
    public String utmContent = "";
    public String utmCampaign = "";
    public String anid = "";
    public String pkgName = "";
    public String className = "";
    public String dataUrl = "";
    public String dlp = "";

    public ReferrerData(){}

    /**
     * A null referrer leaves every field as an empty string. Keys missing from the parsed map also
     * keep "". For example, if the map holds only utm_source and anid, those two fields change and
     * the other eight stay empty.
     */
    public ReferrerData(String referrer){
        if(referrer==null)return;
        try {
            Map<String,String> param = AnalyticsUtil.parseQuery(referrer);
            Logger.debug("pepper_Referrer_param---" + param);
            if(param.get("utm_source")!=null)
            utmSource = param.get("utm_source");
            if(param.get("utm_medium")!=null)
                utmMedium = param.get("utm_medium");
            if(param.get("utm_term")!=null)
                utmTerm = param.get("utm_term");
            if(param.get("utm_content")!=null)
                utmContent = param.get("utm_content");
                if(param.get("utm_campaign")!=null)
                    utmCampaign = param.get("utm_campaign");
                if(param.get("anid")!=null)
                    anid = param.get("anid");
                if(param.get("pkgName")!=null)
                    pkgName = param.get("pkgName");
                if(param.get("className")!=null)
                    className = param.get("className");
                if(param.get("dataUrl")!=null)
                    dataUrl = param.get("dataUrl");
                if(param.get("dlp")!=null)
                    dlp = param.get("dlp");

            } catch (Exception e) {
            // Parsing fails part-way on any exception. That exception is logged, and the fields
            // already copied keep their values.
            Logger.error("failed to parse referrer", e);
        }
    }

    /**
     * pkgName, className, dataUrl and dlp are not put in the JSON. On a JSONException the object
     * built so far is returned, so the result is never null.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("utm_source", utmSource);
            json.put("utm_medium", utmMedium);
            json.put("utm_term",utmTerm);
            json.put("utm_content",utmContent);
            json.put("utm_campaign",utmCampaign);
            json.put("anid",anid);
        } catch (JSONException e) {
            Logger.error("failed to create json", e);
        }
        return json;
    }
}
