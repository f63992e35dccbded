/*
 * Stores a single "subscribe" category and answers topic/subscribe with a top bar and two
 * sub-categories, then checks what the Following page shows. shownTexts walks the view tree and
 * collects the TextViews that are shown, have a height and start inside the window. top reads a
 * view's y in the window. The test waits for the empty tip, climbs from the tab strip to the
 * enclosing TopvSubscribePage, and checks the collected texts and the tip's place below the strip.
 */
package com.dravilix.topvideo.ui.video.page;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.category.db.CategoryDao;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Following category's page, once its sub-categories are loaded, shows them in its tab strip
 * under the top bar and no longer its loading state; its own tab's prompt (log in, or follow
 * someone) shows below the strip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class TopvSubscribePageTest {

    /** The texts a user sees on the view: shown, with a height, inside the window. */
    private static List<String> shownTexts(View view, List<String> texts) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        // A TextView counts only if it is shown, has a height, and has its left edge within the
        // window's width and its top above the window's bottom. A tab scrolled past the right edge
        // is left out.
        if (view instanceof TextView && view.isShown() && view.getHeight() > 0 && at[0] >= 0 && at[0] < window.getWidth()
                && at[1] < window.getHeight()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Only groups are searched further, depth first, so texts keep the order of the view
            // tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    @Test
    public void loadedPageShowsItsTabsAndNotTheLoadingState() throws Exception {
        // Only the subscribe request gets data; every other path gets an empty object.
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data(path.endsWith("topic/subscribe")
                ? "{\"topbar\":{\"name\":\"Find channels\",\"url\":\"\"},\"children\":["
                + "{\"id\":41,\"name\":\"mysubscribe\",\"showname\":\"Mine\",\"attr\":1,\"alias_name\":\"mysubscribe\"},"
                + "{\"id\":14,\"name\":\"sport\",\"showname\":\"Sport\",\"attr\":1}]}" : "{}"));
        try {
            Category following = new Category(40, "subscribe", null, 1, 0, 0);
            following.showname = "Following";
            following.alias_name = "subscribe";
            following.selected = 1;
            new CategoryDao(RuntimeEnvironment.getApplication()).overwriteCategoryDb(Collections.singletonList(following));
            InitManager.initBeforeFirstActivityCreate();
            TopVideoActivity activity = Robolectric.buildActivity(TopVideoActivity.class,
                    new Intent("com.dravilix.topvideo.MAIN_DATA")).setup().get();
            // The empty tip showing means the sub-categories have loaded and the own tab's prompt
            // is in place.
            idleUntil(() -> activity.findViewById(R.id.yf_empty_tip) != null && activity.findViewById(R.id.yf_empty_tip).isShown());

            View strip = activity.findViewById(R.id.subscribe_tab);
            View page = strip;
            // Climbs from the strip to the page that holds it, so only texts of this page are
            // collected.
            while (!(page instanceof TopvSubscribePage)) {
                page = (View) page.getParent();
            }
            List<String> texts = shownTexts(page, new ArrayList<String>());
            assertTrue(texts.toString(), texts.containsAll(List.of("Find channels", "Mine", "Sport")));
            // The loading text must be gone once the tabs show.
            assertFalse(texts.toString(), texts.contains(activity.getString(R.string.yf_topv_loading)));
            View tip = activity.findViewById(R.id.yf_empty_tip);
            // The tip starts at or below the strip's bottom edge, not under it.
            assertTrue(top(tip) >= top(strip) + strip.getHeight());
        } finally {
            api.stop();
        }
    }
}
