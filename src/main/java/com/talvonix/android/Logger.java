/*
 * Writes Android log lines under one fixed tag. Debug lines appear only while
 * AppConfig.debugEnabled is set, and errors are always written.
 */
package com.talvonix.android;

import android.util.Log;

class Logger {
    static void noop() {

    }
static void debug(String msg) {
        if (AppConfig.getInstance().debugEnabled) {
            Log.d("Pepper", msg);
        }
}
static void error(String msg, Throwable t) {
    Log.e("Pepper", msg, t);
}
static  void logError(String msg)
{
    Log.e("Pepper",msg);
}


}
