/*
 * Shows the deep-link screen and, when started by a VIEW intent, reports the deep-link open
 * through PAgent. Any exception from that call is logged so it cannot crash the activity.
 */
package com.app.med.Crickethub.talvonix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.talvonix.android.PAgent;
import com.app.med.Crickethub.R;

public class DeepLinkActivity extends AppCompatActivity implements Constants{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);

        Intent intent = getIntent();
        String action = intent.getAction();

        // Deep link opened
        if (Intent.ACTION_VIEW.equals(action)){
            // Track deep link open
            try {
                PAgent.onDeepLink(this);
            } catch (Exception e){
                // TAG is inherited from Constants.
                Log.e(TAG, "Deeplink error " + e.getMessage());
            }
        }
    }
}
