package com.talvonix.android;

import static com.app.med.Crickethub.Fixtures.waitFor;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.app.med.Crickethub.Fixtures;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The SDK as the app starts it (AppController.onCreate), its tracker pointed at a stand-in server.
 */
abstract class TrackerFixture {

    Application app;
    StandInServer server;

    /**
     * The tracker URLs point at a fresh server before every test.
     */
    @Before
    public void pointTrackerAtStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer().start();
        Fixtures.pointTracker(server);
    }

    @After
    public void stopStandIn() throws Exception {
        // The server is stopped first, then the singletons are cleared for the next application.
        server.stop();
        Fixtures.resetStatics();
    }

    static AppConfig config() {
        return AppConfig.getInstance();
    }

    /** The install referrer broadcast, as Play sends it (the whole referrer URL-encoded once). */
    void sendReferrer(String referrer) throws Exception {
        // The referrer is encoded once, so "utm_source=google&utm_campaign=spring" travels as
        // "utm_source%3Dgoogle%26utm_campaign%3Dspring".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", java.net.URLEncoder.encode(referrer, "UTF-8")));
    }

    /** Registration, which waits for the referrer (taken here at once) and the advertising id. */
    void register() throws Exception {
        sendReferrer("utm_source=google&utm_campaign=spring");
        // Registration is done when the config holds a user id and exactly one AgentConfig row has
        // user_id set.
        waitFor("registration", () -> !TextUtils.isEmpty(config().userId)
                && rows("AgentConfig where user_id is not null") == 1);
    }

    static List<String> names(List<EventRecord> events) {
        List<String> names = new ArrayList<String>();
        for (EventRecord event : events) {
            names.add(event.name);
        }
        return names;
    }

    int rows(String table) {
        // Opens the SDK's database file by name. Mode 0 is private.
        SQLiteDatabase db = app.openOrCreateDatabase("PepperAgent.db", 0, null);
        // table is pasted into the SQL, so it may carry a where clause, for example "AgentConfig
        // where user_id is not null".
        Cursor cursor = db.rawQuery("select count(*) from " + table, null);
        // count(*) always returns exactly one row.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
