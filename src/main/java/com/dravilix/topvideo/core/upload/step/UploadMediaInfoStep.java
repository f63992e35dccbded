/*
 * Sends a task's media description to the describe endpoint and turns the server's reply into a
 * task state. execute reads the UploadMediaInfo stored under "UPLOAD_MEDIA_INFO" and copies its
 * fields into an UploadDescribeParamsItem, adding the device id, user id, platform and a timestamp
 * in seconds. It serialises the item and posts it through HttpConnectManager. The request listener
 * passes state-1 replies to handleDescribeResponse, which decrypts and parses the JSON. That
 * method then either fills the media info from the server result and calls onStateChanged, or
 * routes the failure through reportError. reportError is the only place that calls onError, and it
 * always stores the message in faileMessage first.
 */
package com.dravilix.topvideo.core.upload.step;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.BaseFullDataResult;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.upload.api.param.UploadDescribeParamsItem;
import com.dravilix.topvideo.core.upload.data.State;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.upload.step.callback.UploadStepListener;
import com.dravilix.topvideo.core.user.model.DescribeResult;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.Date;

/**
 * Step three of the upload: posts the media description to the describe endpoint and reports back
 * through the step listener: onStateChanged when the step completed, onError when it failed.
 */
public class UploadMediaInfoStep extends AbsUploadStep<String> {
    
    private static final String TAG = "UploadMediaInfoStep";

    public UploadMediaInfoStep(Context context) {
        super(context);
    }
    
    /**
     * upload media info 
     */
    @Override
    public synchronized void execute(final UploadBurstInfo info, final UploadStepListener listener, String... params) {
        
        // A null info or missing media info returns without calling the listener, so the caller
        // gets neither onStateChanged nor onError for this task.
        if (null == info) {
            Log.e(TAG, "mUploadBean is null !!!");
            return;
        }
        final UploadMediaInfo mediaInfo = (UploadMediaInfo) info.getUploadData("UPLOAD_MEDIA_INFO");
        if(mediaInfo == null) {
            Log.e(TAG, "mediaInfo is null !!!");
            return;
        }
        
        // The user id comes from the first varargs value. With no params it is null, and uid is
        // sent as null.
        final String userId = params != null && params.length > 0 ? params[0] : null;
        Request request = new Request(ApiConfig.UPLOAD_DESCRIBE_URL);
        request.setOnRequestListener( new OnRequestListener() {
            @Override
            public void onResponse(String url, int state, Object result, int segment) {
                Log.i(TAG, "url: " + url + ", state: " + state + ", result:　" + result + ", type:　" + segment);
                // Only state 1 counts as a usable response. Any other state is reported through
                // onError with the state and the raw result in faileMessage.
                if (1 == state) {
                    // The result is cast to String, so a state-1 reply must carry a String or
                    // null. handleDescribeResponse treats null and "" alike, as errors.
                    handleDescribeResponse((String)result, info, listener);
                } else {
                    reportError(info, listener ,String.format("Upload video info error : %d , %s", state, result != null ? result.toString() : "result is null" ));
                    Log.i(TAG, "state: " + state);
                }
            }
        });
        
        request.setTimeout(6000);
        request.setUriParam(ApiRequestHelper.getUriParam(appContext, false, true));
        
        UploadDescribeParamsItem uploadItem = new UploadDescribeParamsItem();
        // The hardware id is the device UUID from DeviceUtils, not a value stored on the task.
        uploadItem.hwid = DeviceUtils.getUuid(appContext);
        uploadItem.uid = userId;
        uploadItem.vd = mediaInfo.vd;
        // 单位 秒
        uploadItem.time = new Date().getTime() / 1000;
        uploadItem.pf = "android";
        uploadItem.device_name = DisplayUtils.getDeviceName();
        uploadItem.title = mediaInfo.title;
        uploadItem.msg = mediaInfo.msg;
        uploadItem.lnglat = mediaInfo.lnglat;
        uploadItem.provience = mediaInfo.provience;
        uploadItem.city = mediaInfo.city;
        uploadItem.prefecture = mediaInfo.prefecture;
        uploadItem.address = mediaInfo.address;
        
        uploadItem.subject_id = mediaInfo.subject_id;
        uploadItem.auto_destroy = mediaInfo.autoDestroy;
        uploadItem.anonymity = mediaInfo.anonymity;
        uploadItem.shoot = mediaInfo.operationSource;
        
        // If serialising the item fails, the error goes to onError before any request is made.
        byte[] postData = ApiRequestHelper.toPostData(uploadItem);
        
        // Logs the whole task and the parameter item before serialising, so both are in the log
        // even when serialisation fails.
        Log.i(TAG, "UploadBurstInfo:" + info.toString() + ", param: " + uploadItem.toString());
        if (null == postData) {
            Log.i(TAG, "postData is null !");
            reportError(info, listener, "Upload video info error : create post data is null");
            return;
        } else {
            Log.i(TAG, "postData: " + new String(postData));
        }
        
        // Sent only when postData is non-null. The outcome comes back only through the listener
        // set on the request above.
        HttpConnectManager.getInstance(appContext).doPost(request, postData);
    }
    
    /**
     * 记录失败信息并回调
     */
    private void reportError(UploadBurstInfo upload, UploadStepListener listener, String faileMessage) {
        // The message is stored even when listener is null, so the task still carries the reason
        // afterwards.
        upload.faileMessage = faileMessage;
        if(null != listener){
            listener.onError(upload);
        }
    }
    
    /**
     * 处理服务器返回的结果
     */
    private void handleDescribeResponse(String result, final UploadBurstInfo upload, UploadStepListener listener) {
        if(TextUtils.isEmpty(result)){
            reportError(upload, listener, "Upload video info error : http callback result is null.");
            return;
        } 
        // The media info is read again from the task rather than passed in. It is dereferenced
        // only in the ok branch, inside the try.
        UploadMediaInfo mediaInfo = (UploadMediaInfo)upload.getUploadData("UPLOAD_MEDIA_INFO");
        // Parsing runs outside the try below, so an exception thrown by parseData leaves this
        // method without going through reportError. A null return is handled inside the try as a
        // JSON error that includes the raw result.
        BaseFullDataResult<DescribeResult> jsonDesc = (BaseFullDataResult<DescribeResult>) new EncryptJsonParser<DescribeResult>(DescribeResult.class,
                EncryptJsonParser.TargetType.OBJECT, true, new EncryptKeyProvider(CryptConfig.secretKey1002)).parseData(result);
        try {
            if(jsonDesc == null) {
                reportError(upload, listener, "Upload video info error : http callback json (" + result + ")");
            } else {
                // "VD_EXISTS" is checked before ok, so it counts as completion even when ok is
                // false. The task is marked FINISH without filling any media info fields from the
                // reply.
                if ("VD_EXISTS".equals(jsonDesc.reason)) {
                    upload.state = State.UploadState.FINISH;
                } else if(jsonDesc.ok) {
                    DescribeResult describeResult = jsonDesc.getData();
                    if(describeResult != null) {
                        upload.state = State.UploadState.FINISH;
                        mediaInfo.status = State.ServerStatus.SYSTEM_HANDING;
                        mediaInfo.md = describeResult.md;
    
                        // 如果服务器返回的时间不为空， 那么使用该时间， 否则使用多段上传中生成的时间
                        mediaInfo.time = describeResult.create_time > 0 ? describeResult.create_time : upload.createTime;
                        mediaInfo.destroy_time = describeResult.destroy_time;
                        mediaInfo.url = describeResult.url;
                        mediaInfo.topicMsgId = describeResult.id;
                        
                        // Records the server-assigned md on the task through addKey.
                        upload.addKey(mediaInfo.md);
                        upload.createTime = mediaInfo.time;
                    } else {
                        reportError(upload, listener, "Upload video info error : http callback json has not any descibe message.");
                        return;
                    }
                } else {
                    reportError(upload, listener, "Upload video info error : server rejected describe, reason: " + jsonDesc.reason);
                    return;
                }
                // Reached only after FINISH was set, in the VD_EXISTS or ok-with-data case. The
                // other branches return after reportError.
                if (null != listener) {
                    listener.onStateChanged(upload);
                }
            }
        } catch (Exception e) {
            // This also catches a null mediaInfo in the ok branch. That case is reported through
            // onError.
            reportError(upload, listener, "Upload video info error : parse upload describe :" + e.getMessage());
            e.printStackTrace();
        } 
    }
    
}
