/*
 * Tests comment sending against LoopbackApi, which answers comment/add with an encrypted success
 * payload built by LoopbackApi.data and every other path with ok false. The banned-word test
 * writes an encrypted word list into a zip in the app storage's Comment directory, waits for
 * CommentIllegalWordStore to load it, then sends through CommentInputController and expects the
 * failure callback with the illegal-content string and no comment/add request. The other test
 * sends through CommentHelper and counts RetryListener calls as finished sends. The word store is
 * a singleton, released before and after each test so no words carry over.
 */
package com.dravilix.topvideo.core.comment;

import android.content.Context;
import android.os.Looper;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.core.comment.model.VideoShareInfo;
import com.dravilix.topvideo.ui.comment.VideoInfo;
import com.dravilix.topvideo.ui.comment.listener.RetryListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posting a comment: an empty comment sends nothing, a comment with a banned word is refused
 * before any request, a good one is posted (encrypted, with md and content) and reported.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentSendTest {
    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        // a store an earlier test's screen loaded keeps its words and would not load this test's list
        CommentIllegalWordStore.getInstance(RuntimeEnvironment.getApplication()).release();
        // Only paths ending in comment/add get a success answer; anything else gets ok false, so a
        // stray request cannot look like a posted comment.
        api = new LoopbackApi(path -> path.endsWith("comment/add")
                ? LoopbackApi.data("{\"md\":\"md-1\",\"_id\":\"c-9\",\"toast_type\":0,\"toast\":\"\"}")
                : "{\"ok\":false,\"reason\":\"unknown\"}");
    }

    @After
    public void tearDown() {
        api.stop();
        CommentIllegalWordStore.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    /**
     * A VideoShareInfo is passed where a VideoInfo is taken; md is what the failure callback and
     * the posted body carry.
     */
    private static VideoInfo video() {
        VideoShareInfo info = new VideoShareInfo();
        info.md = "md-1";
        info.title = "a video";
        return info;
    }

    @Test
    public void bannedWordIsRefusedWithoutRequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(AppPaths.STORAGE_DIR + File.separator + "Comment");
        dir.mkdirs();
        // One entry, illegalword.txt, whose text is the words joined by | and encrypted under
        // LoopbackApi.KEY, the same key the server answers use.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "illegalword.zip")));
        zip.putNextEntry(new ZipEntry("illegalword.txt"));
        zip.write(EncryptUtils.encrypt("spam|scam", LoopbackApi.KEY).getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();

        CommentInputController controller = new CommentInputController(context);
        final CommentIllegalWordStore store = CommentIllegalWordStore.getInstance(context.getApplicationContext());
        // the words load on their own thread; each ask while none are in starts another load, which
        // can read the word file while the first one still writes it: ask only after a pause
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!store.containsIllegalWord("spam") && System.currentTimeMillis() < end);
        // A word inside a longer text counts as a match, which is what the send below relies on.
        assertTrue(store.containsIllegalWord("cheap spam here"));

        // Success writes "sent" into the same slot, so an unexpected success also ends the wait
        // and then fails the md assert.
        final String[] failure = new String[2];
        controller.setCallback(new CommentInputController.CommentInputCallback() {
            @Override
            public void onCommentSendSuccess(VideoInfo videoInfo, String commentId, String content, Comment.CommentReply reply, int toastType, String toast) {
                failure[0] = "sent";
            }

            @Override
            public void onCommentSendFailure(String md, String reason) {
                failure[0] = md;
                failure[1] = reason;
            }
        });
        controller.sendComment(video(), "cheap spam here");
        idleUntil(() -> failure[0] != null);
        assertEquals("md-1", failure[0]);
        assertEquals(context.getString(R.string.yf_comment_illegal_content), failure[1]);
        // The pause gives a wrongly sent request time to reach the server before the check that
        // none came.
        Thread.sleep(300);
        assertTrue(api.bodies("comment/add").isEmpty());
    }

    @Test
    public void emptyCommentSendsNothingAndGoodCommentIsPosted() throws Exception {
        CommentHelper helper = new CommentHelper(RuntimeEnvironment.getApplication());
        final int[] done = {0};
        helper.setCommentChangeListener(new RetryListener() {
            @Override
            public void onRetry() {
                done[0]++;
            }
        });
        helper.setVideoInfo(video());

        // An empty comment gives no callback to wait on, so the test waits a fixed time instead.
        helper.sendComment("");
        // nothing is to come: give it half a second, then run what arrived
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.bodies("comment/add").isEmpty());

        // The first id given to setReply is what the body carries as reply_pid.
        helper.setReply("c-1", "uid-2", null, "first", "bob");
        helper.sendComment("nice video");
        idleUntil(() -> done[0] > 0);
        // Exactly one retry call: the earlier empty send produced none.
        assertEquals(1, done[0]);
        assertEquals(1, api.bodies("comment/add").size());
        String body = api.bodies("comment/add").get(0);
        assertTrue(body, body.contains("\"md\":\"md-1\""));
        assertTrue(body, body.contains("\"content\":\"nice video\""));
        assertTrue(body, body.contains("\"reply_pid\":\"c-1\""));
    }
}
