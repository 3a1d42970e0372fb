/*
 * Robolectric tests of the tracking SDK's deep-link and push-token paths, built on
 * `TrackerFixture`. That fixture points the SDK at a `StandInServer` before each test and clears
 * its singletons after. The tests drive the install-referrer broadcast, the deferred deep link,
 * `DeepLinkActivity` and `DeepLinkTest` intents, the token refresh service and `init`. They then
 * check started activities, saved preferences, the config singleton and the finished events in
 * `AgentStore`.
 */
package com.talvonix.android;

import static com.app.med.Crickethub.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.app.med.Crickethub.activity.MainActivity;
import com.app.med.Crickethub.activity.full_scoreboard;
import com.app.med.Crickethub.talvonix.DeepLinkActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkAndTokenTest extends TrackerFixture {

    /**
     * Filters `AgentStore`'s finished events by exact name, keeping store order. When none match,
     * the list is empty and a later `get(0)` on it throws.
     */
    private static List<EventRecord> events(String name) {
        List<EventRecord> found = new ArrayList<EventRecord>();
        for (EventRecord event : AgentStore.getInstance().findFinishedEvents()) {
            if (event.name.equals(name)) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void installReferrerSavesTheTargetAndTheDeferredDeepLinkOpensItOnce() throws Exception {
        sendReferrer("utm_source=google&pkgName=com.app.med.Crickethub"
                + "&className=com.app.med.Crickethub.activity.full_scoreboard"
                + "&dataUrl=crickethub://open?c=camp7&dlp=promo");
        // The referrer is handled asynchronously, so the main looper is idled until the
        // transaction service reports it received.
        waitFor("the referrer", () -> TransactionService.getInstance(app, 10).isReferrerReceived());
        PrefReader saved = new PrefReader(app);
        assertEquals("com.app.med.Crickethub", saved.getPackageName());
        assertEquals("crickethub://open?c=camp7", saved.getDataUrl());
        assertEquals("promo", saved.getDlp());

        // The first deferred deep link starts `full_scoreboard` with the saved URL as its data. It
        // also records a `_retarget` event whose first parameter value is camp7, the URL's c
        // parameter.
        PAgent.deferredDeepLink(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(full_scoreboard.class.getName(), opened.getComponent().getClassName());
        assertEquals("crickethub://open?c=camp7", opened.getDataString());
        assertEquals("camp7", events("_retarget").get(0).params.getJSONObject(0).getString("value"));

        // A second call starts no activity and adds no second `_retarget` event, so the saved link
        // is used once.
        PAgent.deferredDeepLink(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, events("_retarget").size());
    }

    @Test
    public void deepLinkActivityRecordsReengagementOnlyWithCampaignAndPartner() throws Exception {
        // Two launches: the first URL has both c and p, the second only c, and only the first
        // yields a `_reengagement` event.
        Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("crickethub://open?c=camp1&p=partner1"))).setup();
        Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("crickethub://open?c=camp2"))).setup();
        List<EventRecord> recorded = events("_reengagement");
        assertEquals(1, recorded.size());
        // Matched as substrings of the array's JSON text, so parameter order is not fixed; c and p
        // are written under the names campaignOpenId and partnerId.
        String params = recorded.get(0).params.toString();
        assertTrue(params, params.contains("{\"name\":\"campaignOpenId\",\"value\":\"camp1\"}"));
        assertTrue(params, params.contains("{\"name\":\"partnerId\",\"value\":\"partner1\"}"));
    }

    @Test
    public void deepLinkTestOpensTheTargetOrElseTheLauncher() throws Exception {
        DeepLinkTest withTarget = Robolectric.buildActivity(DeepLinkTest.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("crickethub://deeplinktest?pkgName=com.app.med.Crickethub"
                        + "&className=com.app.med.Crickethub.activity.full_scoreboard"
                        + "&dataUrl=crickethub%3A%2F%2Fopen&c=camp3&p=p3"))).setup().get();
        Intent opened = shadowOf(withTarget).getNextStartedActivity();
        assertEquals(full_scoreboard.class.getName(), opened.getComponent().getClassName());
        assertEquals("crickethub://open", opened.getDataString());
        assertEquals("camp3", events("_reengagement").get(0).params.getJSONObject(0).getString("value"));
        // Opening a target through `DeepLinkTest` also sets `deepLinkFlag` in the config.
        assertTrue(config().deepLinkFlag);

        // With no pkgName or className in the URL, `DeepLinkTest` starts `MainActivity` instead.
        DeepLinkTest withoutTarget = Robolectric.buildActivity(DeepLinkTest.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("crickethub://deeplinktest?c=camp4"))).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(withoutTarget).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefreshedTokenIsSavedAndPostedAfterRegistration() throws Exception {
        // The service's `onTokenRefresh` stores the current instance-id token. `fcmToken` is
        // blanked before `loadConfig`, so the assertion proves the token came back from the store,
        // and `uninstallFlag` is set with it.
        Robolectric.buildService(FIIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        config().fcmToken = "";
        AgentStore.getInstance().loadConfig(config());
        assertEquals(token, config().fcmToken);
        assertTrue(config().uninstallFlag);

        // The token post is awaited after registration; it carries the token, the registered user
        // id and the app key.
        register();
        waitFor("the token post", () -> server.tokens.size() == 1);
        JSONObject post = server.tokens.get(0);
        assertEquals(token, post.getString("token"));
        assertEquals(config().userId, post.getString("user"));
        assertEquals("crickethub", post.getString("appkey"));

        // `PAgent.onTokenRefresh` saves the given token; reloading the config confirms it was
        // persisted.
        PAgent.onTokenRefresh("token-2");
        AgentStore.getInstance().loadConfig(config());
        assertEquals("token-2", config().fcmToken);
    }

    @Test
    public void initWithAHitUrlOpensTheBrowserOnce() throws Exception {
        // `init` with a hit page starts a view intent at the hit URL with pg_r set to the page and
        // appkey to the app key; the query is split off to compare the base URL.
        PAgent.init(app, "crickethub", "playstore", "page1");
        Uri hit = shadowOf(app).getNextStartedActivity().getData();
        assertEquals(server.url("/NewSDKHit.php"), hit.toString().split("\\?")[0]);
        assertEquals("page1", hit.getQueryParameter("pg_r"));
        assertEquals("crickethub", hit.getQueryParameter("appkey"));

        // A second `init` with the same arguments starts no activity.
        PAgent.init(app, "crickethub", "playstore", "page1");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
