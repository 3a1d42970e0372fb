/*
 * Robolectric checks of the app's activities: the main screen's five tabs and their fragment
 * classes, tab-to-pager syncing, the IPL schedule menu item, the player details pager and the
 * scoreboard's fragment. Each test builds its activity fresh. The `@After` hook clears
 * process-wide singletons so the next test's application creates them again.
 */
package com.app.med.Crickethub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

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

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs after every test, since the request queue and SDK singletons would otherwise survive
     * into the next test's application.
     */
    @After
    public void resetStatics() throws Exception {
        Fixtures.resetStatics();
    }

    @Test
    public void mainShowsFiveLabelledTabsAndTheIplMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.pager);
        // `labels` and `pages` are parallel arrays indexed by tab position: index 0 pairs "Live"
        // with `livecricket`, index 4 pairs "Players" with `SearchPlayerFragment`.
        String[] labels = {"Live", "Recent", "News", "Upcoming", "Players"};
        Class<?>[] pages = {livecricket.class, recent.class, Lastestnews.class,
                FragmentUpcomingMatch.class, SearchPlayerFragment.class};
        assertEquals(5, tabs.getTabCount());
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(labels[i], tabs.getTabAt(i).getText().toString());
            // The cast requires the pager's adapter to be a `FragmentStatePagerAdapter`. Comparing
            // `getClass()` exactly means a subclass of the expected fragment would fail.
            assertEquals(pages[i], ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        // Selecting tab 3 ("Upcoming") has to move the pager to item 3, which shows the tab layout
        // and pager are linked.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());

        // The menu item is passed straight to `onOptionsItemSelected` without inflating a menu.
        // `executePendingTransactions` makes the fragment change complete before the container is
        // inspected.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ipl_schedule));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof iplschedule);
    }

    @Test
    public void playerDetailsShowsTitleAndThreePages() {
        // The activity reads the "name" and "pid" extras; the title assertion shows the name extra
        // becomes the activity title.
        Intent intent = new Intent().putExtra("name", "Virat Kohli").putExtra("pid", "253802");
        PlayerDetailsActivity activity = Robolectric.buildActivity(PlayerDetailsActivity.class, intent).setup().get();
        assertEquals("Virat Kohli", activity.getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.pager);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Only the third tab's label is checked here; the pager loop below covers all three pages.
        assertEquals("Bowling", tabs.getTabAt(2).getText().toString());
        Class<?>[] pages = {FragmentInfo.class, FragmentBatting.class, FragmentBowling.class};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            // Idling the main looper for one simulated second lets the page change and its
            // fragment transactions settle before the resumed state is read.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            boolean shown = false;
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Becomes true if any attached fragment is exactly the expected class and resumed.
                // Neighbour pages kept attached by the pager do not matter as long as the expected
                // one is resumed.
                shown |= f.getClass() == pages[i] && f.isResumed();
            }
            // The expected fragment's simple name is the failure message, so a failure names the
            // page that was not shown.
            assertTrue(pages[i].getSimpleName(), shown);
        }
    }

    @Test
    public void scoreboardShowsTheFourthInnings() {
        full_scoreboard activity = Robolectric.buildActivity(full_scoreboard.class).setup().get();
        // The fourth-innings fragment must be the one placed in `android.R.id.content`, the
        // activity's root content container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof bat_bowl_ining_4);
    }
}
