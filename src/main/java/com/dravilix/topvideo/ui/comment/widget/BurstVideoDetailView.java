/*
 * Binds a burst-style video detail header from the root view: the author's avatar, nickname,
 * location, post time and play count, a title with a topic prefix, an award widget and a follow
 * button. Either bindData, fed from the play bean and extra info, or bindDetailInfo, fed from the
 * full detail record, fills the views. bindDetailInfo also registers a shared follow-cache
 * listener, which onRefresh removes. Follow state lives in detailInfo.fbyme, and every path that
 * changes it calls playAwardAnimation to redraw the button. Taps on the avatar or nickname open
 * the author's home page, and taps on the button follow or unfollow, with a login check first.
 */
package com.dravilix.topvideo.ui.comment.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dravilix.base.image.transform.CircleCropTransformation;
import com.dravilix.base.image.DisplayImageOptions;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.widget.OverImageView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.comment.model.VideoDetailInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.user.UserFollowOperator;
import com.dravilix.topvideo.core.user.UserPraiseController;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.core.user.storage.UserFollowCache;
import com.dravilix.topvideo.ui.burst.widget.BurstAwardView;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.ui.login.helper.LoginChecker;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;
import com.dravilix.topvideo.utils.ToastUtil;

import io.github.telbevel.theme.ThemeManager;
import io.github.telbevel.theme.widget.TextViewThemeHandler;
import io.github.telbevel.theme.ThemeUtils;

public class BurstVideoDetailView extends AbsVideoDetailView {
	public static final String TAG = "AbsVideoDetailView";
	
	/**
	 * Follow state sentinel: any fbyme below zero hides the follow button and blocks follow taps
	 * in dismissRewardTips.
	 */
	private static final int UNSET_FBYME = -1;
	private static final int FOLLOWED_NONE = 0;
	private static final int FOLLOWED_YES = 1;
	/**
	 * Appends a middle dot after the location, so "Park" becomes "Park · ".
	 */
	private static final String TOPIC_SEPARATOR_FORMAT = "%s \u00b7 ";
	
	private OverImageView avatarView;
	private TextView locationView;
	private TextView nickView;
	private TextView infoView;
	private EmojiTextView titleView;
	private BurstAwardView awardView;
	private TextView followButton;
	/**
	 * One span instance is created once and reused on each new title SpannableString.
	 */
	private ForegroundColorSpan topicColorSpan;
	private DisplayImageOptions avatarOptions;
	/**
	 * Full detail record; it is null until bindDetailInfo runs, and it takes priority over the
	 * inherited extraDetailInfo for praise, but not for opening the author page.
	 */
	private VideoDetailInfo detailInfo;
	private boolean showTopic = true;
	/**
	 * Registered at most once per detail; it is non-null only while registered with
	 * UserFollowCache.
	 */
	private UserFollowCache.FollowListener followListener;
	/**
	 * Replaced on every follow tap, so the result callbacks belong to the latest request.
	 */
	private UserFollowOperator followController;
	
	/**
	 * Shows the burst layout and hides the plain info text on the shared root; TopVideoDetailView
	 * does the reverse on the same ids. followClickListener is a field initializer, so it is
	 * already set when the listeners below are attached.
	 */
	public BurstVideoDetailView(Context context, View rootView) {
		super(context, rootView);
		rootView.findViewById(R.id.yf_video_detail_info_text).setVisibility(View.GONE);
		rootView.findViewById(R.id.yf_burst_video_detail_layout).setVisibility(View.VISIBLE);
		avatarView = (OverImageView) rootView.findViewById(R.id.yf_burst_video_detail_icon);
		nickView = (TextView) rootView.findViewById(R.id.yf_burst_video_detail_nickname);
		locationView = (TextView) rootView.findViewById(R.id.yf_burst_video_detail_loc);
		infoView = (TextView) rootView.findViewById(R.id.yf_burst_video_detail_info);
		titleView = (EmojiTextView) rootView.findViewById(R.id.yf_video_detail_title);
		awardView = (BurstAwardView) ViewUtils.findView(rootView, R.id.yf_burst_video_detail_award);
		followButton = (TextView) rootView.findViewById(R.id.yf_btn_follow);
		followButton.setOnClickListener(followClickListener);
		nickView.setOnClickListener(followClickListener);
		avatarView.setOnClickListener(followClickListener);
		topicColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.yf_txt_blue));
		// The same drawable serves as placeholder and error image, and the circle crop applies to
		// the loaded avatar.
		avatarOptions = new DisplayImageOptions.Builder()
			.placeholder(R.drawable.yf_ic_burst_author)
			.error(R.drawable.yf_ic_burst_author)
			.transform(new CircleCropTransformation(context))
			.build();
	}
	
	@Override
	public void onRefresh() {
	    // Unregisters the follow-cache listener and clears the field, so the next bindDetailInfo
	    // registers a fresh one for the new author.
	    if (followListener != null) {
	        UserFollowCache.getInstance().removeListener(followListener);
	        followListener = null;
	    }
	}
	
	@Override
    public void bindData(VideoPlayBean bean, VideoExtraDetailInfo detailInfo) {
        // Both arguments are required; with either null, no view changes and extraDetailInfo keeps
        // its old value.
        if (detailInfo == null || bean == null) {
            return;
        }
        extraDetailInfo = detailInfo;
        setPlayInfo(detailInfo.playTimes, detailInfo.postTime);
        setLocation(detailInfo.address);
        // When topics are off, the plain title is shown with no topic prefix at all.
        if (showTopic) {
            setTitleWithTopic(bean.title, detailInfo.topicTitle,
                    detailInfo.topicId);
        } else {
            titleView.setEmojiText(bean.title);
        }
        ImageLoader.with(context)
        .load(detailInfo.avatar, avatarOptions)
        .into(avatarView);
        nickView.setText(detailInfo.nick);
    }
    
    public void setShowTopic(boolean showTopic) {
        this.showTopic = showTopic;
    }

    /**
     * Unlike bindData, this always shows the topic prefix. setShowTopic only decides whether the
     * prefix is clickable.
     */
    @Override
    public void bindDetailInfo(VideoDetailInfo detailInfo) {
        if (detailInfo == null) {
            return;
        }
        this.detailInfo = detailInfo;
        ImageLoader.with(context)
        .load(detailInfo.avatar, avatarOptions)
        .into(avatarView);
        avatarView.setOverDrawableVisible(detailInfo.isPGCUser());
        nickView.setText(detailInfo.nick);
        
        ((TextViewThemeHandler) ThemeManager.getViewTheme(nickView)).setTextColor(nickView,
                StringUtils.isEmpty(detailInfo.userId) ? R.attr.text_color_01
                        : R.attr.text_color_06);
        setLocation(detailInfo.address);
        setPlayInfo(detailInfo.getPlayTimes(), detailInfo.getPostTime());
        setTitleWithTopic(detailInfo.title, detailInfo.topicTitle, detailInfo.topicId);
        // Draws the follow button from the fbyme value that arrived with the record.
        playAwardAnimation(detailInfo.fbyme);
        awardView.setBurstAwardModel(detailInfo.burstAward);
        shouldShowDownload();
    }

    /**
     * Add the listener.
     */
    private void shouldShowDownload() {
        if (followListener == null && detailInfo != null) {
            followListener = new UserFollowCache.FollowListener(detailInfo.userId) {
                @Override
                public void onFollowChanged(BaseUserData user) {
                    if (followButton != null && detailInfo != null) {
                        // Maps the cache's boolean to the local codes, 1 when followed and 0
                        // otherwise, so the button reflects changes made elsewhere.
                        detailInfo.fbyme = user.followByMe ? FOLLOWED_YES : FOLLOWED_NONE;
                        playAwardAnimation(detailInfo.fbyme);
                    }
                }
            };
            UserFollowCache.getInstance().addListener(followListener);
        }
    }
    
    /**
     * The button appears only for a non-empty author id that differs from the logged-in user name
     * and has fbyme of zero or more. Visibility is taken from the argument, while the label,
     * background and text color come from detailInfo.fbyme. Every caller passes detailInfo.fbyme,
     * so the two agree.
     */
    private void playAwardAnimation(int fbyme) {
        if (followButton == null) {
            return;
        }
        if (detailInfo != null && !TextUtils.isEmpty(detailInfo.userId)
                && !detailInfo.userId.equals(LoginManager.getInstance(context).getUserName())) {
            if (fbyme >= 0) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setText(detailInfo.fbyme == FOLLOWED_YES ? R.string.yf_already_follow : R.string.yf_add_follow);
                followButton.setBackgroundDrawable(detailInfo.fbyme == FOLLOWED_YES ? ThemeUtils.getDrawable(context, R.attr.yf_user_follow_already_btn)
                        : ThemeUtils.getDrawable(context, R.attr.yf_user_follow_btn));
                followButton.setTextColor(detailInfo.fbyme == FOLLOWED_YES ? ThemeUtils.getColor(context, R.attr.text_color_01)
                        : ThemeUtils.getColor(context, R.attr.text_color_04));
            } else {
                followButton.setVisibility(View.GONE);
            }
        } else {
            followButton.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the praise call by available data: a burst praise with detailInfo's ids, then
     * extraDetailInfo's, and otherwise a plain video praise keyed only by playBean.md.
     */
    @Override
    protected boolean canPraise() {
        boolean ret = false;
        if (detailInfo != null) {
            ret = UserPraiseController.praiseBurst(context, playBean.md, detailInfo.uid, detailInfo.userId);
        } else if (extraDetailInfo != null) {
            ret = UserPraiseController.praiseBurst(context, playBean.md, extraDetailInfo.uid, extraDetailInfo.userId);
        } else {
            ret = UserPraiseController.praiseVideo(context, playBean.md);
        }
        return ret;
    }

    private void setLocation(String location) {
        if (StringUtils.isEmpty(location)) {
            locationView.setVisibility(View.GONE);
        } else {
            locationView.setVisibility(View.VISIBLE);
            locationView
                    .setText(String.format(TOPIC_SEPARATOR_FORMAT, location));
        }
    }

    /**
     * Fills the info string with the formatted post time and the play count, formatted with the
     * "0.#" pattern.
     */
    private void setPlayInfo(int playCnt, long timeMillis) {
        String info = context.getString(R.string.yf_topv_item_info9,
                formatDuration(timeMillis),
                StringUtils.formatNumber(playCnt, "0.#"));
        infoView.setText(info);
    }

    /**
     * Builds "topic title" with the wrapped topic first. Both spans cover only [0,
     * topicText.length()), so with a 6-char topicText characters 0–5 are styled and the separating
     * space and title are not. An empty topicTitle shows the bare title.
     */
    private void setTitleWithTopic(String title, final String topicTitle, final int topicId) {
        if (StringUtils.isEmpty(topicTitle)) {
            titleView.setEmojiText(title);
        } else {
            String topicText = StringUtils.wrapTopicTitle(topicTitle);
            String t = String.format("%s %s", topicText, title);
            SpannableString sb = new SpannableString(t);
            if (showTopic) {
                // Tapping the topic opens the topic page. updateDrawState keeps the link color
                // handling but turns off the underline.
                ClickableSpan topicClickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Log.d(TAG, "onClick topic=" + topicTitle);
                        openTopicPage(topicId, topicTitle);
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };
                sb.setSpan(topicClickSpan, 0,
                        topicText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A ClickableSpan receives taps only when the TextView has a LinkMovementMethod.
                titleView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // The color span is applied even when the topic is not clickable, so the prefix always
            // stands out.
            sb.setSpan(topicColorSpan, 0,
                    topicText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setEmojiText(sb);
        }
    }
    
    /**
     * Shared by three views and routed by view id: avatar and nickname open the author's home
     * page, and the follow button toggles following.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.yf_burst_video_detail_icon:
            case R.id.yf_burst_video_detail_nickname:
                onAwardClick();
                break;
            case R.id.yf_btn_follow:
                dismissRewardTips();
                break;
            }
        }

    };

    /**
     * Does nothing until a detail with fbyme of 0 or more is bound. Logs a "follow" interaction
     * with value 1 when not yet followed and 2 otherwise. It then either runs the login flow or
     * toggles following directly.
     */
    private void dismissRewardTips() {
        if (detailInfo != null && detailInfo.fbyme > UNSET_FBYME) {
            if (detailInfo.fbyme == FOLLOWED_NONE) {
                StatEventFactory.triggerInteractionEvent(context,
                        detailInfo.userId,
                        "detail", detailInfo.md,
                        "follow", FOLLOWED_YES);
            } else {
                StatEventFactory.triggerInteractionEvent(context, detailInfo.userId,
                        "detail", detailInfo.md,
                        "follow", FOLLOWED_YES + 1);
            }
            followController = new UserFollowOperator(context);
            // Follow results: codes 0 and 1001 mark the author followed, 1000 resets fbyme to -1,
            // which hides the button, and other codes leave the state unchanged. The server
            // message is shown as a toast in every case.
            followController.setListener(new UserFollowOperator.FollowResultListener() {
                @Override
                public void onResultWithMessage(BaseUserData followedUser, int result, String ret_msg) {
                    Log.d(TAG, "onAddFollow" + result);
                    if (detailInfo != null) {
                        switch (result) {
                        case 0:
                        case 1001:
                            detailInfo.fbyme = FOLLOWED_YES;
                            playAwardAnimation(detailInfo.fbyme);
                            break;
                        case 1000:
                            detailInfo.fbyme = UNSET_FBYME;
                            playAwardAnimation(detailInfo.fbyme);
                            break;
                        }
                        ToastUtil.createToast(context, ret_msg, 
                                2000);
                    }
                }

                @Override
                public void onResult(BaseUserData followedUser, int result) {
                    Log.d(TAG, "onCancelFollow" + result);
                    if (detailInfo != null) {
                        if (result == 0) {
                            detailInfo.fbyme = FOLLOWED_NONE;
                            playAwardAnimation(detailInfo.fbyme);
                            ToastUtil.createToast(context, R.string.yf_cancel_follow_success, 
                                    2000);
                        } else {
                            int toast = (result == 258) ? R.string.yf_follow_fail_network
                                    : R.string.yf_cancel_follow_fail;
                            ToastUtil.createToast(context, toast, 2000);
                        }
                    }
                }
            });
            // A logged-out user with no fragment or loginHelper from the base class gets no
            // response to the tap.
            if (!LoginManager.getInstance(context).isLoggedIn()) {
                if (fragment != null && loginHelper != null) {
                    Log.d(TAG, "try to open loginActivity");
                    loginHelper.checkLogin(fragment,
                            new LoginChecker.LoginCallback() {
                                @Override
                                public void onPreLogin() {
                                    Log.d(TAG, "onPreLogin()");
                                    ToastUtil.createToast(context, R.string.yf_login_first,
                                            0);
                                }

                                @Override
                                public void onLogined(UserInfo2 user) {
                                    Log.d(TAG, "onLogined()");
                                    if (detailInfo != null && detailInfo.userId != null) {
                                        if(detailInfo.userId.equals(user.getUserId())){
                                            followButton.setVisibility(View.GONE);
                                            ToastUtil.createToast(context, R.string.yf_follow_is_self
                                                    ,2000);
                                        }else{
                                            followController.follow(detailInfo.userId);
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    Log.d(TAG, "onCancel()");
                                }
                            });
                }
            } else {
                // detailInfo is non-null here because of the outer check. An fbyme of 1 unfollows,
                // and 0 follows.
                if (detailInfo.fbyme == FOLLOWED_YES) {
                    followController.unfollow(detailInfo.userId);
                } else {
                    followController.follow(detailInfo.userId);
                }
            }
        }
    }

    /**
     * Does nothing if either info marks the author anonymous. extraDetailInfo's user is preferred
     * when its id is non-empty, and detailInfo is the fallback. With no usable id, nothing opens.
     */
    private void onAwardClick() {
        if ((detailInfo == null || !detailInfo.isAnonymous())
                && (extraDetailInfo == null || !extraDetailInfo.isAnonymous())) {
            UserInfoData user = new UserInfoData();
            if (extraDetailInfo != null
                    && !StringUtils.isEmpty(extraDetailInfo.userId)) {
                user.userId = extraDetailInfo.userId;
                user.nick = extraDetailInfo.nick;
                user.avatar = extraDetailInfo.avatar;
                startUserHomePage(user);
                
            } else if (detailInfo != null && !StringUtils.isEmpty(detailInfo.userId)) {
                user.userId = detailInfo.userId;
                user.nick = detailInfo.nick;
                user.avatar = detailInfo.avatar;
                startUserHomePage(user);
            }
        }
    }
    
    private void startUserHomePage(UserInfoData user) {
        Intent intent = new Intent(context, UserHomePageActivity.class);
        // This putExtra overload needs UserInfoData to be Parcelable or Serializable.
        intent.putExtra("extra_user_info_data", user);
        context.startActivity(intent);
    }
    
    /**
     * Opens the topic screen through an implicit intent by action, which any activity declaring
     * that action can receive.
     */
    private void openTopicPage(int topId, String topicTitle) {
        Intent intent = new Intent("com.dravilix.topvideo.TOPIC_GROUP");
        intent.putExtra("topic_id", topId);
        intent.putExtra("topic_title", topicTitle);
        context.startActivity(intent);
    }
}
