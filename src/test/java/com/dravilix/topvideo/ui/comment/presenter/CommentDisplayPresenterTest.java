/*
 * Drives CommentDisplayPresenter against a LoopbackApi whose handler hands out queued JSON answers
 * in the order requests arrive. Every view callback is recorded as a short string in events, so a
 * whole sequence can be compared as one list. Each step queues an answer, calls a presenter
 * method, waits with idleUntil for the cumulative event count, and then checks the events and the
 * request bodies the server received. Answers are taken from the head of the queue, so the tests
 * rely on one request per queued answer, made in order.
 */
package com.dravilix.topvideo.ui.comment.presenter;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.core.comment.model.Comment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The comment list of a video: the first page replaces the list, next pages are asked for from
 * the last comment's id and merged without duplicates, a page of only known comments ends paging,
 * a failed first page shows the error.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDisplayPresenterTest {
    private LoopbackApi api;
    /**
     * One entry is consumed per request, from the front. An empty queue answers "{}" so an extra
     * request still gets a body. It is a CopyOnWriteArrayList because the server thread removes
     * entries while the test thread adds them.
     */
    private final List<String> answers = new CopyOnWriteArrayList<String>();
    /**
     * Written by the view callbacks and polled by the test thread, so it uses the same concurrent
     * list type.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        api = new LoopbackApi(path -> LoopbackApi.data(answers.isEmpty() ? "{}" : answers.remove(0)));
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * The count is cumulative over the whole test: 2 after the first page, 4 after the second, 6
     * after the third.
     */
    private void idleUntil(int count) {
        LoopbackApi.idleUntil(() -> events.size() >= count);
    }

    private static String page(int total, String... ids) {
        // total_page is always 3, while total_rows comes from the argument; page(5, ...) is what
        // yields the "count 5" event.
        StringBuilder sb = new StringBuilder("{\"total_page\":3,\"total_rows\":" + total + ",\"list\":[");
        for (int i = 0; i < ids.length; i++) {
            sb.append(i > 0 ? "," : "").append("{\"_id\":\"").append(ids[i]).append("\",\"content\":\"text ").append(ids[i]).append("\"}");
        }
        return sb.append("]}").toString();
    }

    /**
     * Joins ids with spaces, so a, b and c read "a b c"; trim drops the trailing space, and an
     * empty list gives "".
     */
    private static String ids(List<Comment> comments) {
        StringBuilder sb = new StringBuilder();
        for (Comment comment : comments) {
            sb.append(comment._id).append(' ');
        }
        return sb.toString().trim();
    }

    private CommentDisplayPresenter presenter() {
        CommentDisplayPresenter presenter = new CommentDisplayPresenter(RuntimeEnvironment.getApplication());
        presenter.setVideoId("md-5");
        presenter.setView(new CommentDisplayPresenter.CommentDisplayView() {
            public void showEmpty() { events.add("empty"); }
            public void showError() { events.add("error"); }
            public void onLoadMoreEmpty() { events.add("no more"); }
            public void onLoadMoreError() { events.add("more error"); }
            public void onCommentCountChanged(int count) { events.add("count " + count); }
            public void onCommentsLoaded(List<Comment> comments) { events.add("loaded " + ids(comments)); }
            public void onMoreCommentsLoaded(List<Comment> comments) { events.add("more " + ids(comments)); }
            public void onDeleteResult(boolean deleted) { events.add("deleted " + deleted); }
        });
        return presenter;
    }

    @Test
    public void pagesAreMergedWithoutDuplicatesUntilNothingNewComes() throws Exception {
        CommentDisplayPresenter presenter = presenter();
        answers.add(page(5, "a", "b", "c"));
        presenter.loadAllComments();
        idleUntil(2);
        assertEquals("[count 5, loaded a b c]", events.toString());
        // The first request names the video and starts from "_id":"0".
        assertTrue(api.bodies("").get(0), api.bodies("").get(0).contains("\"md\":\"md-5\"") && api.bodies("").get(0).contains("\"_id\":\"0\""));

        // c overlaps the known page, so the merged list keeps a single c: "a b c d e". Only the
        // fourth event (index 3) is checked here.
        answers.add(page(5, "c", "d", "e"));
        presenter.loadMoreComments();
        idleUntil(4);
        assertEquals("more a b c d e", events.get(3));
        // The next page is asked for from c, the last id shown.
        assertTrue(api.bodies("").get(1), api.bodies("").get(1).contains("\"_id\":\"c\""));

        // d and e are both known already, so this page brings nothing new and paging ends with "no
        // more"; the request starts from e.
        answers.add(page(5, "d", "e"));
        presenter.loadMoreComments();
        idleUntil(6);
        assertEquals("no more", events.get(5));
        assertTrue(api.bodies("").get(2), api.bodies("").get(2).contains("\"_id\":\"e\""));
    }

    @Test
    public void failedFirstPageShowsTheError() throws Exception {
        // A 500 status fails the first page, and the only event is "error".
        api.status = 500;
        presenter().loadAllComments();
        idleUntil(1);
        assertEquals("[error]", events.toString());
    }
}
