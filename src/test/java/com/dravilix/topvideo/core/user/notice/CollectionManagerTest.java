/*
 * Exercises CollectionManager against a LoopbackApi that returns queued answers in order, or
 * {"ok":false} once the queue is empty. Operation results arrive as booleans, page loads as [size,
 * page, total] and load failures as [code, page], all in one list. The test checks that list and
 * isCollected after each server answer.
 */
package com.dravilix.topvideo.core.user.notice;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.core.user.model.CollectionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A video counts as collected only once the server accepted it; a fresh first page replaces the
 * local collections.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionManagerTest {
    private final ConcurrentLinkedQueue<String> answers = new ConcurrentLinkedQueue<String>();
    private final List<Object> results = new ArrayList<Object>();

    /**
     * Queues one answer, runs the request, and waits until exactly one more result is recorded.
     */
    private void call(String answer, Runnable request) {
        answers.add(answer);
        int size = results.size() + 1;
        request.run();
        LoopbackApi.idleUntil(() -> results.size() == size);
    }

    private static CollectionModel video(String md) {
        CollectionModel model = new CollectionModel();
        model.md = md;
        model.pic = "http://p/" + md;
        return model;
    }

    @Test
    public void collectionsFollowTheServer() throws Exception {
        // When no answer is queued, any stray request gets a refusal.
        LoopbackApi api = new LoopbackApi(path -> answers.isEmpty() ? "{\"ok\":false}" : answers.poll());
        CollectionManager manager = CollectionManager.getInstance(RuntimeEnvironment.getApplication());
        // Records only the success flag of add and delete operations.
        CollectionManager.CollectionOpListener listener = (mds, success) -> results.add(success);
        manager.addLoadListener(new CollectionManager.CollectionLoadListener() {
            @Override
            public void onListLoaded(List<CollectionModel> list, int currentPage, int totalPage) {
                results.add(List.of(list.size(), currentPage, totalPage));
            }

            @Override
            public void onLoadFailed(int code, int currentPage) {
                results.add(List.of(code, currentPage));
            }
        });

        call("{\"ok\":true}", () -> manager.addCollection(video("m1"), listener));
        // The server refuses m2, so m2 must not count as collected.
        call("{\"ok\":false,\"reason\":\"busy\"}", () -> manager.addCollection(video("m2"), listener));
        assertTrue(manager.isCollected("m1"));
        assertFalse(manager.isCollected("m2"));
        // Page 0 reports page_count 2 and two items, and is recorded as [2, 0, 2].
        call(LoopbackApi.data("{\"page_count\":2,\"list\":[{\"md\":\"m3\",\"pic\":\"p3\"},{\"md\":\"m4\",\"pic\":\"p4\"}]}"),
                () -> manager.loadPage(0));
        // The first page replaces what was collected before.
        assertFalse(manager.isCollected("m1"));
        assertTrue(manager.isCollected("m3"));
        call("{\"ok\":true}", () -> manager.deleteCollections(new ArrayList<String>(List.of("m3")), listener));
        assertFalse(manager.isCollected("m3"));
        // Deleting m3 leaves m4 from the same page collected.
        assertTrue(manager.isCollected("m4"));
        // A refused load of page 1 is reported as CODE_LOAD_FAILED with page 1.
        call("{\"ok\":false}", () -> manager.loadPage(1));
        assertEquals(List.of(true, false, List.of(2, 0, 2), true, List.of(CollectionManager.CODE_LOAD_FAILED, 1)), results);
        api.stop();
    }
}
