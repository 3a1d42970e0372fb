/*
 * Builds the launcher screen: adds one tab per TAB_LABELS entry, backs the pager with a
 * PagerAdapter sized by the resulting tab count, and wires tabs and pager so selecting either one
 * moves the other. The options menu's schedule item swaps an iplschedule fragment into
 * R.id.container and records the swap on the back stack, so Back undoes it.
 */
package com.app.med.Crickethub.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.app.med.Crickethub.Fragments.iplschedule;
import com.app.med.Crickethub.R;
import com.app.med.Crickethub.adapter.PagerAdapter;

/**
 * Launcher screen: five tabs (live, recent, news, upcoming, players) over one pager.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The array order is the tab order, so tab positions, and the pager pages they select, follow
     * it.
     */
    private static final int[] TAB_LABELS = {R.string.tab_live, R.string.tab_recent,
            R.string.tab_news, R.string.tab_upcoming, R.string.tab_players};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        for (int label : TAB_LABELS) {
            tabLayout.addTab(tabLayout.newTab().setText(label));
        }
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Must come after the loop, since the page count is read from the tabs already added.
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        // keep the tabs and the pager in step both ways
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ipl_schedule) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new iplschedule())
                    .addToBackStack(null)
                    .commit();
            // Returning true marks the schedule item as handled; every other item goes to the
            // superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
