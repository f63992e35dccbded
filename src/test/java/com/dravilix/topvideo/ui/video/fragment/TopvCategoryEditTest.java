/*
 * Overwrites the category table with three selected categories, ids 10001, 10 and 11, then opens
 * the main screen and its category edit grid on a 360 by 760 dp screen, which fixes the cell
 * geometry. tap() sends a down, advances the main looper by the hold time, then sends an up, so a
 * 1000 ms hold counts as a long press and 50 ms as a tap. A long press on News shows its delete
 * mark but none on Fixed. A tap at the spot of the mark on Fixed leaves three items, while a tap
 * on the News mark leaves Fixed and Sport.
 */
package com.dravilix.topvideo.ui.video.fragment;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Manage categories from the feed's edit button: a long press starts editing, a removable category
 * goes by its delete mark, while a fixed one (10001) has no mark, so a tap where it would be leaves
 * the category in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class TopvCategoryEditTest {

    /**
     * Both events share the down time t; the up is stamped t + holdMillis, and the idle after it
     * runs any click posted on release.
     */
    private static void tap(View view, float x, float y, long holdMillis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock by the hold lets a pending long-press callback fire before
        // the up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads only the cells the grid has laid out as children, in grid order.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.category_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void removableCategoryGoesByItsMarkAndTheFixedOneStays() throws Exception {
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data("{}"));
        try {
            List<Category> stored = new ArrayList<Category>();
            String[] names = {"Fixed", "News", "Sport"};
            int[] ids = {10001, 10, 11};
            for (int i = 0; i < ids.length; i++) {
                Category category = new Category(ids[i], names[i], null, 1, 0, i);
                // All three are stored as selected, so the edit grid shows all three.
                category.selected = 1;
                stored.add(category);
            }
            // Written before init and before the activity is built, so the screen loads these
            // three categories.
            new CategoryDao(RuntimeEnvironment.getApplication()).overwriteCategoryDb(stored);
            InitManager.initBeforeFirstActivityCreate();
            TopVideoActivity activity = Robolectric.buildActivity(TopVideoActivity.class,
                    new Intent("com.dravilix.topvideo.MAIN_DATA")).setup().get();
            activity.findViewById(R.id.category_edit_layout).performClick();
            idleUntil(() -> activity.findViewById(R.id.edit_categories) != null
                    && ((GridView) activity.findViewById(R.id.edit_categories)).getChildCount() == 3);
            GridView grid = (GridView) activity.findViewById(R.id.edit_categories);
            View news = grid.getChildAt(1);
            // a long press on the name, in the middle of the cell
            View name = news.findViewById(R.id.category_name);
            // Touch coordinates are relative to the grid: the cell's offset plus the name's offset
            // plus half its size gives the name's centre.
            tap(grid, news.getLeft() + name.getLeft() + name.getWidth() / 2f, news.getTop() + name.getTop() + name.getHeight() / 2f, 1000);

            View fixed = grid.getChildAt(0);
            assertFalse(fixed.findViewById(R.id.category_delete).isShown());
            assertTrue(news.findViewById(R.id.category_delete).isShown());
            // where a removable category's mark is
            tap(grid, fixed.getRight() - 4, fixed.getTop() + 4, 50);
            assertEquals(3, grid.getAdapter().getCount());
            View mark = news.findViewById(R.id.category_delete);
            // The mark's centre, computed the same way as the name's, in grid coordinates.
            tap(grid, news.getLeft() + mark.getLeft() + mark.getWidth() / 2f, news.getTop() + mark.getTop() + mark.getHeight() / 2f, 50);
            idleUntil(() -> names(grid).equals(List.of("Fixed", "Sport")));
        } finally {
            // The api is stopped in finally, so it stops even when an assertion fails.
            api.stop();
        }
    }
}
