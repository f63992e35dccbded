package com.dravilix.topvideo.ui.user;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.user.UserPlayHistoryController;
import com.dravilix.topvideo.core.user.model.PlayHistoryModel;
import com.dravilix.topvideo.ui.user.activity.UserPlayHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The play history screen lists the server's history; in edit mode a selected video is deleted on
 * the server and the list keeps the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPlayHistoryScreenTest {
    private volatile boolean deleted;

    @Test
    public void selectedHistoryIsDeleted() throws Exception {
        LoopbackApi api = new LoopbackApi(path -> {
            if (path.endsWith("history/delete")) {
                deleted = true;
                return "{\"ok\":true}";
            }
            return LoopbackApi.data("{\"page_count\":1,\"list\":[" + (deleted ? "" : "{\"md\":\"m1\",\"title\":\"one\","
                    + "\"url\":\"http://v/1\",\"view_time\":200},") + "{\"md\":\"m2\",\"title\":\"two\",\"url\":\"http://v/2\",\"view_time\":100}]}");
        });
        DBUtilFactory.clearAll();
        UserPlayHistoryController.release();
        InitManager.initBeforeFirstActivityCreate();
        UserPlayHistoryActivity activity = Robolectric.buildActivity(UserPlayHistoryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("one", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.topv_edit);
        assertTrue(activity.isEditing());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View delete = activity.findViewById(R.id.delete);
        assertTrue(delete.isShown() && delete.isEnabled());
        delete.performClick();
        idleUntil(() -> deleted && list.getAdapter().getCount() == 1 && api.bodies("history/get").size() == 2);
        assertEquals("m2", ((PlayHistoryModel) list.getAdapter().getItem(0)).md);
        List<String> sent = api.bodies("history/delete");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("\"md\":[\"m1\"]"));
        assertTrue(!activity.isEditing());
        UserPlayHistoryController.release();
        api.stop();
    }
}
