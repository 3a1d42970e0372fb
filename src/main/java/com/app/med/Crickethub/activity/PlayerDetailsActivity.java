/*
 * Shows one player's profile as three swipeable pages, info, batting and bowling, through an
 * inline FragmentPagerAdapter whose count and titles both come from PAGE_TITLES, with the title
 * bar set from the name extra. setupWithViewPager builds the tab strip from getPageTitle, so the
 * tabs need no list of their own.
 */
package com.app.med.Crickethub.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.app.med.Crickethub.Fragments.FragmentBatting;
import com.app.med.Crickethub.Fragments.FragmentBowling;
import com.app.med.Crickethub.Fragments.FragmentInfo;
import com.app.med.Crickethub.R;

/**
 * One player's profile; the fragments read the extra "pid", the title shows the extra "name".
 */
public class PlayerDetailsActivity extends AppCompatActivity {

    private static final int[] PAGE_TITLES = {R.string.tab_info, R.string.tab_batting, R.string.tab_bowling};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_pager);
        setTitle(getIntent().getStringExtra("name"));
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Cases must follow the PAGE_TITLES order; with a count of three, only position 2
                // reaches the default branch.
                switch (position) {
                    case 0:
                        return new FragmentInfo();
                    case 1:
                        return new FragmentBatting();
                    default:
                        return new FragmentBowling();
                }
            }

            @Override
            public int getCount() {
                // Tied to PAGE_TITLES, so the page count and the titles indexed in getPageTitle
                // cannot disagree.
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
