// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): the activity WeChat calls back
// into (the app's wxapi.WXEntryActivity extends it). No WeChat client answers here, so it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity closes at once without reading its intent. Umeng's activity instead hands
        // WeChat's response on to its handler.
        finish();
    }
}
