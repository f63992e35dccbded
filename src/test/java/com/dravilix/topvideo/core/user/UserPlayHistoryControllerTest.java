/*
 * Checks that UserPlayHistoryController keeps plays and deletions made while offline in its local
 * table and sends them once connectivity returns. The loopback server answers history/get with a
 * one-item page holding m1 and answers every other path with ok. Each list the controller reports
 * is logged as "resultCode [mds]". The test counts the requests the server received before, during
 * and after the sync.
 */
package com.dravilix.topvideo.core.user;

import com.dravilix.topvideo.LoopbackApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.topvideo.core.user.model.PlayHistoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays and deletions made offline stay in the local table as pending and are sent once the
 * network is back; what the server confirmed is not sent again nor listed twice.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPlayHistoryControllerTest {
    /**
     * Each entry is a result code followed by the md values of the listed items, in the order
     * given.
     */
    private final List<String> lists = new CopyOnWriteArrayList<String>();

    @Test
    public void offlineChangesAreSyncedOnce() throws Exception {
        LoopbackApi api = new LoopbackApi(path -> path.endsWith("history/get") ? LoopbackApi.data("{\"page_count\":1,"
                + "\"list\":[{\"md\":\"m1\",\"title\":\"one\",\"url\":\"http://v/1\",\"view_time\":100}]}") : "{\"ok\":true}");
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the controller runs offline; the original NetworkInfo is kept so
        // it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Tables opened by earlier tests of this run stay cached: start from this test's own files.
        DBUtilFactory.clearAll();
        // Release drops the existing singleton, so getInstance builds a controller over the tables
        // just cleared.
        UserPlayHistoryController.release();
        UserPlayHistoryController controller = UserPlayHistoryController.getInstance(context);
        controller.setListener((items, info) -> {
            List<String> mds = new ArrayList<String>();
            for (PlayHistoryModel item : items) {
                mds.add(item.md);
            }
            lists.add(info.resultCode + " " + mds);
        });

        // Adds m1 with playtime 100 and m2 with playtime 200.
        for (int i = 1; i <= 2; i++) {
            PlayHistoryModel play = new PlayHistoryModel();
            play.md = "m" + i;
            play.name = "video";
            play.url = "http://v/" + i;
            play.playtime = 100 * i;
            controller.addHistory(play);
        }
        controller.refreshData();
        controller.deleteHistory(Collections.singletonList("m2"));
        // Two lists are expected: one from refreshData and one from the delete.
        LoopbackApi.idleUntil(() -> lists.size() == 2);
        // 3: read from the local table.
        assertEquals(List.of("3 [m2, m1]", "3 [m1]"), lists);
        // No request may reach the server while offline.
        assertEquals(0, api.requests.size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        controller.checkSync();
        // The confirmed delete reloads the list from the server.
        LoopbackApi.idleUntil(() -> lists.size() == 3);
        assertEquals("1 [m1]", lists.get(2));
        // Three requests make up the sync, including the reload that follows the confirmed delete.
        assertEquals(3, api.requests.size());
        for (String request : api.requests) {
            // Any batch_add request must carry m1 and not m2, because m2 was deleted before the
            // sync and must not be added on the server.
            assertFalse(request, request.contains("batch_add") && (!request.contains("m1") || request.contains("m2")));
        }
        // Nothing is pending any more.
        controller.checkSync();
        // The pause gives any asynchronous sync time to send a request before the count is checked
        // again.
        Thread.sleep(500);
        assertEquals(3, api.requests.size());
        UserPlayHistoryController.release();
        api.stop();
    }
}
