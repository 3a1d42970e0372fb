/*
 * Stores a single logged-in flag in a private SharedPreferences file named by PREF_NAME. The
 * constructor opens the file and its editor, setLogin writes the flag and waits for the write, and
 * isLoggedIn reads it back.
 */
package com.app.med.Crickethub.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared preferences mode
    int PRIVATE_MODE = 0;

    // Constructor
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();


    }

    private static final String PREF_NAME = "innoexcel";

    // LogCat tag
    private static String TAG ="SessionManager";

    // All Shared Preferences Keys
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

    /**
     * commit writes synchronously, so the new value is on disk before the log line runs.
     */
    public void setLogin(boolean isLoggedIn) {

        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);

        // commit changes
        editor.commit();

        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn(){
        // Returns false when the flag has never been written.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }



}
