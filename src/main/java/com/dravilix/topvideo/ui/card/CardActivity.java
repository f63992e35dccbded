/*
 * An activity that shows a web page as a centred card, with its URL and width taken from the
 * launch Intent's data Uri. onCreate parses the Uri, sets the layout, binds views with ButterKnife
 * and adds a CardFragment that loads the URL. The left and right guidelines are then set so the
 * card takes the requested share of the width, centred. Closing by button, by the page going back
 * or by it launching another activity all end in finish, which plays the card exit animation.
 */
package com.dravilix.topvideo.ui.card;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.core.stat.StatTracker;
import com.dravilix.topvideo.ui.web.TopvBrowserFragment;

public class CardActivity extends BaseThemeActivity {
    private static final String TAG = "CardActivity";

    @BindView(R.id.yf_close_card)
    Button mYfCloseCard;
    @BindView(R.id.yf_cv_card)
    ConstraintLayout mYfCvCard;
    @BindView(R.id.guidelineLeft)
    Guideline mGuidelineLeft;
    @BindView(R.id.guidelineRight)
    Guideline mGuidelineRight;
    private Uri dataUri;
    private String url;
    /**
     * The card width as a fraction of the screen, used when the Uri has no valid w parameter.
     */
    private float webWidthRatio = 0.7f;
    private CardFragment browserFragment;
    @Override
    protected void onCreate(Bundle saveInstance) {
        Log.d(TAG, "onCreate()" + System.currentTimeMillis());
        super.onCreate(saveInstance);
        // onCreate keeps going after finish here, so the layout and fragment are still set up for
        // that call.
        if (!parseLaunchUri()) {
            finish();
        }
        setContentView(R.layout.yf_act_card);
        ButterKnife.bind(this);
        setupFragment();
    }

    /**
     * Needs a data Uri with a url parameter; the optional w parameter is a percentage, so w=80
     * gives 0.8, and a value that is not a number is logged and leaves the default.
     */
    private boolean parseLaunchUri() throws NumberFormatException {

        Intent intent = getIntent();
        dataUri = intent.getData();

        if (dataUri == null) {
            return false;
        }
        url = dataUri.getQueryParameter("url");
        if (url == null) {
            return false;
        }
        try {
            String widthPercent = dataUri.getQueryParameter("w");
            if (widthPercent != null) {
                webWidthRatio = Float.valueOf(widthPercent) * 0.01f;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, e.toString());
        }
        return true;
    }
    @Override
    protected void setDeleteListener(io.github.telbevel.theme.ActivityTheme find) {
        find.setThemes(new int[]{R.style.Theme_CardActivity_Day,
                R.style.Theme_CardActivity_Night});
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, so every way of closing uses the same dialog-style animation.
        overridePendingTransition(R.anim.yf_base_dialog_in, R.anim.yf_base_dialog_out);
    }

    private void setupFragment() {
        try {
            browserFragment = new CardFragment();
            // The fragment is added before loadUrl, and any exception while building, adding or
            // loading ends the activity before the guidelines are set.
            getSupportFragmentManager().beginTransaction().add(R.id.browser_frag, browserFragment).commit();
            browserFragment.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        // Centres the card: with the default 0.7 the guidelines sit at 0.15 and 0.85, with 0.8
        // they sit at 0.1 and 0.9.
        float beginRatio = (1.0f - webWidthRatio)*0.5f;
        float endRatio =  beginRatio + webWidthRatio;
        setGuidelinePercent(mGuidelineLeft, beginRatio);
        setGuidelinePercent(mGuidelineRight, endRatio);
        // Names the JavaScript plugins the fragment exposes to the card's page.
        browserFragment.initJavascript(this, new String[] { "WebSharePlugin", "BaseWebPlugin", "MediaRecordPlugin", "AppOpenPlugin", "TopVideo", "PickImgPlugin", "WebComplaintPlugin", "WebReplyPlugin", "duiba_app" });
        // The card closes itself whenever the page opens another activity or asks to go back.
        browserFragment.setBrowserListener(new TopvBrowserFragment.BrowserListener() {
            @Override
            public void onPageFinished(WebView view, String url, boolean flag) {
                Log.d(TAG, "onPageFinished()");
            }

            @Override
            public void onActivityLaunched(Intent intent) {
                finish();
            }

            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onTitleChanged(String url) {
            }
        });
    }

    /**
     * The changed params are set back on the guideline so the layout applies the new percentage.
     */
    private void setGuidelinePercent(Guideline guideline, float ratio) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        params.guidePercent = ratio;
        guideline.setLayoutParams(params);
    }

    @OnClick({R.id.yf_close_card, R.id.yf_cv_card})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.yf_close_card:
                // The close button sends a popup event with source uniPop and value false before
                // closing.
                StatTracker.create()
                        .event("popup")
                        .source("uniPop")
                        .value("false")
                        .build().send(this);
                finish();
                break;
        }
    }
}
