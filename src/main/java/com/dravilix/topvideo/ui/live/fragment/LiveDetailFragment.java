/*
 * Shows a live stream's title, HTML description, play count and praise count. A detail can arrive
 * through showLiveDetail once the view exists, or earlier through setPendingDetail, which
 * onCreateView applies once and then drops. As a PraiseListener registered with the input bar, it
 * updates just the praise count after a successful praise.
 */
package com.dravilix.topvideo.ui.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.live.LiveDetailListener;
import com.dravilix.topvideo.core.live.model.LiveDetailModel;

public class LiveDetailFragment extends BaseFragment implements LiveDetailListener,LiveInputFragment.PraiseListener{

    private static final String TAG = "LiveDetailFragment";

    @BindView(R.id.live_people_count)
    TextView playTimes;
    @BindView(R.id.live_praise_count)
    TextView praiseCount;
    @BindView(R.id.live_title)
    TextView title;
    @BindView(R.id.live_description)
    TextView description;
    /**
     * Held only until the view exists; it is null afterwards.
     */
    private LiveDetailModel pendingDetail;

    /**
     * A detail loaded before the pager has created this view is shown once, when it is created.
     */
    public void setPendingDetail(LiveDetailModel model) {
        pendingDetail = model;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yf_frag_live_detail,container,false);
        ButterKnife.bind(this,view);
        // The views are bound on the line above, so the held detail can only be shown from here.
        if (pendingDetail != null) {
            showLiveDetail(pendingDetail);
            pendingDetail = null;
        }

        return view;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void showError() {
        // The screen shows the load error over the pager.
    }

    /**
     * Must not run before onCreateView, as it writes straight to the bound views.
     */
    @Override
    public void showLiveDetail(LiveDetailModel model) {
        title.setText(model.title);
        // The description is parsed as HTML, so its tags show as formatting.
        description.setText(Html.fromHtml(model.description));
        playTimes.setText(StringUtils.formatNumber(model.playTimes, "0.#"));
        praiseCount.setText(StringUtils.formatNumber(model.praiseCount, "0.#"));
    }

    @Override
    public void onPraiseCountChanged(int praiseCount) {
        this.praiseCount.setText(StringUtils.formatNumber(praiseCount, "0.#"));
    }
}
