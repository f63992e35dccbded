/*
 * Posts a vote on a topic to the server and passes the decrypted reply to one listener. vote
 * builds a TopicVoteParam from the ids and the chosen option, wraps it in a POST request whose
 * reply an EncryptJsonParser turns into a TopicVoteResult, and registers this object to receive
 * the response. onResponse then forwards only a reply with state 1 that carries that result type.
 * The listener is a single field read when the reply arrives, so it must be set before then, and
 * setting it again replaces the earlier one.
 */
package com.dravilix.topvideo.core.topic;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.topic.api.param.TopicVoteParam;
import com.dravilix.topvideo.core.topic.api.result.TopicVoteResult;

import java.util.Map;

/**
 * Sends the user's choice in a topic vote and hands the server's answer (the vote with its new
 * counts and the result "ok", "expired" or "again") to the listener on the main thread. Failed
 * requests give the listener nothing.
 */
public class TopicVoteController implements HttpResponseListener {
    private static final String TAG = "TopicVoteController";
    private static final String VOTE_PATH = "topic/vote";

    private Context context;
    private VoteResultListener voteResultListener;

    public interface VoteResultListener {
        void onVoteResult(TopicVoteResult result);
    }

    public TopicVoteController(Context context) {
        // Only the application context is kept, so a controller held past an activity does not
        // keep that activity alive; every request below is built with it.
        this.context = context.getApplicationContext();
    }

    public void setVoteResultListener(VoteResultListener listener) {
        this.voteResultListener = listener;
    }

    public void vote(int topicId, int voteId, String selected) {
        TopicVoteParam param = new TopicVoteParam(context);
        param.topicId = topicId;
        param.voteId = voteId;
        param.selected = selected;
        Log.d(TAG, "vote topicId=" + topicId + " voteId=" + voteId + " selected=" + selected);
        Request request = new Request(ApiConfig.BASE_URL + VOTE_PATH);
        // The reply is decrypted with the key from CryptConfig and read as one TopicVoteResult
        // object.
        request.setParser(new EncryptJsonParser<TopicVoteResult>(TopicVoteResult.class, EncryptJsonParser.TargetType.OBJECT, false,
                new EncryptKeyProvider(CryptConfig.secretKey1002)));
        // Registering this controller is what routes the reply to onResponse.
        request.setOnRequestMoreListener(this);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, ApiRequestHelper.toPostData(param));
    }

    @Override
    public void onResponse(String url, int state, Object result, int type, Request request, Map<String, String> headers) {
        Log.d(TAG, "onResponse state=" + state + " result=" + result);
        // Any other state, a result of another type (a null result also fails instanceof) or a
        // missing listener drops the reply without a call.
        if (state == 1 && result instanceof TopicVoteResult && voteResultListener != null) {
            voteResultListener.onVoteResult((TopicVoteResult) result);
        }
    }
}
