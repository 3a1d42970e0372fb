/*
 * Drives the app's screens under Robolectric against a local HTTP server that serves the files in
 * stubs/data. Each test builds activities, selects tabs or menu items, waits with waitFor for
 * Volley's asynchronous answers, then reads the rendered rows by asking adapters for fresh views.
 * Before each test a server is started and proxyJvm is called on it; after each, the proxy is
 * removed, the server is stopped and Fixtures.resetStatics runs. Tests that need unusual answers
 * either serve an edited copy of the data or install a holding server that delays its replies.
 */
package com.app.med.Crickethub;

import static com.app.med.Crickethub.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.med.Crickethub.Fragments.FragmentBatting;
import com.app.med.Crickethub.Fragments.FragmentBowling;
import com.app.med.Crickethub.Fragments.FragmentInfo;
import com.app.med.Crickethub.Fragments.FragmentUpcomingMatch;
import com.app.med.Crickethub.Fragments.Lastestnews;
import com.app.med.Crickethub.Fragments.SearchPlayerFragment;
import com.app.med.Crickethub.Fragments.bat_bowl_ining_4;
import com.app.med.Crickethub.Fragments.iplschedule;
import com.app.med.Crickethub.Fragments.livecricket;
import com.app.med.Crickethub.Fragments.recent;
import com.app.med.Crickethub.activity.MainActivity;
import com.app.med.Crickethub.activity.PlayerDetailsActivity;
import com.app.med.Crickethub.activity.full_scoreboard;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The data screens, against the stand-in server and stubs/data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
public class AppScreensTest {

    /**
     * A fresh folder for each test, deleted afterwards; copyOfData builds the edited data inside
     * it, so stubs/data itself is never changed.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Whichever server is current; serve replaces it, and stopServer stops the one that is current
     * at the end.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        serve(new StandInServer());
    }

    @After
    public void stopServer() throws Exception {
        StandInServer.unproxyJvm();
        server.stop();
        Fixtures.resetStatics();
    }

    private void serve(StandInServer next) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = next.start();
        server.proxyJvm();
    }

    @Test
    public void liveAndRecentListTheirMatchesAndOpenTheFourthInnings() throws Exception {
        // setup() runs create, start and resume, so the pager has already built its first pages;
        // fragment() returns null for any page whose view does not exist yet.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment live = fragment(main, livecricket.class);
        ListFragment done = fragment(main, recent.class);
        // Both tabs filter the same feed, so each expects one row; the wait polls until both
        // answers have been applied.
        waitFor("live and recent rows", () -> live.getListAdapter().getCount() == 1 && done.getListAdapter().getCount() == 1);
        assertEquals("IND vs AUS, 4th Test", text(row(live.getListView(), 0), android.R.id.text1));
        assertEquals("Day 4: India need 87 runs", text(row(live.getListView(), 0), android.R.id.text2));
        assertEquals("NZ vs SA, 3rd Test", text(row(done.getListView(), 0), android.R.id.text1));

        bat_bowl_ining_4 card = tapAndOpenScorecard(main, live);
        assertEquals("India19(6 /Ovs)", ((TextView) card.getView().findViewById(R.id.Batteam_description)).getText().toString());
        ListView batting = card.getView().findViewById(R.id.list);
        ListView bowling = card.getView().findViewById(R.id.list_bowlings);
        assertEquals(3, batting.getAdapter().getCount());
        assertEquals("KL Rahul", text(row(batting, 0), R.id.batsman_name));
        assertEquals("c Wade b Cummins", text(row(batting, 0), R.id.out_description));
        assertEquals("53.33", text(row(batting, 0), R.id.strike_rate));
        assertEquals(3, bowling.getAdapter().getCount());
        assertEquals("Nathan Lyon", text(row(bowling, 1), R.id.bowlename));
        assertEquals("1", text(row(bowling, 1), R.id.M));

        // The second tap overwrites the static datapath, so this scorecard belongs to the
        // completed match.
        card = tapAndOpenScorecard(main, done);
        ListView recentBatting = card.getView().findViewById(R.id.list);
        assertEquals(2, recentBatting.getAdapter().getCount());
        assertEquals("Kane Williamson", text(row(recentBatting, 0), R.id.batsman_name));
    }

    private bat_bowl_ining_4 tapAndOpenScorecard(MainActivity main, ListFragment list) throws Exception {
        ListView view = list.getListView();
        // The click reaches onListItemClick, which sets full_scoreboard's datapath and starts it;
        // Robolectric records the Intent instead of launching anything, so the test reads the
        // Intent back and builds the activity from it.
        view.performItemClick(row(view, 0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(full_scoreboard.class.getName(), next.getComponent().getClassName());
        full_scoreboard board = Robolectric.buildActivity(full_scoreboard.class, next).setup().get();
        bat_bowl_ining_4 card = (bat_bowl_ining_4) board.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView bowling = card.getView().findViewById(R.id.list_bowlings);
        // Waits for bowling rows and visibility, since the scorecard fills in only after its own
        // request answers.
        waitFor("scorecard rows", () -> bowling.getAdapter().getCount() > 0 && bowling.getVisibility() == View.VISIBLE);
        return card;
    }

    @Test
    public void newsTabListsHeadlines() throws Exception {
        // Position 2 is the third TAB_LABELS entry, the news tab; positions 3 and 4 below are
        // upcoming and players.
        MainActivity main = showTab(2);
        ListFragment news = fragment(main, Lastestnews.class);
        waitFor("news rows", () -> news.getListAdapter().getCount() == 2);
        assertEquals("Kohli ruled out of Dharamsala Test", text(row(news.getListView(), 0), android.R.id.text1));
    }

    @Test
    public void upcomingTabSplitsEachMatchIntoNameAndInfo() throws Exception {
        MainActivity main = showTab(3);
        RecyclerView list = fragment(main, FragmentUpcomingMatch.class).getView().findViewById(R.id.rv);
        waitFor("upcoming rows", () -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount());
        // bind gives a freshly bound row view without needing a RecyclerView layout pass.
        View row = bind(list, 0);
        assertEquals("India vs Australia", text(row, R.id.matchname));
        assertEquals(" 4th Test", text(row, R.id.matchinfo));
        assertEquals("25 March", text(row, R.id.matchdate));
        // a name with no comma has no info part
        assertEquals("Ireland vs Afghanistan", text(bind(list, 3), R.id.matchname));
        assertEquals("", text(bind(list, 3), R.id.matchinfo));
        // The loading dialog must already be closed once the rows are present.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playerSearchOpensThePlayersInfoBattingAndBowling() throws Exception {
        MainActivity main = showTab(4);
        View search = fragment(main, SearchPlayerFragment.class).getView();
        ((EditText) search.findViewById(R.id.enterPlayername)).setText("KOH");
        // Searches for the partial name typed above; the result list gets its adapter only after
        // the answer arrives.
        search.findViewById(R.id.search).performClick();
        RecyclerView players = search.findViewById(R.id.rvPlayerList);
        waitFor("search results", () -> players.getAdapter() != null);
        assertEquals(1, players.getAdapter().getItemCount());
        View row = bind(players, 0);
        assertEquals("Virat Kohli", text(row, R.id.playername));
        // Tapping the card starts PlayerDetailsActivity with a pid extra, which the recorded
        // Intent exposes.
        row.findViewById(R.id.cv).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("253802", next.getStringExtra("pid"));
        PlayerDetailsActivity details = Robolectric.buildActivity(PlayerDetailsActivity.class, next).setup().get();
        assertEquals("Virat Kohli", details.getTitle().toString());
        View info = fragment(details, FragmentInfo.class).getView();
        View batting = fragment(details, FragmentBatting.class).getView();
        waitFor("info and batting", () -> !text(info, R.id.playername).isEmpty() && !text(batting, R.id.mTest).isEmpty());
        assertEquals("India", text(info, R.id.playerCountryname));
        assertEquals("Right-hand bat", text(info, R.id.txtBattingStyle));
        assertEquals("60", text(batting, R.id.mTest));
        assertEquals("9588", text(batting, R.id.rOdi));
        // an empty figure shows "--" in red
        TextView hundreds = batting.findViewById(R.id.hundredT20);
        assertEquals("--", hundreds.getText().toString());
        assertEquals(Color.RED, hundreds.getCurrentTextColor());
        ImageView photo = info.findViewById(R.id.player_image);
        waitFor("photo", () -> photo.getDrawable() != null);

        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(2);
        // The bowling page is third, so the pager creates it only after setCurrentItem(2); until
        // then fragment() returns null.
        waitFor("bowling page", () -> fragment(details, FragmentBowling.class) != null);
        View bowling = fragment(details, FragmentBowling.class).getView();
        waitFor("bowling", () -> !text(bowling, R.id.eOdi).isEmpty());
        assertEquals("6.22", text(bowling, R.id.eOdi));
        assertEquals("1/13", text(bowling, R.id.bbiT20));
    }

    @Test
    public void iplScheduleListsThisSeasonsMatchesWithSeriesTeamsAndFlags() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called directly instead of through a real menu, which swaps the schedule into the
        // container just as a tap would.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.ipl_schedule));
        iplschedule schedule = fragment(main, iplschedule.class);
        ListView list = schedule.getView().findViewById(R.id.list_tracks);
        waitFor("schedule rows", () -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        // The expected series name is built from Year.now() instead of a fixed year, so the test
        // keeps passing from year to year.
        assertEquals("Indian Premier League " + Year.now(), text(row, R.id.about));
        assertEquals("SRH", text(row, R.id.team1_name_ipl));
        assertEquals("RCB", text(row, R.id.team2_name_ipl));
        assertEquals("Starts in 20:00", text(row, R.id.vs));
        assertEquals("MI", text(row(list, 1), R.id.team1_name_ipl));
        ImageView flag = row.findViewById(R.id.team1_img);
        waitFor("flag", () -> flag.getDrawable() != null);

        // opened again and back: the first schedule's view is rebuilt and downloads afresh
        main.onOptionsItemSelected(new RoboMenuItem(R.id.ipl_schedule));
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().popBackStackImmediate();
        ListView again = fragment(main, iplschedule.class).getView().findViewById(R.id.list_tracks);
        // The latest dialog is the one shown for the rebuilt schedule's new download.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the new download", () -> !loading.isShowing());
        assertEquals(2, again.getAdapter().getCount());
    }

    @Test
    public void refusedPlayerRequestsFailOnceAndARotationClosesTheirDialogs() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger calls = new AtomicInteger();
        // Every request from here on is held until release and then refused with status 401.
        HttpServer refusing = holding(release, calls, 401, "{\"error\":\"refused\"}");
        try {
            ActivityController<PlayerDetailsActivity> details = Robolectric.buildActivity(PlayerDetailsActivity.class,
                    new Intent().putExtra("name", "Virat Kohli").putExtra("pid", "253802")).setup();
            List<Dialog> loading = new ArrayList<>(ShadowDialog.getShownDialogs());
            // setup shows two loading dialogs; they are copied because the shadow's list keeps
            // growing once the recreated activity shows its own.
            assertEquals(2, loading.size());
            // Recreating only after the first request has reached the server makes the recreation
            // happen while that request is still in flight.
            waitFor("the first request", () -> calls.get() == 1);
            details.recreate();
            for (Dialog dialog : loading) {
                assertTrue(!dialog.isShowing());
            }
            // Releases every held request, including those sent by the recreated activity.
            release.countDown();
            waitFor("the refusals", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            // the refusal itself, not a failure of the network thread, reaches the error listener
            // and is not asked again
            assertEquals("", ShadowToast.getTextOfLatestToast());
            // The count after the refusals must stay the same over half a second, proving no
            // request is retried.
            int asked = calls.get();
            Thread.sleep(500);
            assertEquals(asked, calls.get());
        } finally {
            // In finally, so the port is closed even when an assertion fails.
            refusing.stop(0);
        }
    }

    @Test
    public void aMalformedAnswerAfterTheScreensCloseIsDropped() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer malformed = holding(release, new AtomicInteger(), 200, "not json");
        try {
            // Set by hand because no list tap occurs here; the scorecard fragment needs a match
            // path to request.
            full_scoreboard.datapath = "2017/2017_IND_AUS/IND_AUS_MAR25_MAR29/";
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.get().onOptionsItemSelected(new RoboMenuItem(R.id.ipl_schedule));
            // Taken through its full lifecycle to destroyed while its request is still held by the
            // server.
            Robolectric.buildActivity(full_scoreboard.class).setup().pause().stop().destroy();
            main.pause().stop().destroy();
            // Only after everything is destroyed does the malformed body go out; the sleep lets
            // the network threads receive it, and idling the main looper runs any callback that
            // was delivered. The test passes as long as none of this throws.
            release.countDown();
            Thread.sleep(500);
            shadowOf(getMainLooper()).idle();
        } finally {
            malformed.stop(0);
        }
    }

    /** A server for every http host that holds each answer until released, then sends it. */
    private static HttpServer holding(CountDownLatch release, AtomicInteger calls, int status, String body) throws Exception {
        // Port 0 asks the system for any free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each held exchange its own thread; on a single thread, the first
        // request waiting on the latch would block every other request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // Counted before waiting, so a test can see that a request arrived while it is still
            // held.
            calls.incrementAndGet();
            try {
                release.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and then answers anyway.
                Thread.currentThread().interrupt();
            }
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which is what the response body actually writes.
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Only the proxy port changes; the proxy host stays as the earlier proxyJvm call left it,
        // so routed requests now land here.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    @Test
    public void upcomingServerErrorToastsAndClosesTheDialog() throws Exception {
        File data = copyOfData();
        // With calendar.json gone from the served copy, the upcoming tab's request gets no
        // calendar data back.
        Files.delete(new File(data, "calendar.json").toPath());
        serve(new StandInServer(data));
        MainActivity main = showTab(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor("the error", () -> !dialog.isShowing());
        assertNotNull(ShadowToast.getLatestToast());
        // A null adapter shows that the list was never filled.
        assertNull(((RecyclerView) fragment(main, FragmentUpcomingMatch.class).getView().findViewById(R.id.rv)).getAdapter());
    }

    @Test
    public void upcomingMalformedAnswerLeavesTheListEmpty() throws Exception {
        File data = copyOfData();
        // Valid JSON that lacks the fields the upcoming tab reads.
        Files.write(new File(data, "calendar.json").toPath(), "{\"status\":\"ok\"}".getBytes());
        serve(new StandInServer(data));
        MainActivity main = showTab(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor("the answer", () -> !dialog.isShowing());
        assertNull(((RecyclerView) fragment(main, FragmentUpcomingMatch.class).getView().findViewById(R.id.rv)).getAdapter());
    }

    private File copyOfData() throws Exception {
        // newFolder fails if the folder already exists, so this helper may run only once per test.
        File copy = temp.newFolder("data");
        for (String name : new String[]{"calendar.json", "matches.json", "news.json", "players.json", "schedule.json"}) {
            Files.copy(new File("stubs/data", name).toPath(), new File(copy, name).toPath());
        }
        return copy;
    }

    private MainActivity showTab(int position) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // The pager can follow the tab selection a little later, so the helper waits for it
        // instead of asserting at once.
        waitFor("tab " + position, () -> ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem() == position);
        return main;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Pending transactions are run first so fragments that were committed but not yet attached
        // can be found.
        activity.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Exact class comparison is used because recent extends livecricket, so an instanceof
            // test would return the wrong tab; fragments without a view are skipped.
            if (f.getClass() == type && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // A null convertView makes the adapter inflate a new row, so the result reflects only the
        // adapter's data and not any on-screen view.
        return adapter.getView(position, null, list);
    }

    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a holder directly, so no layout or scrolling is needed.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
