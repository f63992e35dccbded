/*
 * Seeds a located city, then checks that CategoryManager has a current area to offer. It opens
 * TopAreaSelectActivity, lays out its list so the rows exist, and taps the located-area row. The
 * activity must finish with result code 4101 and store that area as the selected one. A second,
 * separate instance is then built, and its action bar title is checked to be formatted with that
 * name.
 */
package com.dravilix.topvideo.ui.video.activity;

import android.support.v7.widget.RecyclerView;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.category.CategoryManager;
import com.dravilix.topvideo.core.category.api.result.AreaInfo;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.location.LocationStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking the located area in the area list stores it, and the next visit shows it as selected.
 */
@RunWith(RobolectricTestRunner.class)
public class TopAreaSelectActivityTest {

    @Test
    public void pickedAreaIsStoredAndShownOnTheNextVisit() {
        // what the app's first activity (the launch screen) has set up before this one opens
        InitManager.initBeforeFirstActivityCreate();
        // With a cached location that has a city, getCurrentArea returns an area; the
        // assertNotNull fails early if it did not.
        LocationStorage.saveLocationCache(RuntimeEnvironment.getApplication(), "{\"city\":\"Hangzhou\"}");
        AreaInfo current = CategoryManager.getInstance().getCurrentArea();
        assertNotNull(current);

        ActivityController<TopAreaSelectActivity> controller = Robolectric.buildActivity(TopAreaSelectActivity.class).setup();
        TopAreaSelectActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.yf_rv_area);
        // Measuring with unspecified sizes and then laying out 480 by 2000 pixels creates view
        // holders, so findViewHolderForAdapterPosition(1) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // row 0 is the "current area" header, row 1 the located area
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.yf_tv_area_content).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(4101, shadowOf(activity).getResultCode());
        // The choice is kept by CategoryManager, not only returned in the result.
        assertEquals(current.name, CategoryManager.getInstance().getSelectedArea().name);

        // A new instance reads the stored selection and formats the title string with the area
        // name.
        TopAreaSelectActivity again = Robolectric.buildActivity(TopAreaSelectActivity.class).setup().get();
        assertEquals(activity.getString(R.string.yf_area_select_activity_title, current.name),
                again.getSupportActionBar().getTitle().toString());
    }
}
