/*
 * Binds DubEditFragment's views, listeners and one string resource. The constructor finds every
 * required view in source, stores it in the target's fields and attaches click, checked-change or
 * touch listeners that call back into the target. The views that have listeners are also kept in
 * private fields, so that unbind can detach those listeners. unbind nulls the target's fields and
 * the listeners, and it may be called only once.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import com.dravilix.base.widget.SimpleProgressBar;
import com.dravilix.player.core.edit.widget.GLMediaEditView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.record.widget.MediaEditSeekBar;

/**
 * Binds the views, listeners and strings of DubEditFragment (what ButterKnife generates for its annotations).
 */
public class DubEditFragment_ViewBinding<T extends DubEditFragment> implements Unbinder {
  /**
   * Set to null by unbind; a non-null value means the bindings are still live.
   */
  protected T target;

  /**
   * References kept only so that unbind can remove the listeners it attached to these views.
   */
  private View view_player_play_btn;
  private View view_player_pause_btn;
  private View view_edit_btn;
  private View view_mosaic_del_btn;
  private View view_mute_switcher;
  private View view_mosaic_add_btn;

  public DubEditFragment_ViewBinding(T target, Finder finder, Object source, Resources res) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field if the id is missing from the
    // layout.
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.yf_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mMediaEditView = finder.findRequiredViewAsType(source, R.id.video_view, "field 'mMediaEditView'", GLMediaEditView.class);
    view = finder.findRequiredView(source, R.id.mosaic_add_btn, "field 'mAddBtn' and method 'clickAddBtn'");
    target.mAddBtn = view;
    view_mosaic_add_btn = view;
    // The add button works on raw touches, and the target's return value decides whether the touch
    // is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.clickAddBtn(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.player_play_btn, "field 'mPlayBtn' and method 'clickPlay'");
    target.mPlayBtn = view;
    view_player_play_btn = view;
    // The debouncing listener drops clicks that arrive right after another one, so one tap calls
    // clickPlay once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPlay();
      }
    });
    view = finder.findRequiredView(source, R.id.player_pause_btn, "field 'mPauseBtn' and method 'clickPause'");
    target.mPauseBtn = view;
    view_player_pause_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPause();
      }
    });
    target.mTimer = finder.findRequiredViewAsType(source, R.id.timer, "field 'mTimer'", TextView.class);
    target.mDurationText = finder.findRequiredViewAsType(source, R.id.duration, "field 'mDurationText'", TextView.class);
    view = finder.findRequiredView(source, R.id.mute_switcher, "field 'mMuteBtn' and method 'clickMute'");
    // The same view is looked up once and then cast to ToggleButton, which is the field's type.
    target.mMuteBtn = finder.castView(view, R.id.mute_switcher, "field 'mMuteBtn'", ToggleButton.class);
    view_mute_switcher = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.clickMute(p1);
      }
    });
    target.mPlayerProgress = finder.findRequiredViewAsType(source, R.id.player_progress, "field 'mPlayerProgress'", SimpleProgressBar.class);
    target.mEditingToolbar = finder.findRequiredViewAsType(source, R.id.yf_editing_toolbar, "field 'mEditingToolbar'", Toolbar.class);
    target.mMediaEditSeekBar = finder.findRequiredViewAsType(source, R.id.media_edit_seek_bar, "field 'mMediaEditSeekBar'", MediaEditSeekBar.class);
    view = finder.findRequiredView(source, R.id.mosaic_del_btn, "field 'mDelBtn' and method 'clickDelBtn'");
    target.mDelBtn = view;
    view_mosaic_del_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDelBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_btn, "field 'mEditBtn' and method 'clickEdit'");
    target.mEditBtn = view;
    view_edit_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEdit();
      }
    });
    target.mDubVolumeLayout = finder.findRequiredView(source, R.id.dub_volume_layout, "field 'mDubVolumeLayout'");
    target.mDubVolumeSeekBar = finder.findRequiredViewAsType(source, R.id.dub_volume_seekbar, "field 'mDubVolumeSeekBar'", SeekBar.class);
    target.mDubVolumePercent = finder.findRequiredViewAsType(source, R.id.dub_volume_percent, "field 'mDubVolumePercent'", TextView.class);
    target.mAudioTips = finder.findRequiredView(source, R.id.audio_tips, "field 'mAudioTips'");

    // Loaded once at bind time from the Resources passed in, not looked up again later.
    target.percentStr = res.getString(R.string.yf_topic_vote_percent);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mMediaEditView = null;
    target.mAddBtn = null;
    target.mPlayBtn = null;
    target.mPauseBtn = null;
    target.mTimer = null;
    target.mDurationText = null;
    target.mMuteBtn = null;
    target.mPlayerProgress = null;
    target.mEditingToolbar = null;
    target.mMediaEditSeekBar = null;
    target.mDelBtn = null;
    target.mEditBtn = null;
    target.mDubVolumeLayout = null;
    target.mDubVolumeSeekBar = null;
    target.mDubVolumePercent = null;
    target.mAudioTips = null;

    // Each view's listener is removed before its reference is dropped, so the views keep no
    // callback into the fragment.
    view_player_play_btn.setOnClickListener(null);
    view_player_play_btn = null;
    view_player_pause_btn.setOnClickListener(null);
    view_player_pause_btn = null;
    view_edit_btn.setOnClickListener(null);
    view_edit_btn = null;
    view_mosaic_del_btn.setOnClickListener(null);
    view_mosaic_del_btn = null;
    ((CompoundButton) view_mute_switcher).setOnCheckedChangeListener(null);
    view_mute_switcher = null;
    view_mosaic_add_btn.setOnTouchListener(null);
    view_mosaic_add_btn = null;

    this.target = null;
  }
}
