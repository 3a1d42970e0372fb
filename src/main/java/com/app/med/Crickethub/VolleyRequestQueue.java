package com.app.med.Crickethub;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, built on first use from the application context.
 */
public class VolleyRequestQueue {

    private static RequestQueue mRequestQueue;

    public static synchronized RequestQueue getInstance(Context context) {
        if (mRequestQueue == null) {
            // Built from the application context, so this static queue never holds on to an
            // activity.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }
}
