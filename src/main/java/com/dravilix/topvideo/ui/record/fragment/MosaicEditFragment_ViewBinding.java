/*
 * Connects a MosaicEditFragment to its inflated layout. The constructor looks up each required
 * view and stores it in the fragment's field. It also attaches debounced click listeners that call
 * the fragment's play, pause, add-mosaic and delete-mosaic methods. The four clickable views are
 * kept in private fields so unbind can detach their listeners. unbind must run at most once, after
 * the constructor: it nulls the fragment's view fields, removes the listeners and drops the
 * target.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import com.dravilix.base.widget.SimpleProgressBar;
import com.dravilix.player.core.edit.widget.GLMediaEditView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.record.widget.MediaEditSeekBar;

/**
 * Binds the views, listeners of MosaicEditFragment (what ButterKnife generates for its annotations).
 */
public class MosaicEditFragment_ViewBinding<T extends MosaicEditFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as proof of a second call.
   */
  protected T target;

  /**
   * These four views are held only so unbind can remove their listeners without going through the
   * fragment's fields, which it has already cleared by then.
   */
  private View view_player_play_btn;
  private View view_player_pause_btn;
  private View view_mosaic_add_btn;
  private View view_mosaic_del_btn;

  public MosaicEditFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Every findRequired call throws when the id is absent from source, so a layout missing any of
    // these views fails at bind time instead of causing a later null.
    View view;
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.yf_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEditingToolbar = finder.findRequiredViewAsType(source, R.id.yf_editing_toolbar, "field 'mEditingToolbar'", Toolbar.class);
    target.mMediaEditSeekBar = finder.findRequiredViewAsType(source, R.id.media_edit_seek_bar, "field 'mMediaEditSeekBar'", MediaEditSeekBar.class);
    target.mMediaEditView = finder.findRequiredViewAsType(source, R.id.video_view, "field 'mMediaEditView'", GLMediaEditView.class);
    target.mTimer = finder.findRequiredViewAsType(source, R.id.timer, "field 'mTimer'", TextView.class);
    target.mDurationText = finder.findRequiredViewAsType(source, R.id.duration, "field 'mDurationText'", TextView.class);
    target.mPlayerProgress = finder.findRequiredViewAsType(source, R.id.player_progress, "field 'mPlayerProgress'", SimpleProgressBar.class);
    view = finder.findRequiredView(source, R.id.player_play_btn, "field 'mPlayBtn' and method 'clickPlay'");
    target.mPlayBtn = view;
    view_player_play_btn = view;
    // The listener calls back into the captured target, so it keeps the fragment reachable until
    // unbind replaces it with null.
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
    view = finder.findRequiredView(source, R.id.mosaic_del_btn, "field 'mMosaicDelBtn' and method 'clickDelMosaic'");
    target.mMosaicDelBtn = view;
    view_mosaic_del_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDelMosaic();
      }
    });
    view = finder.findRequiredView(source, R.id.mosaic_add_btn, "field 'mMosaicAddBtn' and method 'clickAddMosaic'");
    target.mMosaicAddBtn = view;
    view_mosaic_add_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddMosaic();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mEditingToolbar = null;
    target.mMediaEditSeekBar = null;
    target.mMediaEditView = null;
    target.mTimer = null;
    target.mDurationText = null;
    target.mPlayerProgress = null;
    target.mPlayBtn = null;
    target.mPauseBtn = null;
    target.mMosaicDelBtn = null;
    target.mMosaicAddBtn = null;

    // Listeners are removed after the fields are nulled, using the private copies; leaving them in
    // place would keep the fragment reachable from the views.
    view_player_play_btn.setOnClickListener(null);
    view_player_play_btn = null;
    view_player_pause_btn.setOnClickListener(null);
    view_player_pause_btn = null;
    view_mosaic_add_btn.setOnClickListener(null);
    view_mosaic_add_btn = null;
    view_mosaic_del_btn.setOnClickListener(null);
    view_mosaic_del_btn = null;

    this.target = null;
  }
}
