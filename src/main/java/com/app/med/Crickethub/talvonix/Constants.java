/*
 * Holds the log tag that implementing classes inherit as TAG.
 */
package com.app.med.Crickethub.talvonix;

public interface Constants {

    String TAG = "Example";
}
