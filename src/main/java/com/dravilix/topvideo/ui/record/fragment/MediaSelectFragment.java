/*
 * Scans for local videos, shows them in a grid, and passes a tapped video's path to an
 * OnMediaSelectListener; when nothing is found it shows an empty view with a go-to-record action.
 * Once the view is created, setupView binds the views and adapter, then initData starts a
 * VideoScanner with this fragment as its callback. onScanned hides the loading view and shows
 * either the list or the empty state. An itemClickable flag and the listener are shared across
 * callbacks, and onDestroy releases the adapter, cancels the pending award-hint hide and detaches
 * the scanner callback.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.record.SelectVideoInfo;
import com.dravilix.topvideo.core.record.VideoScanner;
import com.dravilix.topvideo.core.record.stat.PublishStatEvent;
import com.dravilix.topvideo.core.record.stat.PublishStatListener;
import com.dravilix.topvideo.ui.record.adapter.MediaSelectAdapter;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.List;

public class MediaSelectFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, VideoScanner.ScanCallback,PublishStatListener {
    private static final String TAG = "MediaSelectFragment";

    private MediaSelectAdapter adapter;
    private View emptyView;
    private View tipsView;
    private View loadingView;
    private View go2RecordView;
    private VideoScanner scanner;
    private OnMediaSelectListener listener;
    private Activity hostActivity;
    /**
     * Cleared after a successful selection so that later taps are ignored; it is set again only
     * when the fragment is shown through onHiddenChanged(false).
     */
    private boolean itemClickable = true;

    private TextView burstAwardText;
    private static final long HIDE_DELAY_MS = 3000;
    /**
     * Non-null only while the hide is still pending, either before it runs or until onDestroy
     * removes it, so onDestroy cancels only a live task.
     */
    private Runnable hideAwardTextTask = null;
    private PublishStatEvent statEvent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // With a null parent, the root's XML layout params are not resolved against a container;
        // the fragment manager attaches the returned view.
        View contentView = inflater.inflate(R.layout.yf_frag_media_select, null);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // setupView must run before initData, because onScanned uses loadingView, emptyView,
        // tipsView and adapter, which setupView assigns.
        setupView();
        initData();
    }

    /**
     * Sets the listener for both selection and the go-to-record action;
     * without one, taps do nothing.
     */
    public void setOnMediaSelectListener(OnMediaSelectListener listener) {
        this.listener = listener;
    }

    public void setHostActivity(Activity activity) {
        this.hostActivity = activity;
    }

    private void setupView() {
        Log.d(TAG, "setupView");
        // getView() is non-null only after onCreateView has returned, which is why this is called
        // from onViewCreated.
        View rootView = getView();

        GridView videoGrid = (GridView) rootView.findViewById(R.id.video_grid_view);
        adapter = new MediaSelectAdapter(getActivity());
        videoGrid.setAdapter(adapter);
        videoGrid.setOnItemClickListener(this);
        emptyView = rootView.findViewById(R.id.yf_media_select_empty_ly);
        tipsView = rootView.findViewById(R.id.yf_media_select_tips);
        loadingView = rootView.findViewById(R.id.yf_media_select_loading);
        // The go-to-record button lives inside the empty layout, so it is visible only when the
        // scan finds no videos.
        go2RecordView = emptyView.findViewById(R.id.yf_media_select_go2record);
        go2RecordView.setOnClickListener(this);
        burstAwardText = (TextView) ViewUtils.findView(rootView, R.id.burst_award_text);
        // Hide the award hint after a short delay
        hideAwardTextTask = new Runnable() {
            @Override
            public void run() {
                hideAwardText();
                hideAwardTextTask = null;
            }
        };
        // The hint is hidden 3000 ms after the view is set up.
        burstAwardText.postDelayed(hideAwardTextTask, HIDE_DELAY_MS);
    }
    private void hideAwardText() {
        // The fade animation is skipped when the fragment is detached, but the text is still made
        // invisible either way.
        if (getActivity() != null){
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.yf_tv_hide_top);
            burstAwardText.startAnimation(animation);
        }
        burstAwardText.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        Log.d(TAG, "initData");

        // A new scanner is created each time the view is created, and its callback is cleared in
        // onDestroy.
        scanner = new VideoScanner();
        scanner.setCallback(this);
        scanner.scan();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "onHiddenChanged hidden=" + hidden);

        if (!hidden) {
            itemClickable = true;
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
        // The callback is cleared so that a scan result arriving after destruction does not touch
        // views.
        adapter.release();
        if (hideAwardTextTask != null) {
            burstAwardText.removeCallbacks(hideAwardTextTask);
            hideAwardTextTask = null;
        }
        scanner.setCallback(null);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onScanned(List<SelectVideoInfo> list) {
        Log.d(TAG, "onMediaScanResult scanResult: " + list);

        loadingView.setVisibility(View.GONE);

        // A null or empty list, such as 0 items, leads to the empty view; 1 or more items fill the
        // grid.
        if (list != null && list.size()>=1) {
            showMediaList(list);
        } else {
            showEmptyView();
        }
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.GONE);
    }

    private void showMediaList(List<SelectVideoInfo> medias) {
        // The tips are shown only alongside a non-empty list.
        tipsView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        adapter.setMedias(medias);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick view: " + view + " position: " + position);
        // Taps are ignored while a selection is in flight or when no listener has been set.
        if (itemClickable && listener != null) {
            SelectVideoInfo media = adapter.getMedia(position);
            // The file is checked at tap time, since it may have been removed after the scan
            // listed it.
            if (FileUtils.exists(media.path)){
                // The flag is cleared before notifying, so a second quick tap cannot select again
                // until the fragment is hidden and shown.
                itemClickable = false;
                listener.onMediaSelected(media.path, null);

            }else {
                // If the file is missing, an error toast is shown for 1000 ms and itemClickable
                // stays true, so another item can be tapped.
                ToastUtil.createToast(getActivity(),R.string.yf_rc_select_video_file_error,1000);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the go-to-record button is handled; any other view id falls through to default.
        switch (view.getId()) {
            case R.id.yf_media_select_go2record:
                if (listener != null) {
                    listener.onGoToRecord();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(PublishStatEvent event) {
        // Only the latest event is kept; each call replaces the previous one.
        statEvent = event;
    }

    /**
     * Receives either the chosen video path or a request to switch to recording.
     */
    public interface OnMediaSelectListener {
        public void onMediaSelected(String path, Bundle differentPart);

        public void onGoToRecord();
    }

}
