/*
 * Runs a live stream's bottom bar: a comment field that opens the input panel, a share button and
 * a praise button. Every tap is ignored until showLiveDetail supplies a detail, which also sets
 * the praise button's state and opens the input panel if one was asked for earlier. A successful
 * praise changes the held detail in place and hands the new count to each registered
 * PraiseListener. Results returning to this fragment go only to the login helper.
 */
package com.dravilix.topvideo.ui.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.live.LiveDetailListener;
import com.dravilix.topvideo.core.live.model.LiveDetailModel;
import com.dravilix.topvideo.core.player.source.LivePlayerDataSource;
import com.dravilix.topvideo.core.player.source.LivePlayerInfoSource;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.user.CommentLikeChecker;
import com.dravilix.topvideo.ui.login.helper.LoginHelper;
import com.dravilix.topvideo.utils.InputPanelUtil;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveInputFragment extends BaseFragment implements LiveDetailListener {

    public static final String TAG = "LiveInputFragment";

    @BindView(R.id.yf_btn_praise)
    ImageButton mPraise;
    private String inputHint;
    private String extraText;
    private LiveDetailModel liveDetail;
    private LoginHelper loginHelper;
    private boolean pendingShowInput;
    private LivePlayerDataSource playerDataSource;
    private LivePlayerInfoSource playerInfoSource;
    /**
     * Told the new total after each successful praise.
     */
    public interface PraiseListener{
        public void onPraiseCountChanged(int praiseCount);
    }

    /**
     * When true, the next showLiveDetail opens the input panel and then clears the flag.
     */
    public void setPendingShowInput(boolean showInput) {
        this.pendingShowInput = showInput;
    }

    /**
     * Plain list, so adding one listener twice notifies it twice, and removal drops one
     * occurrence.
     */
    private List<PraiseListener> listeners = new ArrayList<>();

    public void setInputHint(String string) {
        inputHint = string;
    }

    public void setExtraText(String comment) {
        extraText = comment;
    }

    public void setPlayerDataSource(LivePlayerDataSource dataSource) {
        playerDataSource = dataSource;
    }

    public void setPlayerInfoSource(LivePlayerInfoSource infoSource) {
        playerInfoSource = infoSource;
    }

    @Override
    public void onReset() {

    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yf_frag_live_input, container, false);
        ButterKnife.bind(this, view);
        // Created with the view, so onActivityResult skips it until then.
        initLoginHelper();
        return view;
    }

    private void initLoginHelper() {
        loginHelper = new LoginHelper();
    }

    /**
     * The panel is keyed by the live id, so taps before a detail arrives do nothing.
     */
    @OnClick(R.id.yf_et_comment_input)
    public void onClickInput(){
        if(liveDetail == null) return;
        showInputPanel();
    }

    /**
     * Reads liveDetail.liveId, so callers must ensure a detail is set; the panel requires login
     * and keeps its text under the live id.
     */
    public void showInputPanel() {
        InputPanelUtil.InputPanelOption option = new InputPanelUtil.InputPanelOption();
        option.setHint(getString(R.string.yf_comment_fake_input_hint))
                .setInputCacheId(liveDetail.liveId)
                .setMustLogin(true);
        InputPanelUtil.show(this,  option);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login flow is handed these results here.
        if(loginHelper != null){
            loginHelper.onActivityResult(requestCode,resultCode,data);
        }

    }

    @OnClick(R.id.yf_btn_share)
    public void onClickShare(){
        Log.d(TAG,"onClickShare");
        // Both building and sharing need the detail, so the tap is dropped without one.
        if(liveDetail == null) return;
        SharePrepareInfo shareInfo = ShareHelper.buildShareInfo(getContext(), liveDetail, 8);
        ShareHelper.share(getActivity(), shareInfo);
    }

    @OnClick(R.id.yf_btn_praise)
    public void onClickPraise(){
        if(liveDetail == null) return;
        // An already praised stream is left as is; after a successful praise, the enabled state
        // only changes on the next showLiveDetail.
        if(!liveDetail.isPraised()) {
            boolean support = CommentLikeChecker.tryLike(getContext(), liveDetail.liveId);
            // On success the count is raised locally, for example from 41 to 42, and each listener
            // receives 42.
            if(support){
                liveDetail.praised = 1;
                liveDetail.praiseCount += 1;
                for(PraiseListener praiseListener: listeners){
                    praiseListener.onPraiseCountChanged(liveDetail.praiseCount);
                }
                mPraise.setSelected(true);
            }else{
                // On refusal the button is deselected and a short toast reports the error.
                mPraise.setSelected(false);
                ToastUtil.createToast(getContext(), R.string.yf_praise_error, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void showError() {
        // The screen shows the load error; the bar keeps ignoring taps until a detail arrives.
    }

    @Override
    public void showLiveDetail(LiveDetailModel liveDetailModel) {
        Log.d(TAG,"showLiveDetail");
        // Held here so later taps on input, share and praise can act.
        liveDetail = liveDetailModel;
        // A stream already praised leaves the button disabled and selected.
        mPraise.setEnabled(!liveDetailModel.isPraised());
        mPraise.setSelected(liveDetailModel.isPraised());
        // Opens the panel that was asked for before any detail had arrived.
        if(pendingShowInput){
            showInputPanel();
            pendingShowInput = false;
        }
    }

    public void addListener(PraiseListener praiseListener) {
        listeners.add(praiseListener);
    }

    public void removeListener(PraiseListener praiseListener) {
        listeners.remove(praiseListener);
    }
}
