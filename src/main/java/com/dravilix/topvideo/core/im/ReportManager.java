/*
 * Reports the device's city, province and district to the IM server. reportMyLocation stores the
 * two ids and, if coarse location permission is granted, starts the location controller. The
 * listener builds a ReportTerminalInfoRequest from each usable result and sends it through the IM
 * client. The response callback only logs the outcome. The ids are fields read later by the
 * listener, so reportMyLocation must run before a location can arrive.
 */
package com.dravilix.topvideo.core.im;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.probuf.Message;
import com.dravilix.rpc.api.ResponseCallback;
import com.dravilix.rpc.model.RpcControllerState;
import com.dravilix.topvideo.core.im.callback.ImProtoCallback;
import com.dravilix.topvideo.core.im.parser.ChatStringUtils;
import com.dravilix.topvideo.core.location.LocationController;
import com.dravilix.topvideo.core.location.locate.YFLocation;

public class ReportManager {

    private static final String TAG = "ReportManager";

    private Context context;
    private String uid;
    private String userId;

    private LocationController locationHelper;
    private ImProtoCallback imClient;

    private LocationController.LocationResultListener locationListener = new LocationController.LocationResultListener() {

        @Override
        public void onSuccess(YFLocation location) {
            // A result is dropped only when all three place names are empty; any one of them is
            // enough to send a report.
            if (location == null
                    || (TextUtils.isEmpty(location.city) && TextUtils.isEmpty(location.province) && TextUtils.isEmpty(location.district))) {
                return;
            }
            Message.ReportTerminalInfoRequest.Builder builder = Message.ReportTerminalInfoRequest.newBuilder();
            builder.setUid(uid);
            // The IM request wants a numeric user id, so the string id is converted with
            // ChatStringUtils.
            builder.setUserid(ChatStringUtils.stringToInt(userId));
            builder.setCity(location.city);
            builder.setProvience(location.province);
            builder.setPrefecture(location.district);
            imClient.reportTerminalInfo(builder.build(), reportCallback);
        }

        @Override
        public void onFailure(int state, String msg) {

        }
    };

    private ResponseCallback<Message.ReportTerminalInfoResponse> reportCallback = new ResponseCallback<Message.ReportTerminalInfoResponse>() {

        @Override
        public void deliver(int serviceId, RpcControllerState state, Message.ReportTerminalInfoResponse response) {
            // Counts as success only if the RPC did not fail and the response's success value is
            // exactly 1; anything else logs the seq, error code and text.
            if (!state.isFailed() && response.getSuccess() == 1) {
                Log.i(TAG, "ReportCallback report location success.");
            } else {
                Log.w(TAG, "ReportCallback report failed, [seq=" + state.getSeq() + ", error_code=" + state.getErrorCode() + ", "
                        + state.getErrorText() + "]");
            }
        }
    };

    public ReportManager(Context ctx, ImProtoCallback imclient) {
        // The application context outlives any activity passed in and is shared with the location
        // controller.
        this.context = ctx.getApplicationContext();
        imClient = imclient;
        locationHelper = new LocationController(context);
        locationHelper.setListener(locationListener);
    }

    public void reportMyLocation(String uid, String userid) {
        Log.d(TAG, "requestMyLocation");
        this.uid = uid;
        this.userId = userid;
        // Only the coarse permission is checked; without it no location is requested and the call
        // just logs.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            locationHelper.startWithDefaultInterval();
        } else {
            Log.d(TAG, "requestLocation requestPermissions fail!");
        }
    }
}
