/*
 * Binds a TopicGroupActivity to its layout. bind creates a Binding whose constructor looks up
 * every required view and assigns it to the activity's field. It also attaches debounced listeners
 * that forward taps on the message-type toggle, the input button and the record button to the
 * activity. The three clickable views are kept in view0, view1 and view2 so unbind can detach
 * their listeners. unbind then drops the activity reference and may be called only once.
 */
package com.dravilix.topvideo.ui.topic.activity;

import android.view.View;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dravilix.topvideo.R;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * Binds the views of TopicGroupActivity and routes the input, filter and record taps to it.
 */
public final class TopicGroupActivity_ViewBinder implements ViewBinder<TopicGroupActivity> {
  @Override
  public Unbinder bind(final Finder finder, final TopicGroupActivity target, Object source) {
    // Creates a new Binding per call; the caller owns the returned Unbinder and must call unbind
    // on it once.
    return new Binding(target, finder, source);
  }

  static class Binding implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind uses null to reject a second call.
     */
    private TopicGroupActivity target;
    /**
     * view0 is the message-type toggle, view1 the input button and view2 the record button, kept
     * only for listener removal.
     */
    private View view0;
    private View view1;
    private View view2;

    Binding(final TopicGroupActivity target, Finder finder, Object source) {
      this.target = target;
      View view;
      // Each required lookup throws when source lacks the id, so a layout missing any of these
      // views fails during binding.
      target.mMsgRecyclerView = finder.findRequiredViewAsType(source, R.id.yf_topic_group_recycler_view, "field 'mMsgRecyclerView'", ObservableRecyclerView.class);
      target.mTopicInfoLayout = finder.findRequiredViewAsType(source, R.id.yf_topic_info_layout, "field 'mTopicInfoLayout'", View.class);
      target.mTopicImgView = finder.findRequiredViewAsType(source, R.id.yf_topic_info_img, "field 'mTopicImgView'", ImageView.class);
      target.mTopicBgImgView = finder.findRequiredViewAsType(source, R.id.yf_topic_info_bg_img, "field 'mTopicBgImgView'", ImageView.class);
      target.mTopicTitleView = finder.findRequiredViewAsType(source, R.id.yf_topic_info_title_txt, "field 'mTopicTitleView'", TextView.class);
      target.mTopicInfoHeader = finder.findRequiredViewAsType(source, R.id.yf_topic_group_info_header, "field 'mTopicInfoHeader'", View.class);
      view = finder.findRequiredView(source, R.id.yf_topic_video_only_or_all_txt, "field 'mVideoOnlyOrAllBtnTxt' and method 'clickMsgType'");
      // castView converts the view already found, so the field and the listener refer to one
      // object; it throws if the view is not of the stated type.
      target.mVideoOnlyOrAllBtnTxt = finder.castView(view, R.id.yf_topic_video_only_or_all_txt, "field 'mVideoOnlyOrAllBtnTxt'", CheckBox.class);
      view0 = view;
      // The debouncing listener drops further taps until the main thread gets through its queued
      // work, so a fast double tap calls clickMsgType once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickMsgType();
        }
      });
      target.mParticipateCountView = finder.findRequiredViewAsType(source, R.id.yf_topic_info_participate_count, "field 'mParticipateCountView'", TextView.class);
      target.mBarBurstCountView = finder.findRequiredViewAsType(source, R.id.yf_topic_group_video_count, "field 'mBarBurstCountView'", TextView.class);
      target.mBurstCountView = finder.findRequiredViewAsType(source, R.id.yf_topic_info_burst_count, "field 'mBurstCountView'", TextView.class);
      target.mTopicMsgCountView = finder.findRequiredViewAsType(source, R.id.yf_topic_info_message_count, "field 'mTopicMsgCountView'", TextView.class);
      target.mHostTxtView = finder.findRequiredViewAsType(source, R.id.yf_topic_info_host_txt, "field 'mHostTxtView'", TextView.class);
      target.mDestroyTimeView = finder.findRequiredViewAsType(source, R.id.yf_topic_info_destroy, "field 'mDestroyTimeView'", TextView.class);
      // Typed as a TextView and wired to clickInputBtn, so taps on it are handled by the activity.
      view = finder.findRequiredView(source, R.id.yf_topic_msg_input_btn, "field 'mFakeMessageInput' and method 'clickInputBtn'");
      target.mFakeMessageInput = finder.castView(view, R.id.yf_topic_msg_input_btn, "field 'mFakeMessageInput'", TextView.class);
      view1 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickInputBtn();
        }
      });
      // The record button is found as a View and then cast to FloatingActionButton for the field.
      view = finder.findRequiredView(source, R.id.yf_topic_group_fab, "field 'mRecordBtn' and method 'onOpenRecordClick'");
      target.mRecordBtn = finder.castView(view, R.id.yf_topic_group_fab, "field 'mRecordBtn'", FloatingActionButton.class);
      view2 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onOpenRecordClick();
        }
      });
      // The remaining views are display-only, so only their fields are set and no references are
      // kept for unbind.
      target.mAnonymityView = finder.findRequiredViewAsType(source, R.id.yf_topic_anonymity, "field 'mAnonymityView'", View.class);
      target.mAwardView = finder.findRequiredViewAsType(source, R.id.yf_topic_award, "field 'mAwardView'", View.class);
      target.mPtrLayout = finder.findRequiredViewAsType(source, R.id.yf_topic_group_ptr_layout, "field 'mPtrLayout'", PtrClassicFrameLayout.class);
      target.mTopicGroupRetryView = finder.findRequiredViewAsType(source, R.id.yf_topic_group_retry_layout, "field 'mTopicGroupRetryView'", View.class);
      target.mTopicGroupLoadingView = finder.findRequiredViewAsType(source, R.id.yf_topic_group_loading, "field 'mTopicGroupLoadingView'", View.class);
      target.mTopicGroupLoadRetry = finder.findRequiredViewAsType(source, R.id.yf_topic_group_load_retry, "field 'mTopicGroupLoadRetry'", View.class);
      target.mToolBarLayout = finder.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'mToolBarLayout'", CollapsingToolbarLayout.class);
      target.mAppBarLayout = finder.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBarLayout'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
      // Only the listeners and the target reference are released here; the activity's view fields
      // keep their values.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Detaching the listeners stops the views from holding the activity through the captured
      // target.
      view0.setOnClickListener(null);
      view0 = null;
      view1.setOnClickListener(null);
      view1 = null;
      view2.setOnClickListener(null);
      view2 = null;
      target = null;
    }
  }
}
