/*
 * Robolectric tests of the tracking SDK's storage and upload, using `TrackerFixture`'s server and
 * helpers. `DeepLinkActivity` lifecycles fill the AgentSession, AgentFlow and AgentWindow tables,
 * and `PAgent.onEvent` fills events. `flush`, `LogService` and `AppJobService` send finished rows
 * to a server. That server's answer deletes the sent rows and may carry set directives that change
 * the config. Upload tests assign `config().userId` themselves rather than running registration.
 */
package com.talvonix.android;

import static com.app.med.Crickethub.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.app.med.Crickethub.Fixtures;
import com.app.med.Crickethub.talvonix.DeepLinkActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends TrackerFixture {

    /**
     * Holds the tracker.json answer file for a server built on a data directory; it is removed
     * after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void initRegistersAndSavesTheUserId() throws Exception {
        // `register` sends a referrer and waits for a user id and one AgentConfig row. The single
        // registration body then carries the application key and channel, and the referrer split
        // into fields.
        register();
        assertEquals(1, server.registrations.size());
        JSONObject post = server.registrations.get(0);
        assertEquals("crickethub", post.getJSONObject("application").getString("key"));
        assertEquals("playstore", post.getJSONObject("application").getString("channel"));
        assertEquals("google", post.getJSONObject("referrer").getString("utm_source"));
        assertEquals("3.2.10", PAgent.getVersion());

        // Blanking `userId` and reloading proves the user id and the raw referrer string, kept as
        // `campaignName`, were both persisted.
        String userId = config().userId;
        config().userId = null;
        AgentStore.getInstance().loadConfig(config());
        assertEquals(userId, config().userId);
        assertEquals("utm_source=google&utm_campaign=spring", config().campaignName);

        // an app whose manifest has no meta-data starts nothing, and does not crash
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // Runs after the meta-data is set to null; the test only requires that this returns
        // without throwing.
        PAgent.init(app);
    }

    @Test
    public void lifecycleStoresSessionsFlowsAndPageWindows() throws Exception {
        // `setup()` alone creates one session, one flow and one page window row.
        ActivityController<DeepLinkActivity> screen = Robolectric.buildActivity(DeepLinkActivity.class).setup();
        assertEquals(1, rows("AgentSession"));
        assertEquals(1, rows("AgentFlow"));
        assertEquals(1, rows("AgentWindow"));
        // the app's own calls record a page window too
        PAgent.onResume(screen.get());
        // After destroy there are two finished windows, both named `DeepLinkActivity`: one from
        // the lifecycle callbacks and one from the explicit `onResume`. One session is finished,
        // and a job with id 1000 for `AppJobService` is pending.
        screen.pause().stop().destroy();

        List<PageRecord> windows = AgentStore.getInstance().findFinishedWindows();
        assertEquals(2, windows.size());
        assertEquals("DeepLinkActivity", windows.get(0).name);
        assertEquals("DeepLinkActivity", windows.get(1).name);
        assertEquals(1, AgentStore.getInstance().findFinishedSessions().size());
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1000);
        assertEquals(AppJobService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void aRotationOrABackgroundSpellWithinTheTimeoutKeepsTheSession() throws Exception {
        ActivityController<DeepLinkActivity> screen = Robolectric.buildActivity(DeepLinkActivity.class).setup();
        // Kept so `assertSame` can show no new session object was made.
        SessionData session = config().currentSession;
        // the timeout is in minutes
        PAgent.setSessionTimeout(1);
        // Backgrounded for 1.1 s, far under the one-minute timeout, then resumed and recreated as
        // on rotation. The same `SessionData` stays current and only one AgentSession row exists.
        screen.pause().stop();
        Thread.sleep(1100);
        screen.start().resume();
        screen.recreate();
        assertSame(session, config().currentSession);
        assertEquals(1, rows("AgentSession"));
    }

    @Test
    public void eventsAreStoredWithTheirParameters() throws Exception {
        // `onEventEnd("open")` leaves the stored order open, search, _revenue. Each event's
        // parameters are a JSON array of name/value objects, and the revenue is stored as the
        // string "250".
        PAgent.onEvent("open");
        PAgent.onEvent("search", Collections.singletonMap("q", "kohli"));
        PAgent.onRevenue(250);
        PAgent.onEventEnd("open");
        List<EventRecord> events = AgentStore.getInstance().findFinishedEvents();
        assertEquals(java.util.Arrays.asList("open", "search", "_revenue"), names(events));
        assertEquals("kohli", events.get(1).params.getJSONObject(0).getString("value"));
        assertEquals("250", events.get(2).params.getJSONObject(0).getString("value"));
    }

    @Test
    public void flushUploadsEverythingOnceAMinuteAndFollowsTheTrackersDirectives() throws Exception {
        // `next` is the server the directives redirect logs to. `directing` answers uploads with
        // tracker.json from `data`, whose "set" list holds key=value directives.
        StandInServer next = new StandInServer().start();
        File data = temp.newFolder();
        Files.write(new File(data, "tracker.json").toPath(), new JSONObject().put("set", new JSONArray()
                .put("log_upload_url=" + next.url("/intf/a/1/log"))
                .put("blockEvent=crickethub-secret")).toString().getBytes());
        StandInServer directing = new StandInServer(data).start();
        Fixtures.pointTracker(directing);
        // A user id is set directly so `flush` can upload without registering.
        config().userId = "user-1";
        try {
            Robolectric.buildActivity(DeepLinkActivity.class).setup().pause().stop().destroy();
            Thread.sleep(10);
            // the next launch marks the earlier flows as done
            Robolectric.buildActivity(DeepLinkActivity.class).setup();
            PAgent.onEvent("open");
            // The true third argument marks daily as unique: two identical calls give one uploaded
            // event, and the upload empties the store's unique events.
            PAgent.onEvent("daily", Collections.singletonMap("k", "v"), true);
            PAgent.onEvent("daily", Collections.singletonMap("k", "v"), true);

            PAgent.flush();
            // the tracker's answer deletes the sent rows, then its directives are applied
            waitFor("upload", () -> config().blockedEvents.contains("crickethub-secret"));
            assertEquals(1, directing.uploads.size());
            JSONObject upload = directing.uploads.get(0);
            assertEquals(1, upload.getJSONArray("sessions").length());
            assertEquals("DeepLinkActivity", upload.getJSONArray("windows").getJSONObject(0).getString("name"));
            assertEquals("DeepLinkActivity", upload.getJSONArray("flows").getString(0));
            JSONArray events = upload.getJSONArray("events");
            // open and one daily: the second identical daily is not uploaded.
            assertEquals(2, events.length());
            assertEquals("open", events.getJSONObject(0).getString("name"));
            assertEquals("daily", events.getJSONObject(1).getString("name"));
            assertTrue(AgentStore.getInstance().findFinishedSessions().isEmpty());
            assertTrue(AgentStore.getInstance().findFinishedWindows().isEmpty());
            assertTrue(AgentStore.getInstance().findUniqueEvents().isEmpty());

            // the set directives: a new log URL, saved, and a blocked event
            assertEquals(next.url("/intf/a/1/log"), config().logUploadUrl);
            AgentStore.getInstance().loadConfig(config());
            assertEquals(next.url("/intf/a/1/log"), config().logUploadUrl);

            // Within 500 ms nothing reaches the new log URL, because less than a minute has passed
            // since the last flush.
            PAgent.onEvent("secret");
            PAgent.onEvent("visible");
            PAgent.onEvent("daily", Collections.singletonMap("k", "v"), true);
            PAgent.flush();
            Thread.sleep(500);
            assertEquals(0, next.uploads.size());

            // a minute later (the SDK reads the wall clock)
            config().lastFlushTime -= 60;
            PAgent.flush();
            waitFor("second upload", () -> next.uploads.size() == 1);
            JSONArray second = next.uploads.get(0).getJSONArray("events");
            // Only visible: secret is blocked by the directive, and the repeated unique daily is
            // not sent again.
            assertEquals(1, second.length());
            assertEquals("visible", second.getJSONObject(0).getString("name"));
        } finally {
            // Both extra servers are stopped even on failure; the fixture's own server is stopped
            // by its `@After`.
            next.stop();
            directing.stop();
        }
    }

    @Test
    public void aFailedUploadKeepsTheRows() throws Exception {
        // Starting then stopping yields a URL on which nothing answers, so the upload fails.
        StandInServer gone = new StandInServer().start();
        gone.stop();
        config().logUploadUrl = gone.url("/intf/a/1/log");
        config().userId = "user-1";
        PAgent.onEvent("open");
        PAgent.flush();
        // After a second the event is still a finished row, since no answer came back to delete
        // it.
        Thread.sleep(1000);
        assertEquals(Collections.singletonList("open"), names(AgentStore.getInstance().findFinishedEvents()));
    }

    @Test
    public void logServiceAndJobServiceUpload() throws Exception {
        config().userId = "user-1";
        // The config is written to the store as well as set in memory before the services run.
        AgentStore.getInstance().saveConfig(config());
        PAgent.onEvent("from-log-service");
        // `LogService` is started with flags 0 and start id 1. Waiting for its rows to be deleted
        // keeps the job's upload limited to the new event.
        Robolectric.buildService(LogService.class).create().startCommand(0, 1);
        waitFor("log service upload", () -> server.uploads.size() == 1);

        waitFor("rows deleted", () -> AgentStore.getInstance().findFinishedEvents().isEmpty());
        PAgent.onEvent("from-job");
        AppJobService jobService = Robolectric.buildService(AppJobService.class).create().get();
        // `onStartJob` is called directly with null parameters. Its upload is the server's second
        // and carries from-job first, and the shadow then reports the job finished.
        jobService.onStartJob(null);
        waitFor("job upload", () -> server.uploads.size() == 2);
        waitFor("job finished", () -> shadowOf(jobService).getIsJobFinished());
        assertEquals("from-job", server.uploads.get(1).getJSONArray("events").getJSONObject(0).getString("name"));
    }
}
