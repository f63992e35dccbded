/*
 * Inflates the layouts used at launch under the TopvLaunchDayTheme theme and checks that each
 * looked-up id exists with the expected view class. It also checks that the theme leaves
 * windowActionBar off, and that styleable arrays read by index keep their attribute order. Each
 * test inflates through one themed inflater set up before it.
 */
package com.dravilix.topvideo.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravilix.base.widget.tabview.TagFlowLayout;
import com.dravilix.topvideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The layouts the launch sequence shows, inflated with the launch theme: every view the launch code
 * looks up is there, with the type it casts to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchLayoutsTest {
    /**
     * Wraps the application in the launch theme, so theme attributes resolve as they do at launch.
     */
    private ContextThemeWrapper context;
    private LayoutInflater inflater;

    @Before
    public void setUp() {
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.TopvLaunchDayTheme);
        inflater = LayoutInflater.from(context);
    }

    private View inflate(int layout) {
        // The FrameLayout parent supplies layout params; attachToRoot false returns the inflated
        // root itself.
        return inflater.inflate(layout, new FrameLayout(context), false);
    }

    /**
     * Fails with the id's resource entry name when the view is missing or of the wrong class;
     * isInstance is false for null, so a missing view fails too.
     */
    private static <T> T find(View root, int id, Class<T> type) {
        View v = root.findViewById(id);
        assertTrue("missing or wrong type: " + root.getResources().getResourceEntryName(id), type.isInstance(v));
        return type.cast(v);
    }

    @Test
    public void launchActivityHostsStepsUnderItsToolbar() {
        // LaunchActivity is a BaseToolBarActivity: yf_act_base gives the toolbar it installs as the
        // action bar, and the launch steps replace fragments in launch_container_frame.
        View base = inflate(R.layout.yf_act_base);
        find(base, R.id.toolbar, Toolbar.class);
        find(base, R.id.yf_act_base_container, FrameLayout.class);
        find(inflate(R.layout.yf_act_launch), R.id.launch_container_frame, FrameLayout.class);
        // setSupportActionBar throws when the window already has an action bar
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.windowActionBar});
        // The default true makes the check fail if the theme does not set the attribute at all.
        assertFalse(a.getBoolean(0, true));
        // A TypedArray must be recycled after use.
        a.recycle();
    }

    @Test
    public void splashSpreadAndInterestPages() {
        View splash = inflate(R.layout.yf_frag_launch_splash);
        find(splash, R.id.splash_skip, TextView.class);
        find(splash, R.id.splash_skip_content, View.class);
        find(splash, R.id.splash_pic_content, ImageView.class);
        find(splash, R.id.splash_content, FrameLayout.class);

        View spread = inflate(R.layout.yf_frag_browser);
        find(spread, R.id.browser_webview, WebView.class);
        find(spread, R.id.browser_progress, ProgressBar.class);
        find(spread, R.id.error_view, View.class);

        View interest = inflate(R.layout.yf_frag_select_interest);
        find(interest, R.id.yf_interest_contain_layout, TagFlowLayout.class);
        find(interest, R.id.yf_experience_btn, Button.class);
        // The interest item layout's root must itself be a TextView.
        assertTrue(inflate(R.layout.yf_item_interest) instanceof TextView);
    }

    @Test
    public void styleablesReadByPositionKeepTheirOrder() {
        // TopvRefreshLayout / RoundedLayout / EmptyView read their attributes by index
        assertEquals(R.attr.trl_loadMoreEnabled, R.styleable.TopvRefreshLayout[0]);
        // Each styleable array lists attribute ids by position, so a reordered declaration changes
        // these indexes and fails here.
        assertEquals(R.attr.trl_promptEnabled, R.styleable.TopvRefreshLayout[1]);
        assertEquals(R.attr.rl_strokeColor, R.styleable.RoundedLayout[2]);
        assertEquals(R.attr.ev_errorButtonText, R.styleable.EmptyView[8]);
        // CropCoverBar is checked at index 11 the same way.
        assertEquals(R.attr.ccb_highlightWidth, R.styleable.CropCoverBar[11]);
    }
}
