/*
 * The test builds an activity themed through ActivityTheme, binds a TextView's text colour to a
 * theme attribute through its TextViewThemeHandler, and switches ThemeManager's global theme id.
 * It then checks the colour of the activity's own view, the colour of a view registered only
 * through ThemeViewEntities, and an attribute lookup through ThemeUtils. ThemeManager is static
 * state: init must run before the activity is built, and the theme id outlives a later init.
 */
package io.github.telbevel.theme;

import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.dravilix.base.activity.BaseActivity;
import com.dravilix.topvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.github.telbevel.theme.widget.TextViewThemeHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Changing the theme id sets the night style on a themed activity and re-colours its views and the
 * views registered outside it; a released activity is left alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeSwitchTest {

    /**
     * These are the ARGB values that text_color_01 has in the day and night styles, and they must
     * match the resources. The assertions compare colours exactly.
     */
    private static final int DAY_TEXT = 0xFF212121;
    private static final int NIGHT_TEXT = 0xFFE0E0E0;

    /** Themed the way BaseThemeActivity does it. */
    public static class ThemedActivity extends BaseActivity {
        /**
         * ActivityTheme is built in a field initializer, so it exists before onCreate uses it.
         */
        final ActivityTheme activityTheme = new ActivityTheme(this);
        TextView title;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is chosen and applied before super.onCreate and setContentView, because a
            // theme must be in place before views are created from it.
            activityTheme.setThemes(R.style.TopvAppDayTheme, R.style.TopvAppNightTheme);
            activityTheme.applyTheme();
            super.onCreate(savedInstanceState);
            title = new TextView(this);
            // The colour is bound to an attribute, not a fixed value, so that a theme switch can
            // resolve it again for the new style.
            textHandler(title).setTextColor(title, R.attr.text_color_01);
            setContentView(title);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // release() runs after super.onDestroy and detaches the activity from ThemeManager, so
            // later switches leave it as it was; the checks after destroy() rely on this.
            activityTheme.release();
        }
    }

    private static TextViewThemeHandler textHandler(TextView view) {
        // The cast holds because getViewTheme gives a TextViewThemeHandler for a TextView; this
        // helper is only called with TextViews.
        return (TextViewThemeHandler) ThemeManager.getViewTheme(view);
    }

    @Test
    public void themeIdChangeRethemesActivityAndRegisteredViews() {
        ThemeManager.init(RuntimeEnvironment.getApplication());
        ActivityController<ThemedActivity> controller = Robolectric.buildActivity(ThemedActivity.class).setup();
        ThemedActivity activity = controller.get();
        assertEquals(DAY_TEXT, activity.title.getCurrentTextColor());
        // Two styles were set, so the ids run up to 1 and 2 is out of range.
        assertTrue(ThemeManager.hasThemeId(1));
        assertFalse(ThemeManager.hasThemeId(2));

        // a view kept outside the activity's tree, e.g. a list header
        TextView header = new TextView(activity);
        textHandler(header).setTextColor(header, R.attr.text_color_01);
        ThemeViewEntities entities = new ThemeViewEntities();
        // Registering the header is what lets a theme switch reach a view that is outside the
        // activity's tree.
        entities.add(header);

        ThemeManager.setThemeId(1);
        assertEquals(NIGHT_TEXT, activity.title.getCurrentTextColor());
        assertEquals(NIGHT_TEXT, header.getCurrentTextColor());
        // ThemeUtils resolves the attribute against the activity's current theme, so the switch
        // changed the activity's style and not only its views.
        assertEquals(NIGHT_TEXT, ThemeUtils.getColor(activity, R.attr.text_color_01));

        // cleared entities and destroyed activities are no longer re-themed
        entities.clear();
        controller.pause().stop().destroy();
        ThemeManager.setThemeId(0);
        // Both views stay on the night colour after switching to id 0, because the entities were
        // cleared and the activity was released.
        assertEquals(NIGHT_TEXT, header.getCurrentTextColor());
        assertEquals(NIGHT_TEXT, activity.title.getCurrentTextColor());

        // the id is kept for the next start
        ThemeManager.setThemeId(1);
        // Calling init again imitates a restart, and the id set just before it is read back
        // afterwards.
        ThemeManager.init(RuntimeEnvironment.getApplication());
        assertEquals(1, ThemeManager.getThemeId());
    }
}
