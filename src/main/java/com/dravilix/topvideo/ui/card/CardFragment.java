/*
 * A browser fragment for CardActivity that uses the card layout, makes the web view background
 * transparent so the card's own look shows behind the page, and loads with no preload delay.
 */
package com.dravilix.topvideo.ui.card;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.web.TopvBrowserFragment;

public class CardFragment extends TopvBrowserFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the layout's root params are not resolved against the
        // container.
        return inflater.inflate(R.layout.yf_frag_card, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after the base class has set up the view, so getWebView() is ready here.
        getWebView().setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Zero delay here, so the card's URL is loaded without waiting.
     */
    protected long getPreloadDelay() {
        return 0;
    }
}
