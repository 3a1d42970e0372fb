/*
 * Reads four string entries from the private "IMH" shared preferences, the same file and keys that
 * PrefWriter writes.
 */
package com.talvonix.android;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefReader {

    String prefsName = "IMH";
    int prefsMode = Context.MODE_PRIVATE;
    boolean flag = false;
    Context context;
    String tag = "ReadPref";
    String value = "";
    private SharedPreferences prefs;

    public PrefReader(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(prefsName, prefsMode);
    }



    /**
     * Each getter returns the stored string, or an empty string when the key was never written.
     * The result is also left in the shared value field, which the next getter call overwrites.
     */
    public String getPackageName() {
        value="";
        value = prefs.getString("pkgname", "");

        return value;
    }
    public String getClassName() {
        value="";
        value = prefs.getString("classname", "");
        return value;
    }
    public String getDataUrl() {
        value="";
        value = prefs.getString("dataurl", "");
        return value;
    }
    public String getDlp() {
        value="";
        value = prefs.getString("dlp", "");
        return value;
    }

}
