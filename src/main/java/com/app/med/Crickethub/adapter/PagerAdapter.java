/*
 * Supplies the fragments behind a tabbed ViewPager: getItem builds a new fragment for each
 * position from 0 to 4, namely live, recent, news, upcoming matches and player search. getCount
 * reports the tab count given by the caller. Because this extends FragmentStatePagerAdapter,
 * off-screen fragments may be destroyed with their state saved, and getItem is called again to
 * recreate them.
 */
package com.app.med.Crickethub.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.app.med.Crickethub.Fragments.FragmentUpcomingMatch;
import com.app.med.Crickethub.Fragments.Lastestnews;
import com.app.med.Crickethub.Fragments.SearchPlayerFragment;
import com.app.med.Crickethub.Fragments.livecricket;
import com.app.med.Crickethub.Fragments.recent;

public class PagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Set once in the constructor; the pager asks for positions from 0 up to this value minus one.
     */
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // A fresh instance is returned on each call; the pager keeps and restores the fragment
        // itself, so nothing is cached here.
        switch (position) {
            case 0:
                livecricket tab1 = new livecricket();
                return tab1;
            case 1:
                recent tab2 = new recent();
                return tab2;

            case 2:
                Lastestnews tab3 = new Lastestnews();
                return tab3;

            case 3:
                FragmentUpcomingMatch tabUpcomingMatch = new FragmentUpcomingMatch();
                return tabUpcomingMatch;
            case 4:
                SearchPlayerFragment tabSearch = new SearchPlayerFragment();
                return tabSearch;

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
