package com.app.med.Crickethub.App;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.app.med.Crickethub.VolleyRequestQueue;
import com.talvonix.android.PAgent;

/**
 * The application: starts the analytics SDK and hands every screen's request to the one queue.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
        // appid and channel come from the manifest's meta-data
        PAgent.init(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class name, so every queued request carries some
        // tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyRequestQueue.getInstance(this).add(req);
    }
}
