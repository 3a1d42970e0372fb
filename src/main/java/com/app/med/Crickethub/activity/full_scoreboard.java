/*
 * Adds the scorecard fragment as this activity's whole content view.
 */
package com.app.med.Crickethub.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.med.Crickethub.Fragments.bat_bowl_ining_4;

/**
 * Scorecard of one match; the match list sets datapath before starting it.
 */
public class full_scoreboard extends AppCompatActivity {

    public static String datapath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after a recreation the fragment manager restores the
        // fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new bat_bowl_ining_4())
                    .commit();
        }
    }
}
