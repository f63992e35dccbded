/*
 * Requests promotion data for this device and logged-in user and turns the reply into a SpreadInfo
 * and an optional ToastModel for the registered SpreadCallback. A reply with errcode 1 also passes
 * its adpreload list to SplashController.saveSplashes, so a missing list clears the stored
 * splashes. A promotion is flagged only when enabled and its vertify differs from the value saved
 * in settings. Each check saves the new value, so the same promotion is flagged once.
 */
package com.dravilix.topvideo.core.spread;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.spread.api.SpreadApi;
import com.dravilix.topvideo.core.spread.api.result.SpreadResult;
import com.dravilix.topvideo.core.spread.model.SplashInfo;
import com.dravilix.topvideo.core.spread.model.SpreadInfo;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.List;

public class SpreadController {
	
	private static final String TAG = "SpreadController";
	
	private Context context;
	/**
	 * When null, results are dropped, though splashes from the reply are still saved.
	 */
	private SpreadCallback listener = null;
	private SplashController splashController;

	public SpreadController(Context context) {
		this.context = context.getApplicationContext();
		splashController = new SplashController(this.context);
	}

	public void requestSpread() {
		String deviceInfo = DeviceUtils.getUuid(context);
		String userId = LoginManager.getInstance(context.getApplicationContext()).getUserName();
		SpreadApi.requestSpread(context, deviceInfo, userId, requestListener);
	}

	private OnRequestListener requestListener = new OnRequestListener() {

		@Override
		public void onResponse(String url, int errcode, Object message,
				int what) {
			Log.d(TAG , "SpreadController mRequestListener state=" + errcode);
            SpreadInfo spreadInfo = null;
            ToastModel toastModel = null;
            // A failed request or null message still yields a SpreadInfo with status false and no
            // toast.
            if (errcode == 1 && message != null) {
                SpreadResult spreadResult = (SpreadResult) message;
                spreadInfo = spreadResult.openbrowser;
                // A toast_type of 0 means no toast is passed on.
                if(spreadResult.toast_type != 0) {
                	toastModel = new ToastModel(spreadResult.toast_type, spreadResult.toast);
                }

                if (spreadInfo != null) {
                    // The server's status is overwritten, so an enabled promotion already seen
                    // becomes false.
                    spreadInfo.status = hasSpreadActivity(spreadInfo);
                }

                List<SplashInfo> splashInfoList = spreadResult.adpreload;
                splashController.saveSplashes(splashInfoList);
            }
            if(spreadInfo == null) {
            	spreadInfo = new SpreadInfo();
            	spreadInfo.status = false;
            }
			if(listener != null) {
				listener.onSpreadResult(spreadInfo, toastModel);
			}
		}
	};

    /**
     * 推广开启且校验值与本地保存的不同时，才算有新的推广活动
     */
	private boolean hasSpreadActivity(SpreadInfo spreadInfo) {
		boolean hasSpread = false;
		if (spreadInfo != null) {
			Log.d(TAG, "hasSpreadActivity spreadInfo status=" + spreadInfo.status
                    + " url=" + spreadInfo.url
					+ " verify=" + spreadInfo.vertify);
			if (spreadInfo.status && !isSpreadForMe(spreadInfo.vertify)) {
				hasSpread = true;
			}
		}
		return hasSpread;
	}
	
	/**
	 * Always stores nVertify, then returns true only when the stored value equalled it. Stored
	 * "v1" with new "v1" gives true, so no promotion is flagged; new "v2" gives false and stores
	 * "v2". A null stored value gives false.
	 */
	private boolean isSpreadForMe(String nVertify){
		String vertify = SettingHelper.getSpreadVertif(context);
		Log.d(TAG , "isSpreadForMe nativeVerify = "+vertify);
		SettingHelper.setSpreadVertif(context, nVertify);
		return vertify != null && vertify.equals(nVertify);
	}
	
	public interface SpreadCallback{
		public void onSpreadResult(SpreadInfo spreadInfo, ToastModel toastModel);
	}

	public void setListener(SpreadCallback listener) {
		this.listener = listener;
	}
}
