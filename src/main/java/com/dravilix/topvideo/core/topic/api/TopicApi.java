/*
 * Builds and sends the topic network requests: listing topics, paging a topic's messages,
 * replying, adding, fetching one topic and deleting messages. Each method fills a param object or
 * a query map, serializes it with ApiRequestHelper, attaches the shared URI parameters and a
 * response parser, and hands the Request to HttpConnectManager. The results reach the caller only
 * through the HttpResponseListener. Every replyTopic overload only fills a ReplyTopicParam and
 * then sends it through the overload that takes that object. No state is kept between calls.
 */
package com.dravilix.topvideo.core.topic.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.api.json.BaseResultParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.topic.api.param.AddTopicParam;
import com.dravilix.topvideo.core.topic.api.param.DeleteTopicMsgParam;
import com.dravilix.topvideo.core.topic.api.param.GetTopicParam;
import com.dravilix.topvideo.core.topic.api.param.ReplyTopicParam;
import com.dravilix.topvideo.core.topic.api.param.TopicMessageParam;
import com.dravilix.topvideo.core.topic.api.result.TopicItem;
import com.dravilix.topvideo.core.topic.api.result.TopicMessageResult;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.core.topic.model.TopicModel;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.List;
import java.util.Map;

public class TopicApi {
    
    /**
     * Query-string keys for the paging values of loadTopicList.
     */
    private static final String INDEX_KEY = "index";
    private static final String PAGE_KEY = "page";
    private static final String SHOW_NUM_KEY = "shownum";
    
    /**
     * Unlike the other methods, this one uses GET and puts index, page and page size into the same
     * query map as the shared parameters. The page number is the request tag. The timeout is set
     * to 8000, and the reply is decrypted into a list of TopicItem.
     */
    public static void loadTopicList(final Context mContext, final int index , final int PAGE_SIZE , final int page,HttpResponseListener listener) {
        Request request = new Request(ApiConfig.TOPIC_LIST_URL);
        Map<String, String> params = ApiRequestHelper.getUriParam(mContext);
        params.put(INDEX_KEY, String.valueOf(index));
        params.put(PAGE_KEY, String.valueOf(page));
        params.put(SHOW_NUM_KEY, String.valueOf(PAGE_SIZE));

        request.setUriParam(params);
        request.setTag(page);
        request.setOnRequestMoreListener(listener);
        request.setTimeout(8000);
        request.setParser(new EncryptJsonParser<TopicItem>(TopicItem.class,EncryptJsonParser.TargetType.LIST,false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
        HttpConnectManager.getInstance(mContext).doGet(request);
    }
    
    /**
     * Copies each argument into a TopicMessageParam and POSTs it. The newest value goes both into
     * the body and into the request type, and filter becomes the tag. The reply is decrypted into
     * one TopicMessageResult.
     */
    public static void getTopicMessages(Context context,int index, int newest, int limit,
            String hwid, int uid,int id,String filter,HttpResponseListener listener) {
        TopicMessageParam param = new TopicMessageParam();
        param.index = index;
        param.limit = limit;
        param.newest = newest;
        param.hwid = hwid;
        param.uid = uid;
        param.id = id;
        param.filter = filter;
        
        byte[] params = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.TOPIC_MESSAGE_LIST_URL);
        request.setParser(new EncryptJsonParser<TopicMessageResult>(TopicMessageResult.class, EncryptJsonParser.TargetType.OBJECT, true, new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setOnRequestMoreListener(listener);
        request.setTag(filter);
        request.setRequestType(newest);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, params);
    }

    /**
     * Overload for a new top-level reply that carries location fields (lnglat, province, city,
     * prefecture, address). It sets no parent, so id, _id and to_floor keep their defaults of 0 or
     * null.
     */
    public static void replyTopic(Context mContext, String hwid, int uid,
            String device_name, int subject_id, String content, String lnglat,
            String provience, String city, String prefecture, String address,
            int anonymity, HttpResponseListener listener) {
        ReplyTopicParam params = new ReplyTopicParam();
        params.hwid = hwid;
        params.uid = uid;
        params.device_name = device_name;
        params.subject_id = subject_id;
        params.content = content;
        params.lnglat = lnglat;
        params.provience = provience;
        params.city = city;
        params.prefecture = prefecture;
        params.address = address;
        params.anonymity = anonymity;
        params.pf = "android";
        replyTopic(mContext, params, listener);
    }
    
    /**
     * Overload for replying to an existing message. When parent is not null, its floor, id and _id
     * are copied into to_floor, id and _id. A null parent sends a plain reply with those fields
     * left at their defaults.
     */
    public static void replyTopic(Context mContext, String hwid, int uid,
            String device_name, int subject_id, String content,
            int anonymity, TopicMessage parent, HttpResponseListener listener) {
        ReplyTopicParam params = new ReplyTopicParam();
        params.hwid = hwid;
        params.uid = uid;
        params.device_name = device_name;
        params.subject_id = subject_id;
        params.content = content;
        params.anonymity = anonymity;
        params.pf = "android";
        if(parent != null) {
            params.to_floor = parent.floor;
            params.id = parent.id;
            params._id = parent._id;
        }
        replyTopic(mContext, params, listener);
    }
    
    /**
     * Same as the previous overload but without a uid argument, so uid is sent as 0.
     */
    public static void replyTopic(Context mContext, String hwid,
            String device_name, int subject_id, String content,
            int anonymity, TopicMessage parent, HttpResponseListener listener) {
        ReplyTopicParam params = new ReplyTopicParam();
        params.hwid = hwid;
        params.device_name = device_name;
        params.subject_id = subject_id;
        params.content = content;
        params.anonymity = anonymity;
        params.pf = "android";
        if(parent != null) {
            params.to_floor = parent.floor;
            params.id = parent.id;
            params._id = parent._id;
        }
        replyTopic(mContext, params, listener);
    }
    
    /**
     * Every replyTopic overload ends here. The body is POSTed to the reply URL and the response is
     * read as a plain BaseResult. No tag or request type is set.
     */
    public static void replyTopic(Context mContext, ReplyTopicParam params, HttpResponseListener listener) {
        Request request = new Request(ApiConfig.REPLY_TOPIC_URL);
        request.setParser(new BaseResultParser(BaseResult.class));
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(mContext));
        byte[] postParams = ApiRequestHelper.toPostData(params);
        HttpConnectManager.getInstance(mContext).doPost(request,postParams);
    }
    
    /**
     * Sends several subject ids in one request. The same list object is also the request tag.
     */
    public static void addTopic(Context context, String hwid, int uid,
            List<Integer> subject_id, HttpResponseListener listener) {
        AddTopicParam param = new AddTopicParam();
        param.hwid = hwid;
        param.uid = uid;
        param.subject_id = subject_id;

        byte[] params = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.ADD_TOPIC_URL);
        request.setTag(subject_id);
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        request.setParser(new BaseResultParser(BaseResult.class));
        HttpConnectManager.getInstance(context).doPost(request, params);
    }
    
    /**
     * The caller gives only sid. hwid is filled from DeviceUtils.getUuid and uid from the
     * logged-in user name before the body is serialized.
     */
    public static void getTopic(Context context,int sid,HttpResponseListener listener) {
        Request request = new Request(ApiConfig.GET_TOPIC_URL);
        GetTopicParam param = new GetTopicParam();
        param.sid = sid;
        param.hwid = DeviceUtils.getUuid(context);
        param.uid = LoginManager.getInstance(context).getUserName();
        byte[] params = ApiRequestHelper.toPostData(param);
        
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        request.setParser(new EncryptJsonParser<TopicModel>(TopicModel.class,EncryptJsonParser.TargetType.OBJECT,false,new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setOnRequestMoreListener(listener);
        HttpConnectManager.getInstance(context).doPost(request,params);
    }
    
    /**
     * Nothing is sent unless context, listener and data are all non-null and data has at least one
     * entry.
     */
    public static void deleteTopicMessages(Context context,List<String> data,int requestType,HttpResponseListener listener) {
        if(context != null && listener != null && data != null && data.size() > 0) {
            DeleteTopicMsgParam param = new DeleteTopicMsgParam();
            param.data = data;
            // the device id goes in "uid", the logged-in user in "user_id"
            param.uid = DeviceUtils.getUuid(context);
            param.user_id = LoginManager.getInstance(context).getUserName();
            byte[] params = ApiRequestHelper.toPostData(param);
            Request request = new Request(ApiConfig.DELETE_TOPIC_MESSAGE_URL);
            request.setRequestType(requestType);
            request.setTag(data);
            request.setParser(new BaseResultParser(BaseResult.class));
            request.setOnRequestMoreListener(listener);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            // This is the only method here that posts through getBackgroundInstance; the others
            // use getInstance.
            HttpConnectManager.getBackgroundInstance(context).doPost(request, params);
        }
    }
}
