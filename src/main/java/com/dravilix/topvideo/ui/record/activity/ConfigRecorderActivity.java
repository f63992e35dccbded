/*
 * Hosts ConfigRecorderFragment as the whole content of a plain Activity.
 */
package com.dravilix.topvideo.ui.record.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dravilix.topvideo.ui.record.fragment.ConfigRecorderFragment;

/**
 * Debug screen for the recorder settings; shows ConfigRecorderFragment.
 */
public class ConfigRecorderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ConfigRecorderFragment(), ConfigRecorderFragment.TAG)
                    .commit();
        }
    }
}
