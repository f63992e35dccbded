/*
 * Drives one share action from a SharePrepareInfo to a platform: share() optionally asks the
 * server for share content behind a progress dialog, then performShare() handles SMS and link
 * copying locally and sends every other platform to SocialSdkProxy with this object as the
 * callback. The OauthListener methods here turn SDK results into toasts and stat events and then
 * forward them to the caller's listener. The most recent SharePrepareInfo is kept in a field and
 * read by those callbacks, so a result is attributed to whatever info the last share() call
 * stored.
 */
package com.dravilix.topvideo.core.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravilix.base.utils.ClipboardUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.burst.BurstCurrencyManager;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.social.api.ShareApi;
import com.dravilix.topvideo.core.social.api.param.ShareParam;
import com.dravilix.topvideo.core.social.api.result.ShareData;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.ui.widget.dialog.ProgressDialog;
import com.dravilix.topvideo.utils.DialogUtils;
import com.dravilix.topvideo.utils.ThreadUtils;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.HashMap;

public class ShareDispatcher implements OauthListener {
    public static final String TAG = "ShareController";

    /**
     * Application context used for strings, toasts, clipboard and stats, so those work even when
     * no Activity was passed.
     */
    private Context appContext;
    /**
     * Only set when the constructor receives an Activity; without it share() skips the server
     * request and the dialog.
     */
    private Activity activity;
    private OauthListener listener;
    private SharePrepareInfo sharePrepareInfo;

    public ShareDispatcher(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        appContext = context.getApplicationContext();
    }

    public ShareDispatcher(Context context, OauthListener listener) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        appContext = context.getApplicationContext();
        this.listener = listener;
    }

    public void setListener(OauthListener listener) {
        this.listener = listener;
    }

    /**
     * After this, results are no longer forwarded, later shares skip the progress dialog, and
     * sendSms receives a null Activity.
     */
    public void release() {
        activity = null;
        listener = null;
    }

    public void share(final SharePrepareInfo info) {
        Log.d(TAG, "share sharePrepareInfo: " + info + " mShareInfo: " + sharePrepareInfo);
        // Requests missing a platform or share type are dropped without any callback to the
        // listener.
        if (info == null || info.platform == null || info.shareType == null) {
            return;
        }

        // Stored before branching so the result callbacks can report stats against this request.
        sharePrepareInfo = info;
        if (sharePrepareInfo.needRequestInfo && activity != null) {
            final Dialog dialog = ProgressDialog.show(activity, appContext.getString(R.string.yf_topv_wait));
            // Not cancelable: the dialog stays up until the server response dismisses it.
            dialog.setCancelable(false);
            ShareParam shareParam = ShareHelper.createShareParam(appContext, sharePrepareInfo);
            Log.d(TAG, "share shareParam: " + shareParam);
            ShareApi.sendShare(appContext, shareParam, new OnRequestListener() {
                @Override
                public void onResponse(String url, int state, final Object result, int key) {
                    // Posted to the UI thread so the dialog dismissal and the share run there,
                    // whatever thread delivers the response.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "onResponse result: " + result);
                            DialogUtils.dismiss(dialog);
                            // Server ShareData wins; a null or other result falls back to content
                            // built locally from info, so a failed request still shares.
                            if (result != null && result instanceof ShareData) {
                                ShareDispatcher.this.performShare(info.platform, ((ShareData) result), info.shareType);
                            } else {
                                ShareDispatcher.this.performShare(info.platform, ShareHelper.createShareData(info), info.shareType);
                            }
                        }
                    });
                }
            });
        } else {
            ShareDispatcher.this.performShare(info.platform, ShareHelper.createShareData(info), info.shareType);
        }
    }

    /**
     * SMS and LINK never reach the SDK and call listener.onCompleted themselves; other platforms
     * call back into this object's OauthListener methods.
     */
    private void performShare(SocialPlatform platform, ShareData shareData, ShareType shareType) {
        Log.d(TAG, "performShare()" + shareData);
        if (platform == SocialPlatform.SMS) {
            sendSms(platform, shareData);
        } else if (platform == SocialPlatform.LINK) {
            copyLink(platform, shareData);
        } else {
            SocialSdkProxy.share(platform, ShareHelper.createPlatformShareParams(appContext, platform, shareData, shareType), this);
        }
    }

    private void sendSms(SocialPlatform platform, ShareData shareData) {
        // Only the ShareData title is sent as the message text; a false return is recorded as stat
        // result 0, true as 1.
        boolean sendSmsResult = ShareHelper.sendSms(activity, shareData.title);
        Log.d(TAG, "sendSms result: " + sendSmsResult);
        reportShareStat(platform, sharePrepareInfo, sendSmsResult ? 1 : 0);
        if (listener != null) {
            listener.onCompleted(0, platform, null);
        }
    }

    private void copyLink(SocialPlatform platform, ShareData shareData) {
        // The title is what lands on the clipboard; the copy always counts as stat result 1.
        ClipboardUtils.setClipboardText(appContext, shareData.title);
        ToastUtil.createCenterToast(appContext, R.string.yf_tv_share_copylink_result, Toast.LENGTH_SHORT);
        reportShareStat(platform, sharePrepareInfo, 1);
        if (listener != null) {
            listener.onCompleted(0, platform, null);
        }
    }

    @Override
    public void onCompleted(int action, SocialPlatform platform, HashMap<String, Object> userData) {
        Log.d(TAG, "onCompleted platform: " + platform + " action: " + action + " map: " + userData);
        // Shows the success toast and records stat result 1 before forwarding.
        showResultToast(platform, sharePrepareInfo);

        if (listener != null) {
            listener.onCompleted(action, platform, userData);
        }
    }

    @Override
    public void onError(int action, SocialPlatform platform, int errorCode) {
        Log.d(TAG, "onError platform: " + platform + " errorCode: " + errorCode + " action: " + action);
        // The failure toast and stat result 0 are posted to the UI thread, while forwarding
        // happens right away and may run before them.
        reportShareFailure(platform, sharePrepareInfo, errorCode);

        if (listener != null) {
            listener.onError(action, platform, errorCode);
        }
    }

    @Override
    public void onCancel(int action, SocialPlatform platform) {
        Log.d(TAG, "onCancel platform: " + platform + " action: " + action);
        // Cancellation is recorded as stat result 2, with no toast.
        reportShareStat(platform, sharePrepareInfo, 2);

        if (listener != null) {
            listener.onCancel(action, platform);
        }
    }

    /**
     * Does nothing when platform or info is null. WechatFavorite gets the collect-success text and
     * every other platform the share-success text; VIDEO shares first ask BurstCurrencyManager to
     * add share currency and show its toast instead when one comes back.
     */
    public void showResultToast(final SocialPlatform platform, final SharePrepareInfo info) {
        if (platform != null && info != null) {
            final int textRes;
            if (platform == SocialPlatform.WechatFavorite) {
                textRes = R.string.yf_collect_success;
            } else {
                textRes = R.string.yf_tv_share_result_success;
            }

            if (ShareType.VIDEO == info.shareType) {
                new BurstCurrencyManager(appContext).addCurrency("share", new BurstCurrencyManager.CurrencyCallback() {
                    @Override
                    public void onResult(boolean success, final ToastModel model) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A returned toast of type 1 is centred with an icon and other
                                // types show normally; a missing or empty toast falls back to
                                // textRes.
                                if (model != null && !TextUtils.isEmpty(model.toast)) {
                                    if (1 == model.toast_type) {
                                        ToastUtil.createCenterToast(appContext, R.drawable.ic_toast_baobaobi, model.toast, Toast.LENGTH_SHORT);
                                    } else {
                                        ToastUtil.createToast(appContext, model.toast, Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    ToastUtil.createToast(appContext, textRes, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }
                });
            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.createToast(appContext, textRes, Toast.LENGTH_SHORT);
                    }
                });
            }

            // Recorded as success immediately, without waiting for the currency callback.
            reportShareStat(platform, info, 1);
        }
    }

    /**
     * A null info skips both the toast and the stat.
     */
    private void reportShareFailure(final SocialPlatform platform, final SharePrepareInfo info, final int errorCode) {
        if (info != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int textRes = getShareFailureText(platform, errorCode);
                    ToastUtil.createToast(appContext, textRes, Toast.LENGTH_SHORT);
                    reportShareStat(platform, info, 0);
                }
            });
        }
    }

    private void reportShareStat(final SocialPlatform platform, final SharePrepareInfo info, int result) {
        if (info != null) {
            // md is preferred as the stat key and url is used only when md is null; e.g. md "v1"
            // with url "u" reports "v1".
            String shareUrl = info.md != null ? info.md : info.url;
            StatEventFactory.triggerShareStatEvent(appContext, shareUrl,
                    StatEventFactory.transPlatform(platform), result, info.shareSource);
        }
    }

    /**
     * Error code -404 selects yf_weixin_not_install on Wechat, WechatMoments and WechatFavorite
     * and yf_qzone_not_install on QZONE; otherwise WechatFavorite uses yf_collect_failed and every
     * other case yf_tv_share_result_fail.
     */
    public int getShareFailureText(SocialPlatform platform, int errorCode) {
        int textRes;
        switch (platform) {
            case Wechat:
                if (errorCode == -404) {
                    textRes = R.string.yf_weixin_not_install;
                } else {
                    textRes = R.string.yf_tv_share_result_fail;
                }
                break;
            case WechatFavorite:
                if (errorCode == -404) {
                    textRes = R.string.yf_weixin_not_install;
                } else {
                    textRes = R.string.yf_collect_failed;
                }
                break;
            case WechatMoments:
                if (errorCode == -404) {
                    textRes = R.string.yf_weixin_not_install;
                } else {
                    textRes = R.string.yf_tv_share_result_fail;
                }
                break;
            case QZONE:
                if (errorCode == -404) {
                    textRes = R.string.yf_qzone_not_install;
                } else {
                    textRes = R.string.yf_tv_share_result_fail;
                }
                break;
            default:
                textRes = R.string.yf_tv_share_result_fail;
                break;
        }
        return textRes;
    }
}
