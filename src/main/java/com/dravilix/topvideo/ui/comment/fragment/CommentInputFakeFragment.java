/*
 * Backs a bottom bar on a video detail page that holds a placeholder comment entry, a comment
 * count, and share, collect and back buttons. The host passes in the video bean, extra and detail
 * info and an expiry time through the setters. These can arrive before or after the view exists,
 * so each view update checks that both its widget and the bean are present, and it runs again when
 * the view is built and on resume. Taps go through onClick: comment and back taps are forwarded to
 * host listeners. Collect and share are handled here through CollectionManager and ShareHelper,
 * and both are refused with a toast once the video has expired.
 */
package com.dravilix.topvideo.ui.comment.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.comment.model.VideoDetailInfo;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.PlayerEventSource.PageVisibilityCallback;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.user.model.CollectionModel;
import com.dravilix.topvideo.core.user.notice.CollectionManager;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;
import com.dravilix.topvideo.ui.pub.model.VideoMoreOptData;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.ArrayList;

public class CommentInputFakeFragment extends BaseFragment implements View.OnClickListener, PageVisibilityCallback {

    private static final String TAG = "CommentInputFakeFragment";
    private View rootView;
    private TextView commentButton;
    private TextView commentNumView;
    private ImageButton shareButton;
    private ImageView backButton;
    private Button collectButton;
    private VideoPlayBean mVideoPlayBean;
    private VideoExtraDetailInfo mVideoExtraDetailInfo;
    private VideoMoreOptData mVideoMoreOptData;
    /**
     * Expiry in seconds since the epoch; zero or less means the video never expires (see
     * isExpired).
     */
    private long mExpireTime;

    private CommentClickListener clickListener;

    private BackToggleListener backToggleListener;

    /**
     * Value passed to the back listener on the next tap; it starts true and flips after each tap
     * that reaches a listener, so successive taps send true, false, true and so on.
     */
    private boolean backToggled = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yf_frag_fake_comment_input, container, false);
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored collected state so the button matches CollectionManager each time
        // the page comes back.
        updateCollectState();
    }

    private void initViews() {
        commentButton = (TextView) rootView.findViewById(R.id.yf_tv_fake_comment_btn);
        commentNumView = (TextView) rootView.findViewById(R.id.yf_tv_comment_num);
        shareButton = (ImageButton) rootView.findViewById(R.id.yf_btn_share);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back_comment_btn);
        collectButton = (Button) rootView.findViewById(R.id.yf_btn_collect);
    }

    private void bindListeners() {
        // Clicks on the root view also reach onClick, which acts only on the four button ids.
        rootView.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);

        // These also run in setVideoPlayBean, but a bean set before the view exists finds the
        // buttons still null, so they are repeated here once the views are bound.
        updateShareVisibility();
        updateCollectState();
    }

    private void updateCollectState() {
        if (mVideoPlayBean != null && collectButton != null) {
            boolean selected = CollectionManager.getInstance(getActivity()).isCollected(mVideoPlayBean.md);
            collectButton.setSelected(selected);
        }
    }

    private void updateShareVisibility() {
        if (mVideoPlayBean != null && shareButton != null) {
            // A missing tag defaults to true, so the share button is hidden only when the bean
            // carries false.
            boolean showControl = mVideoPlayBean.getBooleanTag("vpb_args_show_control_buttons", true);
            Log.d(TAG, "updateShareButton showControl: " + showControl + " mVideoPlayBean: " + mVideoPlayBean);
            shareButton.setVisibility(showControl ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onPageHidden() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_tv_fake_comment_btn:
                if (clickListener != null) {
                    clickListener.onCommentClick();
                }
                break;
            case R.id.iv_back_comment_btn:
                if (backToggleListener != null) {
                    backToggleListener.onBackToggled(backToggled);
                    // Toggles only after notifying; with no listener set, the state does not
                    // change.
                    backToggled = !backToggled;
                }
                break;
            case R.id.yf_btn_collect:
                onCollectClick();
                break;
            case R.id.yf_btn_share:
                onShareClick();
                break;
        }
    }

    private void onCollectClick() {
        // Checks run in order: missing bean, then expiry, then the current collected state chooses
        // removal or addition; the first two only clear the selected state and touch no storage.
        if (mVideoPlayBean == null) {
            Log.w(TAG, "onItemShareClick>>>item==null,return");
            collectButton.setSelected(false);
        } else if (isExpired()) {
            ToastUtil.createToast(getActivity(), R.string.yf_burst_destroyed_favorite, Toast.LENGTH_SHORT);
            collectButton.setSelected(false);
        } else if (CollectionManager.getInstance(getActivity()).isCollected(mVideoPlayBean.md)) {
            // Interaction stat sent with code 2 when removing a collection; the add branch below
            // sends 1.
            StatEventFactory.triggerInteractionEvent(getActivity(), mVideoPlayBean != null ? mVideoPlayBean.md : null, "detail", mVideoPlayBean != null ? mVideoPlayBean.md : null, "collect", 2);

            ArrayList<String> md = new ArrayList<String>();
            md.add(mVideoPlayBean.md);
            CollectionManager.getInstance(getActivity()).deleteCollections(md, new CollectionManager.CollectionOpListener() {
                @Override
                public void onResult(ArrayList<String> infoIds, boolean deleted) {
                    if (collectButton != null) {
                        // Selection follows the stored result, so the button stays selected if the
                        // delete failed.
                        collectButton.setSelected(!deleted);
                    }
                    // The callback can run after the fragment has detached, so the activity is
                    // fetched again and checked for null before the toast.
                    FragmentActivity activity = getActivity();
                    if (deleted && activity != null) {//cancel collect
                        ToastUtil.createToast(activity, R.string.yf_collect_cancel, Toast.LENGTH_LONG);
                    }
                }
            });
        } else {
            StatEventFactory.triggerInteractionEvent(getActivity(), mVideoPlayBean != null ? mVideoPlayBean.md : null, "detail", mVideoPlayBean != null ? mVideoPlayBean.md : null, "collect", 1);

            // Builds the stored record from the bean's fields, stamped with the current time in
            // milliseconds.
            CollectionModel model = new CollectionModel();
            model.md = mVideoPlayBean.md;
            model.url = mVideoPlayBean.refUrl;
            model.title = mVideoPlayBean.title;
            model.duration = mVideoPlayBean.duration;
            model.pic = mVideoPlayBean.picUrl;
            model.time = System.currentTimeMillis();

            CollectionManager.getInstance(getActivity()).addCollection(model, new CollectionManager.CollectionOpListener() {
                @Override
                public void onResult(ArrayList<String> infoIds, boolean success) {
                    if (collectButton != null) {
                        collectButton.setSelected(success);
                    }

                    FragmentActivity ac = getActivity();
                    if (ac != null) {
                        ToastUtil.createToast(ac, success ? R.string.yf_collect_success : R.string.yf_collect_failed, Toast.LENGTH_LONG);
                    }
                }
            });

        }
    }

    private void updateCommentCount(int count) {
        // Values 0 to 999 are shown as digits and anything larger as the capped max string;
        // negative counts leave the current text unchanged. For example, 999 shows "999" and 1000
        // shows the max string.
        if (count >= 0 && count <= 999) {
            commentNumView.setText(String.valueOf(count));
        }
        if (count > 999) {
            commentNumView.setText(R.string.yf_comment_number_max);
        }
    }

    private void onShareClick() {
        StatEventFactory.triggerInteractionEvent(getActivity(), mVideoPlayBean != null ? mVideoPlayBean.md : null, "detail", mVideoPlayBean != null ? mVideoPlayBean.md : null, "share");
        if (mVideoPlayBean == null) {
            Log.w(TAG, "onItemShareClick>>>item==null,return");
        }

        // An expired video only shows a toast; otherwise share info is built from the bean and
        // extra detail.
        if(isExpired()){
            ToastUtil.createToast(getActivity(), R.string.yf_burst_destroyed_share, Toast.LENGTH_SHORT);
        }else{
            SharePrepareInfo shareInfo = ShareHelper.createVideoPlayShareInfo(getContext(), mVideoPlayBean, mVideoExtraDetailInfo, StatEventFactory.SHARE_SOURCE_DETAIL);

            // mVideoMoreOptData comes from setExtraDetailInfo or setVideoDetailInfo and is still
            // null if neither has supplied it.
            ShareHelper.share(getActivity(), shareInfo, mVideoMoreOptData);
        }
    }

    public void setVideoPlayBean(VideoPlayBean videoPlayBean) {
        mVideoPlayBean = videoPlayBean;
        updateCollectState();
        updateShareVisibility();
    }

    public void setExtraDetailInfo(VideoExtraDetailInfo info) {
        mVideoExtraDetailInfo = info;
        // The options data is built here only if the bean is already set, so setVideoPlayBean must
        // come first. This replaces any object made earlier by setVideoDetailInfo.
        if (mVideoPlayBean != null && mVideoExtraDetailInfo != null) {
            mVideoMoreOptData = new VideoMoreOptData(mVideoPlayBean, mVideoExtraDetailInfo, "detail", mVideoPlayBean.md);
        }
    }

    public void setVideoDetailInfo(VideoDetailInfo info) {
        if (info != null) {
            // Creates options data from the detail info when none exists yet; otherwise it only
            // copies the user id into the existing object.
            if (mVideoMoreOptData == null) {
                mVideoMoreOptData = new VideoMoreOptData(info, "detail", info.md);
            } else {
                mVideoMoreOptData.userId = info.userId;
            }
        }
    }

    public void setExpireTime(long expireTime) {
        this.mExpireTime = expireTime;
    }

    public void setClickListener(CommentClickListener listener) {
        clickListener = listener;
    }

    public void setBackToggleListener(BackToggleListener callback) {
        backToggleListener = callback;
    }

    public interface CommentClickListener {
        void onCommentClick();
    }

    public interface BackToggleListener {
        void onBackToggled(boolean isExpanded);
    }


    // expire time is in seconds
    private boolean isExpired(){
        // Seconds are scaled to milliseconds before comparing with the wall clock. For example,
        // mExpireTime 1500000000 becomes 1500000000000 ms, and the video counts as expired once
        // currentTimeMillis passes that value.
        if(mExpireTime > 0 && (mExpireTime*1000 < System.currentTimeMillis())){
            return true;
        }
        return false;
    }

    public void setCommentCount(int number) {
        // Call only after onCreateView, because updateCommentCount writes to commentNumView
        // without a null check.
        updateCommentCount(number);
    }
}
