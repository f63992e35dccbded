/*
 * Drives the shared part of a video detail panel: the praise checkbox, the reward button with its
 * coin count, a one-time reward tip popup and the list of similar-video sections. Data arrives in
 * two steps. setData supplies the play bean and optional extra detail info, then the presenter's
 * onDetailLoaded callback supplies the full VideoDetailInfo, and each step hands off to an
 * abstract bind method for subclass views. detailInfo, extraDetailInfo, playBean and destroyTime
 * are shared by the click handlers, which prefer extra info where both exist. The reward flow may
 * start a login, so the host must forward activity results through onLoginActivityResult and call
 * setFragment beforehand.
 */
package com.dravilix.topvideo.ui.comment.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.comment.VideoDetailPresenter;
import com.dravilix.topvideo.core.comment.model.VideoDetailInfo;
import com.dravilix.topvideo.core.comment.model.VideoSimilarData;
import com.dravilix.topvideo.core.comment.model.VideoSimilarDataSet;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.core.user.model.CollectionModel;
import com.dravilix.topvideo.core.user.notice.CollectionManager;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;
import com.dravilix.topvideo.ui.comment.adapter.SimilarBurstAdapter;
import com.dravilix.topvideo.ui.comment.adapter.VideoSimilarAdapter;
import com.dravilix.topvideo.ui.login.helper.LoginChecker;
import com.dravilix.topvideo.ui.pub.dialog.RewordMoneyDialog;
import com.dravilix.topvideo.ui.topic.widget.LinearListView;
import com.dravilix.topvideo.ui.widget.IconRainView;
import com.dravilix.topvideo.ui.widget.popup.PopupHelper;
import com.dravilix.topvideo.utils.SchemeHandler;
import com.dravilix.topvideo.utils.ToastUtil;

import io.github.telbevel.theme.ThemeManager;
import io.github.telbevel.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply bindData, bindDetailInfo, onRefresh and canPraise; this base class routes the
 * praise and award clicks to itself and receives presenter results and similar-item clicks.
 */
public abstract class AbsVideoDetailView implements View.OnClickListener,
        VideoDetailPresenter.DetailCallback, VideoSimilarAdapter.OnItemClickListener {

    public static final String TAG = "AbsVideoDetailView";
    protected static final String PAIR_FORMAT = "%s %s";
    /**
     * Wait between the detail load and showing the reward tip, giving the anchor time to be laid
     * out.
     */
    private static final int SHOW_DELAY_MS = 1000;
    /**
     * Lifetime of the reward tip popup before the posted dismissTask closes it.
     */
    private static final int DISMISS_DELAY_MS = 3000;

    protected Context context;
    protected VideoDetailInfo detailInfo;
    protected VideoExtraDetailInfo extraDetailInfo;
    protected VideoPlayBean playBean;
    protected Fragment fragment;
    /**
     * Expiry time in seconds, compared after multiplying by 1000 in isDestroyed; -1 means no
     * expiry.
     */
    private long destroyTime = -1;
    private DetailUpdateListener detailUpdateListener;
    /**
     * Coin count saved just before the reward dialog opens, so the amount added while it was open
     * can be computed on dismiss.
     */
    private int baobaobiBeforeAward = 0;
    private CheckBox praiseCheckBox;
    private View awardLayout;
    private TextView awardText;
    private LinearLayout similarContainer;
    /**
     * Label shown by formatDuration for non-positive durations, built once from a resource with
     * the argument 1.
     */
    private String minuteInsideText;
    private PopupWindow rewardTipsPopup;
    /**
     * Kept so dismissRewardTips can remove exactly this pending callback without touching others
     * on the handler.
     */
    private Runnable dismissTask;
    /**
     * When false, showRewardTips returns early; clearing it does not close a popup that is already
     * showing.
     */
    private boolean popupEnabled = true;
    private PraiseCountListener praiseCountListener;
    protected LoginChecker loginHelper;
    private PlayActionListener playActionListener;
    private View rootView;

    /**
     * The root must contain the praise checkbox, award text, award layout and similar container,
     * since they are used later without null checks.
     */
    public AbsVideoDetailView(Context context, View root) {
        this.context = context;
        this.rootView = root;
        praiseCheckBox = (CheckBox) root.findViewById(R.id.yf_video_detail_praise);
        praiseCheckBox.setOnClickListener(this);
        awardLayout = root.findViewById(R.id.yf_video_detail_award_layout);
        awardText = (TextView) root.findViewById(R.id.yf_video_detail_award);
        awardText.setOnClickListener(this);
        similarContainer = (LinearLayout) root.findViewById(R.id.yf_video_detail_similar_root);
        minuteInsideText = context.getString(R.string.yf_topv_minute_inside, 1);
        loginHelper = new LoginChecker();
    }

    /**
     * Download is offered only when control buttons are allowed, the bean has no local path and no
     * download task exists for its refUrl. Then the server detail's flag (download == 1) wins over
     * the extra info's flag. With no bean, the first two checks pass by default and only the
     * detail flags decide.
     */
    private boolean shouldShowDownload() {
        // default show
        boolean showCtrlBtns = true;
        boolean containsTask = false;
        boolean download = false;
        String playPath = null;
        if (playBean != null) {
            showCtrlBtns = playBean.getBooleanTag("vpb_args_show_control_buttons", true);
            containsTask = TaskServiceProxy.getInstance(context).containsRefUrl(playBean.refUrl);
            playPath = playBean.path;
        }
        if (showCtrlBtns && StringUtils.isEmpty(playPath) && !containsTask) {
            if (detailInfo != null) {
                download = (detailInfo.download == 1);
            } else if (extraDetailInfo != null) {
                download = extraDetailInfo.download;
            }
        }
        return download;
    }

    public void setDetailUpdateListener(DetailUpdateListener l) {
        this.detailUpdateListener = l;
    }

    /**
     * item must not be null, because its tag is read right away. A null extraDetailInfo leaves the
     * earlier extra info in place, and bindData is still called.
     */
    public void setData(VideoPlayBean item, VideoExtraDetailInfo extraDetailInfo) {
        playBean = item;
        boolean showControlButtons = playBean.getBooleanTag("vpb_args_show_control_buttons", true);
        Log.d(TAG, "setData isShowControlButtons: " + showControlButtons);
        if (showControlButtons) {
            praiseCheckBox.setVisibility(View.VISIBLE);
        } else {
            praiseCheckBox.setVisibility(View.GONE);
        }
        if (extraDetailInfo != null) {
            this.extraDetailInfo = extraDetailInfo;
            if (context != null) {
                String strPraiseNum = context.getString(R.string.yf_burst_praise_num,
                        StringUtils.formatNumber(extraDetailInfo.praiseCount, "0.#"));
                praiseCheckBox.setText(strPraiseNum);
            }
            praiseCheckBox.setChecked(extraDetailInfo.praised);
            // An already praised video disables the checkbox, so the count cannot be bumped twice.
            praiseCheckBox.setEnabled(extraDetailInfo.praised ? false : true);
            // Expiry time from extra info; onDetailLoaded later replaces it with the server value.
            destroyTime = extraDetailInfo.destroyTime;
        }
        bindData(item, extraDetailInfo);
    }

    public abstract void bindData(VideoPlayBean item, VideoExtraDetailInfo extraDetailInfo);

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called by the host fragment on stop so the tip popup does not outlive the visible screen.
     */
    public void onFragmentStop(Fragment fragment) {
        Log.d(TAG, "onFragmentStop");
        dismissRewardTips();
    }

    /**
     * Schedules the tip only when the share-tip setting is on and the reward-tip flag is still
     * unset; showRewardTips sets that flag, so the tip appears at most once per flag reset.
     */
    public void showRewardTipsDelayed() {
        if (SettingHelper.isDetailShareTips(context) && !SettingHelper.isBurstRewordTips(context)) {
            if (awardLayout != null) {
                awardLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRewardTips(awardLayout);
                    }
                }, SHOW_DELAY_MS);
            }
        }
    }

    /**
     * Shows the tip below the anchor only if the anchor is visible, attached to a window and
     * popups are enabled. Any earlier tip and its pending dismiss are cleared first, so at most
     * one tip and one timer exist.
     */
    private void showRewardTips(View anchorView) {
        if (anchorView == null || anchorView.getVisibility() != View.VISIBLE) {
            Log.d(TAG, "should not show popupWindow at view is null or view isn't not visible");
            return;
        }
        if (!ViewUtils.hasWindowToken(anchorView) || !popupEnabled) {
            Log.w(TAG, "view doesn't have token or mIsPopupWindowEnble=f,can not show popupWindow+mIsPopupWindowEnable="+popupEnabled);
            return;
        }

        dismissRewardTips();

        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.yf_layout_burst_reward_popup, null);
        TextView tipsText = (TextView) contentView.findViewById(R.id.yf_burst_reward_popup_txt);
        tipsText.setText(R.string.yf_burst_reward_tips);
        tipsText.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.attr.bg_burst_reward_tips_popup));
        tipsText.setTextColor(ThemeUtils.getColor(context, R.attr.text_color_10));

        final int tailSize = 11;
        DisplayUtils.dipToPx(context, tailSize);
        PopupHelper.PopupBuilder builder = new PopupHelper.PopupBuilder();
        builder.setOffsetCalculator(new PopupHelper.OffsetCalculator() {
            @Override
            public int horizontalOffset(int anchorWidth, int anchorHeight, int popupWidth) {
                // Shifts the popup 4 dp to the left of the anchor's left edge, whatever the sizes
                // passed in.
                return -DisplayUtils.dipToPx(context, 4);
            }

            @Override
            public int verticalOffset(int anchorWidth, int anchorHeight, int popupWidth) {
                return 0;
            }
        }).setAnchorView(anchorView).setContentView(contentView).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setOutsideTouchable(true);
        rewardTipsPopup = PopupHelper.showAsDropDown(builder);
        // Marks the tip as shown so the check in showRewardTipsDelayed blocks it next time.
        SettingHelper.setBurstRewordTips(context, true);
        Log.d(TAG, " PopupWindowHelper.show");
        dismissTask = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "try to  dismissBurstRewardTips()");
                dismissRewardTips();
            }
        };
        // Auto-close is posted on the anchor view; dismissRewardTips removes it through
        // awardLayout's handler.
        anchorView.postDelayed(dismissTask, DISMISS_DELAY_MS);
    }

    /**
     * Safe to call repeatedly: it dismisses only a popup that is showing, and clears the pending
     * timer only while awardLayout exists.
     */
    private void dismissRewardTips() {
        Log.d(TAG, "dismissBurstRewardTips()");
        if (rewardTipsPopup != null && rewardTipsPopup.isShowing()) {
            Log.d(TAG, "mRewardTipsPopupWindow.dismiss()");
            rewardTipsPopup.dismiss();
            rewardTipsPopup = null;
        }
        if (awardLayout != null) {
            Handler handler = awardLayout.getHandler();
            if (handler != null) {
                // Only the pending dismiss task is removed; other callbacks on the handler stay.
                handler.removeCallbacks(dismissTask);
            }
            dismissTask = null;
        }
    }

    /**
     * Needed so the LoginChecker started by onAwardClick receives the result of the login screen
     * it opened.
     */
    public void onLoginActivityResult(int reqCode, int resultCode, Intent data) {
        Log.d(TAG, "receiveLoginActivityResult()");
        if (loginHelper != null) {
            loginHelper.onActivityResult(reqCode, resultCode, data);
        }
    }

    public void setPraiseCountListener(PraiseCountListener listener) {
        this.praiseCountListener = listener;
    }

    public void setPlayActionListener(PlayActionListener playActionListener) {
        this.playActionListener = playActionListener;
    }

    public abstract void onRefresh();

    /**
     * Takes seconds and passes milliseconds: 90 becomes 90000 for the relative-time formatter.
     * Zero or a negative value gives minuteInsideText.
     */
    protected String formatDuration(long second) {
        return (second > 0) ? StringUtils.formatRelativeTime(context, second * 1000) : minuteInsideText;
    }

    @Override
    public void onDetailLoaded(VideoDetailInfo detailInfo) {
        Log.d(TAG, "showVideoDetail detailInfo=" + detailInfo.toString());
        this.detailInfo = detailInfo;
        // set detail info
        updatePraiseState(detailInfo.isPraised(), detailInfo.getPraiseCount());
        // The reward entry appears only when the video has an uploader id; INVISIBLE keeps its
        // space in the row.
        awardLayout.setVisibility(!TextUtils.isEmpty(detailInfo.userId) ? View.VISIBLE : View.INVISIBLE);
        if (context != null) {
            String strBaobiNum = context.getString(R.string.yf_burst_baobaobi_num,
                    StringUtils.formatNumber(this.detailInfo.baobaobi, "0.#"));
            awardText.setText(strBaobiNum);
        }
        bindDetailInfo(detailInfo);
        destroyTime = this.detailInfo.destroy_time;
        showSimilarSections(detailInfo.similar);
        // shouldShowDownload is only logged here; its result changes nothing.
        Log.d(TAG, "showVideoDetails showDownload: " + shouldShowDownload());
        if (playBean != null) {
            if (playBean.detailInfo == null) {
                playBean.detailInfo = new VideoExtraDetailInfo();
            }
            // Creates the bean's extra info if missing so later readers of playBean.detailInfo see
            // the server download flag.
            playBean.detailInfo.download = (detailInfo.download == 1);
        }
        showRewardTipsDelayed();
    }

    /**
     * Server praise data is applied when there is no extra info, or when extra info is not praised
     * but the server says praised. It is skipped when extra info already shows praised, or when
     * the server says not praised while extra info exists. When applied, the listener receives the
     * server count.
     */
    private void updatePraiseState(boolean praised, int praiseCount) {
        if (extraDetailInfo != null && (extraDetailInfo.praised || !praised)) {
            return;
        }
        if (context != null) {
            String strPraiseNum = context.getString(R.string.yf_burst_praise_num,
                    StringUtils.formatNumber(praiseCount, "0.#"));
            praiseCheckBox.setText(strPraiseNum);
        }
        praiseCheckBox.setChecked(praised);
        praiseCheckBox.setEnabled(praised ? false : true);
        if (praiseCountListener != null) {
            praiseCountListener.onPraiseCountChanged(praiseCount);
        }
    }

    protected abstract void bindDetailInfo(VideoDetailInfo info);

    /**
     * Rebuilds the similar area from scratch each call, so repeated loads do not stack views. A
     * null or empty list, or a missing context, hides the container.
     */
    private void showSimilarSections(List<VideoSimilarDataSet> similarSections) {
        if (similarContainer.getChildCount() > 0) {
            similarContainer.removeAllViews();
        }
        if (similarSections == null || similarSections.size() < 1 || context == null) {
            similarContainer.setVisibility(View.GONE);
            return;
        }
        Log.d(TAG, "showVideoSimilarInfo size=" + similarSections.size());
        similarContainer.setVisibility(View.VISIBLE);
        View similarView = null;
        for (final VideoSimilarDataSet similarDataSet : similarSections) {
            if (similarDataSet != null && similarDataSet.list != null) {
                // Each item gets its section's module so onItemClick can put it in the stat info
                // of the new play bean.
                for (VideoSimilarData data : similarDataSet.list) {
                    data.module = similarDataSet.module;
                }
            }
            // Only the "toutiao" and "baoliao" section types are rendered. For any other type,
            // similarView stays null and nothing is added.
            similarView = null;
            // Section types other than these two add no view, yet the container stays visible if
            // any section exists.
            if ("toutiao".equals(similarDataSet.type)) {
                similarView = LayoutInflater.from(context).inflate(
                        R.layout.yf_layout_video_similar, null, false);
                TextView labelText = (TextView) similarView.findViewById(R.id.yf_video_similar_label);
                labelText.setText(similarDataSet.title);
                // similar label layout
                View similarLabelLayout = similarView.findViewById(R.id.yf_video_similar_label_layout);
                View moreImg = similarView.findViewById(R.id.yf_video_similar_more);
                // Without a URL the header is not clickable and the arrow is hidden; otherwise the
                // section is stored as the tag read by similarLinkClickListener.
                if (StringUtils.isEmpty(similarDataSet.url)) {
                    similarLabelLayout.setEnabled(false);
                    moreImg.setVisibility(View.GONE);
                } else {
                    similarLabelLayout.setEnabled(true);
                    moreImg.setVisibility(View.VISIBLE);
                    similarLabelLayout.setTag(similarDataSet);
                    similarLabelLayout.setOnClickListener(similarLinkClickListener);
                }
                // similar content(recycle view, layout manager and adapter)
                RecyclerView recyclerView = (RecyclerView)
                        similarView.findViewById(R.id.yf_video_similar_recycler_view);
                // Horizontal list whose item clicks come back to this class's onItemClick.
                recyclerView.setLayoutManager(new LinearLayoutManager(context,
                        LinearLayoutManager.HORIZONTAL, false));
                VideoSimilarAdapter relateVideoAdapter = new VideoSimilarAdapter(context);
                relateVideoAdapter.setOnItemClickListener(this);
                relateVideoAdapter.setCurrentMd(playBean.md);
                relateVideoAdapter.setVideoList(similarDataSet.list);
                recyclerView.setAdapter(relateVideoAdapter);
            } else if ("baoliao".equals(similarDataSet.type)) {
                similarView = LayoutInflater.from(context).inflate(R.layout.yf_layout_similar_burst, null);
                LinearListView relateVideoListView = ButterKnife.findById(similarView, R.id.yf_linear_list_view);
                SimilarBurstAdapter burstAdapter = new SimilarBurstAdapter(context);
                burstAdapter.setData(similarDataSet.list);
                relateVideoListView.setAdapter(burstAdapter);
                relateVideoListView.setOnItemClickListener(similarItemClickListener);

                TextView relateVideoTitleText = ButterKnife.findById(similarView, R.id.yf_similar_label);
                relateVideoTitleText.setText(similarDataSet.title);
                TextView relateVideoSubTitleText = ButterKnife.findById(similarView, R.id.yf_similar_sub_label);
                relateVideoSubTitleText.setText(similarDataSet.title_suffix);
                // more label layout
                View similarLabelLayout = ButterKnife.findById(similarView, R.id.yf_similar_view_all_ly);
                // The view-all row is hidden when there is no URL, and the click handler checks
                // the URL again before opening it.
                similarLabelLayout.setVisibility(TextUtils.isEmpty(similarDataSet.url) ? View.GONE : View.VISIBLE);
                View similarLabelView = ButterKnife.findById(similarView, R.id.yf_similar_view_all);
                similarLabelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(similarDataSet.url)) {
                            SchemeHandler.openUrl(context, similarDataSet.url);
                        }
                    }
                });
            }
            if (similarView != null) {
                similarContainer.addView(similarView);
            }
        }
    }

    /**
     * Looks up the tapped item in the burst adapter by index and sends it to the same onItemClick
     * used by the horizontal list.
     */
    private LinearListView.OnItemClickListener similarItemClickListener =
            new LinearListView.OnItemClickListener() {
                @Override
                public void onItemClick(LinearListView linearListView, View view, int index, long l) {
                    SimilarBurstAdapter adapter = (SimilarBurstAdapter) linearListView.getAdapter();
                    VideoSimilarData data = adapter.getItem(index);
                    AbsVideoDetailView.this.onItemClick(view, data);
                }
            };
    // similar title click listener
    private View.OnClickListener similarLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VideoSimilarDataSet recommendList = (VideoSimilarDataSet) v.getTag();
            if (recommendList != null && !StringUtils.isEmpty(recommendList.url)) {
                SchemeHandler.openUrl(context, recommendList.url);
            }
        }
    };

    /**
     * Load failures change nothing; views keep what setData bound.
     */
    @Override
    public void onLoadFailed() {

    }

    /**
     * Only the praise checkbox and award text register this listener, in the constructor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_video_detail_award:
                this.onAwardClick();
                break;
            case R.id.yf_video_detail_praise:
                Log.d(TAG, "onItemPraiseClick");
                this.onPraiseClick();
                break;
        }
    }

    /**
     * Logs a reward stat, then opens the dialog if the user is logged in and details are loaded.
     * Otherwise it starts a login, which needs setFragment to have been called, and opens the
     * dialog once login succeeds.
     */
    private void onAwardClick() {
        StatEventFactory.triggerInteractionEvent(context, playBean != null ? playBean.md : null, "detail", playBean != null ? playBean.md : null, "reward");
        if (LoginManager.getInstance(context).isLoggedIn()) {
            if (detailInfo != null) {
              showAwardDialog();
            }
        } else if (fragment != null && loginHelper != null) {
            Log.d(TAG, "try to open loginActivity");
            loginHelper.checkLogin(fragment,
                    new LoginChecker.LoginCallback() {
                        @Override
                        public void onPreLogin() {
                            Log.d(TAG, "onPreLogin()");
                        }

                        @Override
                        public void onLogined(UserInfo2 user) {
                            Log.d(TAG, "onLogined()");
                            showAwardDialog();
                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "onCancel()");
                        }
                    });
        }
    }

    /**
     * Requires detailInfo to be loaded. The coin gain is whatever detailInfo.baobaobi changed by
     * while the dialog was open: 10 before and 13 after plays a rain for 3 and shows 13.
     */
    private void showAwardDialog() {
        Log.d(TAG, "showAwardDialog()");
        baobaobiBeforeAward = detailInfo.baobaobi;
        RewordMoneyDialog dialog = new RewordMoneyDialog(context);
        dialog.setVideoDetailInfo(detailInfo);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (detailInfo != null) {
                    // 播放奖励动画
                    playAwardAnimation(detailInfo.baobaobi - baobaobiBeforeAward);
                }
                // 更新爆爆币界面
                if (detailInfo != null && detailInfo.baobaobi >= 0) {
                    if (context != null) {
                        String strBaobiNum = context.getString(R.string.yf_burst_baobaobi_num,
                                StringUtils.formatNumber(detailInfo.baobaobi, "0.#"));
                        awardText.setText(strBaobiNum);
                    }
                }
            }
        });
    }

    /**
     * Nothing happens for a gain below 1. The rain runs in a full-screen popup, and its fall
     * distance reaches the bottom of the action row in window coordinates: a row at y 1200 with
     * height 150 gives 1350. A gain of exactly one coin uses the short value, any larger gain the
     * long one.
     */
    private void playAwardAnimation(int coin) {
        final int shortDelay = 5;
        final int longDelay = 8;
        Log.d(TAG, "playAwardAnim " + coin);
        if (coin >= 1) {
            final View optLayout = rootView.findViewById(R.id.yf_video_detail_opt_layout);
            final IconRainView iconRainView = new IconRainView(context);
            // Theme id 1 selects the night variant of the coin icon.
            int iconResId = ThemeManager.getThemeId() == 1 ? R.drawable.night_yf_ic_award_anim
                    : R.drawable.yf_ic_award_anim;
            iconRainView.setIcon(iconResId);
            iconRainView.setLaunchDuration(200);
            iconRainView.setFallGravity(6);
            iconRainView.setShadeToGone(true);
            iconRainView.setSound(R.raw.yf_raw_bbb_award);
            int[] location = new int[2];
            optLayout.getLocationInWindow(location);
            iconRainView.setFallDistance(location[1] + optLayout.getHeight());

            final PopupWindow popupWindow = new PopupWindow(iconRainView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.showAtLocation(optLayout, Gravity.NO_GRAVITY, 0, 0);
            iconRainView.setOnIconRainFallListener(new IconRainView.OnIconRainFallListener() {
                @Override
                public void onRainStart() {
                    Log.d(TAG, "playAwardAnim onRainStart");
                }

                @Override
                public void onRainFinish() {
                    Log.d(TAG, "playAwardAnim onRainFinish");
                    if (detailUpdateListener != null) {
                        detailUpdateListener.onDetailInfoUpdated(detailInfo);
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            iconRainView.startRain(coin == 1 ? shortDelay : longDelay);
        }
    }

    /**
     * An expired video only shows a toast and restores the checkbox from extra info, or from
     * detail info when extra info is absent.
     */
    private void onPraiseClick() {
        StatEventFactory.triggerInteractionEvent(context, playBean != null ? playBean.md : null, "detail", playBean != null ? playBean.md : null, "recommend");
        if (isDestroyed()) {
            ToastUtil.createToast(context, R.string.yf_burst_destroyed_praise, Toast.LENGTH_SHORT);
            praiseCheckBox.setChecked(extraDetailInfo != null
                    ? extraDetailInfo.praised : detailInfo.isPraised());
        } else {
            // udpate UI first
            int count = -1;
            if (extraDetailInfo != null) {
                count = extraDetailInfo.praiseCount;
            } else if (detailInfo != null) {
                if (detailInfo.isPraised()) {
                    praiseCheckBox.setChecked(true);
                    return;
                }
                count = detailInfo.getPraiseCount();
            }
            // If the subclass allows the praise, the box is locked checked and the count goes up
            // by one (41 shows 42), which is also reported to the listener. Otherwise the box is
            // unchecked and an error toast is shown.
            if (canPraise()) {
                praiseCheckBox.setChecked(true);
                praiseCheckBox.setClickable(false);
                if (context != null) {
                    String strPraiseNum = context.getString(R.string.yf_burst_praise_num,
                            StringUtils.formatNumber(count + 1, "0.#"));
                    praiseCheckBox.setText(strPraiseNum);
                }
                if (this.praiseCountListener != null) {
                    this.praiseCountListener.onPraiseCountChanged(count + 1);
                }
            } else {
                // revert UI then
                praiseCheckBox.setChecked(false);
                ToastUtil.createToast(context, R.string.yf_praise_error, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Decides whether the praise goes ahead; false makes onPraiseClick undo its checked state.
     */
    protected abstract boolean canPraise();

    /**
     * Toggles the bean's collection state by md: a collected video is removed, with a toast only
     * on success. Otherwise a record is built from the bean's fields and added, with a success or
     * failure toast. The stat event fires before the null check.
     */
    private void onCollectClick() {
        StatEventFactory.triggerInteractionEvent(context, playBean != null ? playBean.md : null, "detail", playBean != null ? playBean.md : null, "collect");
        if (playBean == null) {
            Log.w(TAG, "onItemShareClick>>>item==null,return");
            return;
        }
        if (isDestroyed()) {
            ToastUtil.createToast(context, R.string.yf_burst_destroyed_favorite, Toast.LENGTH_SHORT);
        } else {
            if (CollectionManager.getInstance(context).isCollected(playBean.md)) {
                ArrayList<String> ids = new ArrayList<String>();
                ids.add(playBean.md);
                CollectionManager.getInstance(context).deleteCollections(ids, new CollectionManager.CollectionOpListener() {
                    @Override
                    public void onResult(ArrayList<String> ids, boolean success) {
                        if (success && context != null) {
                            int resId = R.string.yf_collect_cancel;
                            ToastUtil.createToast(context, resId, Toast.LENGTH_LONG);
                        }
                    }
                });
            } else {
                CollectionModel info = new CollectionModel();
                info.md = playBean.md;
                info.url = playBean.refUrl;
                info.title = playBean.title;
                info.duration = playBean.duration;
                info.pic = playBean.picUrl;
                // Collection time in milliseconds since the epoch.
                info.time = System.currentTimeMillis();
                CollectionManager.getInstance(context).addCollection(info, new CollectionManager.CollectionOpListener() {
                    @Override
                    public void onResult(ArrayList<String> ids, boolean success) {
                        if (context != null) {
                            int resId = success ? R.string.yf_collect_success : R.string.yf_collect_failed;
                            ToastUtil.createToast(context, resId, Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        }
    }

    /**
     * Compares a time in seconds with the clock in milliseconds, so a destroyTime of 1000 expires
     * once the clock passes 1000000 ms. Zero or negative values never expire.
     */
    private boolean isDestroyed() {
        return (destroyTime > 0) && (destroyTime * 1000 < System.currentTimeMillis());
    }

    /**
     * Nothing happens without a play listener. Video and album items become a fresh play bean that
     * cannot be downloaded, with stats tagged as related, the current md as page id and the
     * section module. Any other type passes its protocols string on unchanged.
     */
    @Override
    public void onItemClick(View view, VideoSimilarData data) {
        if (playActionListener != null) {
            if ("video".equals(data.type) || "album".equals(data.type)) {
                VideoPlayBean item = new VideoPlayBean();
                item.md = data.md;
                item.picUrl = data.pic;
                item.refUrl = data.url;
                item.title = data.title;
                item.duration = data.duration;
                VideoExtraDetailInfo detail = new VideoExtraDetailInfo();
                detail.download = false;
                item.detailInfo = detail;
                VideoExtraStatInfo stat = new VideoExtraStatInfo();
                stat.page = "related";
                stat.pageId = playBean != null ? playBean.md : null;
                stat.module = data.module;
                stat.openDetailWay = 5;
                item.statInfo = stat;
                playActionListener.onPlayBeanSelected(item);
            } else {
                playActionListener.onProtocolSelected(data.protocols);
            }
        }
    }

    /**
     * Called when the reward rain finishes, with detailInfo carrying the updated coin count.
     */
    public interface DetailUpdateListener {
        void onDetailInfoUpdated(VideoDetailInfo info);
    }

    /**
     * Receives the new praise count, from both server data and optimistic clicks.
     */
    public interface PraiseCountListener {
        void onPraiseCountChanged(int count);
    }

    /**
     * Receives the next thing to play when a similar item is tapped: a ready play bean or a
     * protocol string.
     */
    public interface PlayActionListener {
        void onPlayBeanSelected(VideoPlayBean item);

        void onProtocolSelected(String protocol);
    }

    public void setPopupEnabled(boolean enable) {
        this.popupEnabled = enable;
    }
}
