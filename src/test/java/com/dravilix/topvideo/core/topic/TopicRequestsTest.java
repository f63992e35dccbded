/*
 * Drives TopicMsgDataManager and TopicVoteController against a LoopbackApi that replies with the
 * head of the answers queue, or an empty object when the queue is empty. Request bodies are
 * recorded in order, so each step queues its answer, makes one request and waits with idleUntil
 * until the listener has logged its event. The listener turns every callback into a short string,
 * so a whole loading sequence can be checked as plain text in the events list.
 */
package com.dravilix.topvideo.core.topic;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.core.topic.api.result.TopicVoteResult;
import com.dravilix.topvideo.core.topic.model.TopicMessage;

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
import static com.dravilix.topvideo.LoopbackApi.idleUntil;

/**
 * Topic requests against one loopback server: messages page from the newest down (the first page,
 * then older pages asked for from the last message id, until an empty page ends the list), and a
 * vote is sent with topic, vote and choice and the server's result reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicRequestsTest {
    private LoopbackApi api;
    private List<String> bodies;
    /**
     * Each request removes the head of this list; it is thread-safe because the server thread
     * removes while the test thread adds.
     */
    private final List<String> answers = new CopyOnWriteArrayList<String>();
    private final List<String> events = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        api = new LoopbackApi(path -> LoopbackApi.data(answers.isEmpty() ? "{}" : answers.remove(0)));
        bodies = api.requests;
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * For example, page(4, 31, 30) gives total_rows 4 and two txt messages, ids 31 and 30, with
     * _id m31 and m30 and create_time 1031 and 1030; page(4) gives an empty list.
     */
    private static String page(int total, int... ids) {
        StringBuilder sb = new StringBuilder("{\"total_rows\":" + total + ",\"list\":[");
        for (int i = 0; i < ids.length; i++) {
            sb.append(i > 0 ? "," : "").append("{\"id\":").append(ids[i]).append(",\"_id\":\"m").append(ids[i])
                    .append("\",\"type\":\"txt\",\"msg\":\"hello ").append(ids[i]).append("\",\"create_time\":").append(1000 + ids[i]).append('}');
        }
        return sb.append("]}").toString();
    }

    /**
     * Joins the ids with spaces, newest first as held; the trailing space is trimmed, so [31, 30]
     * gives "31 30".
     */
    private static String ids(List<TopicMessage> list) {
        StringBuilder sb = new StringBuilder();
        for (TopicMessage message : list) {
            sb.append(message.id).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void messagesPageOlderFromTheLastIdUntilAnEmptyPage() throws Exception {
        // The subject id 7 is sent in each message request as "id":7.
        TopicMsgDataManager manager = new TopicMsgDataManager(RuntimeEnvironment.getApplication(), 7);
        manager.setListener(new TopicMessagePresenter.TopicMessageListener() {
            public void onPageLoaded(String subjectId, int serverTotal, int size, List<TopicMessage> messages) {
                events.add("page " + serverTotal + " " + ids(messages));
            }

            public void onMessagesLoaded(int serverTotal, int localTotal, List<TopicMessage> msgList) {
                events.add("cache");
            }

            public void onNewerLoaded(int serverTotal, int localTotal, List<TopicMessage> msgList) {
                events.add("newer " + ids(msgList));
            }

            public void onOlderLoaded(int serverTotal, int localTotal, List<TopicMessage> msgList) {
                events.add("older " + ids(msgList));
            }

            public void onLoadError(String subjectId) {
                events.add("empty");
            }

            public void onNoMoreMessage() {
                events.add("end");
            }

            public void onNoNewerMessage() {
                events.add("no newer");
            }

            public void onRequestError(int type, int errCode) {
                events.add("error " + errCode);
            }

            public void onMessageAdded(TopicMessage message) {
            }

            public void onTopicAdded() {
            }
        });

        answers.add(page(4, 31, 30));
        manager.refresh();
        idleUntil(() -> events.size() >= 1);
        assertEquals("page 4 31 30", events.get(0));
        // The first load asks from index 0 with newest 1 and comes back as a page event with the
        // server total.
        assertTrue(bodies.get(0), bodies.get(0).contains("\"index\":0") && bodies.get(0).contains("\"newest\":1")
                && bodies.get(0).contains("\"id\":7"));

        answers.add(page(4, 29, 28));
        manager.loadMore();
        idleUntil(() -> events.size() >= 2);
        // The older page is appended after the one already held, so the listener gets all four
        // ids, newest first.
        assertEquals("older 31 30 29 28", events.get(1));
        // Index 30 is the id of the last message held after the first page, and newest 0 asks for
        // older ones.
        assertTrue(bodies.get(1), bodies.get(1).contains("\"index\":30") && bodies.get(1).contains("\"newest\":0"));

        answers.add(page(4));
        manager.loadMore();
        idleUntil(() -> events.size() >= 3);
        assertEquals("end", events.get(2));
        // Index 28 is the last id after the second page, and the empty page that answers it ends
        // the list.
        assertTrue(bodies.get(2), bodies.get(2).contains("\"index\":28"));
    }

    @Test
    public void voteIsSentAndItsResultReachesTheListener() throws Exception {
        TopicVoteController controller = new TopicVoteController(RuntimeEnvironment.getApplication());
        final TopicVoteResult[] result = new TopicVoteResult[1];
        controller.setVoteResultListener(new TopicVoteController.VoteResultListener() {
            @Override
            public void onVoteResult(TopicVoteResult voteResult) {
                result[0] = voteResult;
            }
        });
        // result again becomes RESULT_AGAIN, tanx becomes cardUrl and the nested vote keeps its
        // selected choice.
        answers.add("{\"result\":\"again\",\"tanx\":\"http://card\",\"vote\":{\"selected\":\"b\"}}");
        // Sends subject 7, activity 3 and choice b, which the body check below finds as
        // subject_id, activity_id and selected.
        controller.vote(7, 3, "b");
        idleUntil(() -> result[0] != null);
        assertEquals(TopicVoteResult.RESULT_AGAIN, result[0].result);
        assertEquals("http://card", result[0].cardUrl);
        assertEquals("b", result[0].vote.selected);
        String body = bodies.get(0);
        assertTrue(body, body.startsWith("/topic/vote ") && body.contains("\"subject_id\":7")
                && body.contains("\"activity_id\":3") && body.contains("\"selected\":\"b\""));
    }
}
