/*
 * Runs BurstCurrencyManager against LoopbackApi, a local HTTP server that answers every request
 * with whatever the answer field holds at that moment, and records each CurrencyCallback result as
 * an {ok, toast} pair in results. envelope builds that answer with its data field encrypted by
 * EncryptUtils under LoopbackApi.KEY, and the manager turns it into a ToastModel. Answers arrive
 * off the test's own flow, so the tests wait with awaitResults, which idles until enough results
 * are in. api.requests keeps each request as its path, a space and its body.
 */
package com.dravilix.topvideo.core.burst;

import android.os.Looper;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.core.burst.model.ToastModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Currency rules: an earned reward passes its toast on, a reward already given (reason 3002) keeps
 * ok but drops the toast, a failed spend tells the caller nothing, a failed query gives 0.
 */
@RunWith(RobolectricTestRunner.class)
public class BurstCurrencyManagerTest {
    private LoopbackApi api;
    /**
     * volatile so the server's handler sees each new answer the test sets between calls.
     */
    private volatile String answer;
    private final List<Object[]> results = new ArrayList<Object[]>();

    @Before
    public void setUp() throws Exception {
        api = new LoopbackApi(path -> answer);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** An answer with the given ok and reason carrying the encrypted data. */
    private static String envelope(boolean ok, String reason, String json) {
        // ok goes in as a bare JSON boolean and reason as a string; only the data field is
        // encrypted.
        return "{\"ok\":" + ok + ",\"reason\":\"" + reason + "\",\"data\":\"" + EncryptUtils.encrypt(json, LoopbackApi.KEY) + "\"}";
    }

    private void awaitResults(int count) {
        // Waits until at least count results exist; it does not fail on its own, so the size
        // asserts that follow catch both too few and too many.
        LoopbackApi.idleUntil(() -> results.size() >= count);
    }

    private BurstCurrencyManager.CurrencyCallback callback() {
        return new BurstCurrencyManager.CurrencyCallback() {
            @Override
            public void onResult(boolean ok, ToastModel data) {
                results.add(new Object[]{ok, data});
            }
        };
    }

    @Test
    public void earnedRewardPassesToastOnAndRepeatedRewardDropsIt() {
        BurstCurrencyManager manager = new BurstCurrencyManager(RuntimeEnvironment.getApplication());
        answer = envelope(true, "", "{\"toast_type\":1,\"toast\":\"+5\"}");
        manager.addCurrency(BurstCurrencyManager.TYPE_SHARE, callback());
        awaitResults(1);
        assertEquals(1, results.size());
        assertTrue((Boolean) results.get(0)[0]);
        assertEquals("+5", ((ToastModel) results.get(0)[1]).toast);
        assertEquals(1, ((ToastModel) results.get(0)[1]).toast_type);
        // The last request is split at its first space into path and body, so the test can check
        // the endpoint and the JSON sent.
        String last = api.requests.get(api.requests.size() - 1);
        String lastPath = last.substring(0, last.indexOf(' '));
        String lastBody = last.substring(last.indexOf(' ') + 1);
        assertTrue(lastPath.endsWith("add"));
        // TYPE_SHARE is sent as "type":"share" in the body.
        assertTrue(lastBody, lastBody.contains("\"type\":\"share\""));

        // Same data with ok true but reason 3002: the callback still reports success, yet passes
        // null instead of the toast.
        answer = envelope(true, "3002", "{\"toast_type\":1,\"toast\":\"+5\"}");
        manager.addCurrency(BurstCurrencyManager.TYPE_WATCH, callback());
        awaitResults(2);
        assertTrue((Boolean) results.get(1)[0]);
        assertNull(results.get(1)[1]);
    }

    @Test
    public void failedSpendIsSilentAndFailedQueryGivesZero() throws Exception {
        BurstCurrencyManager manager = new BurstCurrencyManager(RuntimeEnvironment.getApplication());
        // Status 500 with a non-JSON body makes both the spend and the query fail.
        api.status = 500;
        answer = "error";
        manager.spendCurrency("author-1", "md-1", 3, callback());
        // One-element arrays let the anonymous callback write results back; the initial -1 and
        // true show that the callback really overwrote them with false and 0.
        final int[] currency = {-1};
        final boolean[] ok = {true};
        manager.queryCurrency(new BurstCurrencyManager.CurrencyQueryCallback() {
            @Override
            public void onResult(boolean success, int value) {
                ok[0] = success;
                currency[0] = value;
                results.add(new Object[]{success, value});
            }
        });
        awaitResults(1);
        // give the spend answer time to arrive as well
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // After the extra wait only the query's result is present, so the failed spend never
        // called its callback.
        assertEquals(1, results.size());
        assertFalse(ok[0]);
        assertEquals(0, currency[0]);
    }
}
