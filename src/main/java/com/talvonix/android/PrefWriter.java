/*
 * Stores single string entries in the private "IMH" shared preferences that PrefReader reads. Each
 * call does its own synchronous commit and then logs the written value under the "SavePref" tag.
 */
package com.talvonix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PrefWriter {

    String prefsName = "IMH";
    int prefsMode = Context.MODE_PRIVATE;
    boolean flag = false;
    Context context;
    String tag = "SavePref";
    private SharedPreferences prefs;

    public PrefWriter(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(prefsName, prefsMode);


    }

    void log(String msg) {
        Log.i(tag, msg);
    }




    /**
     * commit() writes to disk before it returns. flag is cleared first so that it holds only this
     * call's result, which is true when the write succeeded. The other three savers follow the
     * same steps with their own key.
     */
    public void savePkgName(String pkgName) {
        flag = false;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("pkgname", pkgName);
        flag = edit.commit();
        // Appending "" turns a null argument into the text "null", so log always gets a string.
        log(pkgName + "");
    }
    public void saveClassName(String className) {
        flag = false;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("classname", className);
        flag = edit.commit();
        log(className + "");
    }
    public void saveDataUrl(String dataUrl) {
        flag = false;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("dataurl", dataUrl);
        flag = edit.commit();
        log(dataUrl + "");
    }
    public void saveDlp(String dlp) {
        flag = false;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("dlp", dlp);
        flag = edit.commit();
        log(dlp + "");
    }

}
