/*
 * A bottom-anchored, full-width dialog that shows the user's currency balance and lets them spend
 * one or two units on the video given through setVideoDetailInfo. onCreate binds the views, sizes
 * the window and starts an asynchronous balance query; the result is posted to the UI thread and
 * stored in remainMoney. A reward tap calls spendCurrency, and the reply is handled on the UI
 * thread: any toast is shown, and on success the video's count and the local balance are adjusted
 * before the dialog closes.
 */
package com.dravilix.topvideo.ui.pub.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.burst.BurstCurrencyManager;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.comment.model.VideoDetailInfo;
import com.dravilix.topvideo.utils.ThreadUtils;
import com.dravilix.topvideo.utils.ToastUtil;

public class RewordMoneyDialog extends Dialog {

    private static final String TAG = "RewordMoneyDialog";
    /**
     * One manager per dialog; it serves both the balance query and the spend calls.
     */
    private BurstCurrencyManager burstManager;

    @BindView(R.id.yf_tv_money_num)
    TextView mYfTvMoneyNum;
    @BindView(R.id.yf_btn_reword_two)
    Button mYfBtnRewordTwo;
    @BindView(R.id.yf_middle_split)
    View mYfMiddleSplit;
    @BindView(R.id.yf_btn_reword_one)
    Button mYfBtnRewordOne;
    @BindView(R.id.yt_btn_cancel)
    Button mYtBtnCancel;

    private Context context;
    private VideoDetailInfo videoDetailInfo;

    /**
     * Stays 0, and is shown as 0, until the balance query returns; after that it is only
     * decremented locally by successful spends.
     */
    private int remainMoney = 0;//剩余可用的宝贝币

    /**
     * Failed queries and negative balances are ignored, so the text keeps its last value. The view
     * is checked because it is bound only in onCreate.
     */
    private BurstCurrencyManager.CurrencyQueryCallback balanceListener = new BurstCurrencyManager.CurrencyQueryCallback() {
        @Override
        public void onResult(boolean success, final int baobaobi) {
            if (success && mYfTvMoneyNum!=null && baobaobi >= 0 && context != null){
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remainMoney = baobaobi;
                        mYfTvMoneyNum.setText(context.getString(R.string.yf_money_remain_num, remainMoney));
                    }
                });
            }
        }
    };

    public RewordMoneyDialog(Context context) {
        super(context, R.style.TopvDialogTheme);
        this.context = context;
        this.burstManager = new BurstCurrencyManager(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupWindow();
        // The query is sent after initViews, so the text view is bound by the time a result is
        // posted.
        burstManager.queryCurrency(balanceListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        balanceListener = null;
    }

    /**
     * Anchors the dialog to the bottom of the screen at full screen width and content height; a
     * tap outside it cancels it.
     */
    private void setupWindow() {
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DisplayUtils.getScreenWidth(getContext()); // 设置宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private void initViews() {
        // The content view must be set before ButterKnife.bind, which looks up the annotated ids
        // in it.
        setContentView(R.layout.yf_dialog_reword_money);
        ButterKnife.bind(this);
        if(context != null ) {
            mYfTvMoneyNum.setText(context.getString(R.string.yf_money_remain_num, remainMoney));
        }
    }
    /**
     * The first button spends 1, the second spends 2, and cancel only dismisses.
     */
    @OnClick({R.id.yf_btn_reword_one, R.id.yf_btn_reword_two, R.id.yt_btn_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yf_btn_reword_one:
                rewordMoney(1);
                break;
            case R.id.yf_btn_reword_two:
                rewordMoney(2);
                break;
            case R.id.yt_btn_cancel:
                dismissDialog();
                break;
        }
    }

    /**
     * Does nothing when setVideoDetailInfo was not called. There is no local balance check, so the
     * reply from spendCurrency decides the outcome.
     */
    private void rewordMoney(final int money) {
        if (videoDetailInfo != null) {
            burstManager.spendCurrency(videoDetailInfo.userId, videoDetailInfo.md, money, new BurstCurrencyManager.CurrencyCallback() {
                @Override
                public void onResult(final boolean success, final ToastModel model) {
                    Log.d(TAG, "showToast " + model);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (model != null) {
                                // A toast_type of 1 gets the currency icon, any other type gets a
                                // plain toast, and empty text shows no toast.
                                if (1 == model.toast_type && !TextUtils.isEmpty(model.toast)) {
                                    ToastUtil.createToast(context, R.drawable.ic_toast_baobaobi, model.toast, Toast.LENGTH_SHORT);
                                } else if (!TextUtils.isEmpty(model.toast)) {
                                    ToastUtil.createToast(context, model.toast, Toast.LENGTH_SHORT);
                                }
                            }
                            // On success the caller's VideoDetailInfo gains the spent amount and
                            // the local balance drops by it, for example 5 minus 2 gives 3. If the
                            // result is negative, for instance because the balance query had not
                            // returned, the text is left unchanged. The dialog closes only on
                            // success, so it stays open after a failure.
                            if (success && videoDetailInfo != null) {
                                videoDetailInfo.baobaobi += money;
                                remainMoney = remainMoney - money;
                                if (remainMoney >=0){
                                    mYfTvMoneyNum.setText(context.getString(R.string.yf_money_remain_num, remainMoney));
                                }
                                dismissDialog();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Must be called before a reward tap, otherwise rewordMoney does nothing.
     */
    public void setVideoDetailInfo(VideoDetailInfo videoDetailInfo){
        this.videoDetailInfo = videoDetailInfo;
    }

    private void dismissDialog(){
        dismiss();
    }
}
