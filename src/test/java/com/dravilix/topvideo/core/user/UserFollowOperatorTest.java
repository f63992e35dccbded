/*
 * Runs follow and unfollow through UserFollowOperator against a LoopbackApi whose answers come
 * from a queue in request order. After each call the test waits for the operator's result code,
 * then reads the follow state that UserFollowCache reports for the user. It checks both the
 * sequence of result codes and which answers changed the cache.
 */
package com.dravilix.topvideo.core.user;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.core.user.storage.UserFollowCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.junit.Assert.assertEquals;

/**
 * Follow and unfollow results and the follow cache follow the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFollowOperatorTest {
    private final ConcurrentLinkedQueue<String> answers = new ConcurrentLinkedQueue<String>();
    private final List<Object> results = new ArrayList<Object>();

    /**
     * Queues the one answer the request will get, runs the request, and waits until exactly one
     * more result arrives. It returns the value the cache callback set before queryFollowState
     * returned, or null if the callback set none.
     */
    private Boolean call(String answer, Runnable request, String userId) {
        answers.add(answer);
        int size = results.size() + 1;
        request.run();
        LoopbackApi.idleUntil(() -> results.size() == size);
        final Boolean[] state = {null};
        UserFollowCache.getInstance().queryFollowState(userId, (gotData, followByMe) -> state[0] = followByMe);
        return state[0];
    }

    @Test
    public void followBookkeepingFollowsTheServer() throws Exception {
        // The answer ignores the path and takes the next queued string, so each call must queue
        // exactly one answer before its request.
        LoopbackApi api = new LoopbackApi(path -> answers.poll());
        // The cache is a singleton; clearing it keeps follow states from earlier tests out of
        // these checks.
        UserFollowCache.getInstance().clear();
        UserFollowOperator operator = new UserFollowOperator(RuntimeEnvironment.getApplication());
        operator.setListener(new UserFollowOperator.FollowResultListener() {
            @Override
            public void onResult(BaseUserData user, int resultCode) {
                results.add(resultCode);
            }

            @Override
            public void onResultWithMessage(BaseUserData user, int resultCode, String message) {
                results.add(resultCode);
            }
        });

        assertEquals(Boolean.TRUE, call("{\"ok\":true}", () -> operator.follow("u1"), "u1"));
        // A refusal hands on the server's reason and leaves the cache alone.
        assertEquals(null, call("{\"ok\":false,\"reason\":1001}", () -> operator.follow("u2"), "u2"));
        assertEquals(Boolean.FALSE, call("{\"ok\":true}", () -> operator.unfollow("u1"), "u1"));
        // Only the result code of this failed unfollow is checked, as CODE_CANCEL_FAIL in the list
        // below.
        call("{\"ok\":false}", () -> operator.unfollow("u2"), "u2");
        assertEquals(List.of(UserFollowOperator.CODE_OK, UserFollowOperator.CODE_ALREADY_FOLLOWED,
                UserFollowOperator.CODE_OK, UserFollowOperator.CODE_CANCEL_FAIL), results);
        api.stop();
    }
}
