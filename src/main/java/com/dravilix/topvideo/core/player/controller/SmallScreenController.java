/*
 * Drives the small-screen overlay. It inflates one layout, shows a buffering indicator while the
 * player buffers, and stops playback through VideoPlayerPresenter when close is tapped. createView
 * must run before onAttach or any buffer callback, since those use bufferView without a null
 * check. Most player events need no reaction here, and the overlay never reports its controls as
 * showing.
 */
package com.dravilix.topvideo.core.player.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.PlayBufferData;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayer;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.videoparse.parser.ParseState;

public class SmallScreenController extends BasePlayController implements View.OnClickListener {

    private static final String TAG = "SmallScreenController";
    private Context context;
    private View smallScreenView;
    private View bufferView;
    private VideoPlayerPresenter listener;
    private VideoPlayer player;

    public SmallScreenController(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createView(ViewGroup parent) {
        if (smallScreenView == null) {
            // Inflated once with no parent, so later calls return the same view and the parent
            // argument is unused. Whoever adds the view supplies its layout params.
            smallScreenView = LayoutInflater.from(context).inflate(R.layout.yf_sub_controlview_small_screen, null);
            bindViews(smallScreenView);
        }
        return smallScreenView;
    }

    private void bindViews(View smallScreenView){
        // bufferView must exist in this layout; every later buffer callback dereferences it.
        bufferView = smallScreenView.findViewById(R.id.yf_tv_ic_buffer);
        View close = smallScreenView.findViewById(R.id.close);
        close.setOnClickListener(this);
    }

    public void setListener(VideoPlayerPresenter listener) {
        this.listener = listener;
    }

    @Override
    public boolean isControlViewShowing() {
        // Always false, so callers never treat this overlay's controls as visible.
        return false;
    }

    @Override
    public void showControlView(boolean isAuto) {

    }

    @Override
    public void setPlayController(VideoPlayer playController) {
        super.setPlayController(playController);
        // Kept here as well as in the base class so that onAttach can read buffer data.
        this.player = playController;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Restores the indicator on attach: it is shown if the player still holds buffer data, and
        // hidden otherwise, including when no player is set.
        PlayBufferData mData = player != null ? player.getBufferData() : null;
        bufferView.setVisibility(mData != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideControlView(boolean immediately) {

    }

    @Override
    public void onTask(int what) {

    }

    @Override
    public void onBufferStart(VideoPlayBean playBean, PlayBufferData bufferData) {
        bufferView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferUpdate(VideoPlayBean playBean, PlayBufferData bufferData) {
        // An update shows the indicator again if it is hidden, for instance after onAttach hid it.
        if (bufferView.getVisibility() != View.VISIBLE) {
            bufferView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBufferEnd(VideoPlayBean playBean, PlayBufferData bufferData) {
        bufferView.setVisibility(View.GONE);
    }

    @Override
    public void onError(VideoPlayBean playBean, int errorCode, int errorExtra) {

    }

    @Override
    public void onParseBegin(VideoPlayBean playBean) {

    }

    @Override
    public void onParseFinish(VideoPlayBean playBean, ParseState state) {

    }

    @Override
    public void onPrepare(VideoPlayBean playBean) {

    }

    @Override
    public void onStart(VideoPlayBean playBean) {

    }

    @Override
    public void onPaused(VideoPlayBean playBean) {

    }

    @Override
    public void onStopped(VideoPlayBean playBean) {

    }

    @Override
    public void onCompleted(VideoPlayBean playBean) {

    }

    private void onCloseClicked() {
        Log.d(TAG, "clickClose");
        if (listener != null) {
            // Only stops playback; the overlay view is not removed here.
            listener.stopPlayback();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, in bindViews.
        switch (v.getId()) {
            case R.id.close:
                onCloseClicked();
                break;
        }
    }
}
