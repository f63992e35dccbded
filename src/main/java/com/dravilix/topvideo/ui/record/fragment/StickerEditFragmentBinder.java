/*
 * Connects a StickerEditFragment to its layout and resources. The constructor fills the fragment's
 * view fields and reads the default sticker text from res. It also wires debounced taps on the
 * delete, add, play and pause buttons to the fragment's methods. The delete and add buttons use
 * the mosaic_del_btn and mosaic_add_btn ids. unbind may run once: it nulls the view fields,
 * detaches the four listeners and drops the target.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.content.res.Resources;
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
 * Binds the views, listeners and strings of StickerEditFragment (what ButterKnife generates for its annotations).
 */
public class StickerEditFragmentBinder<T extends StickerEditFragment> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null marks the binding as already cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listeners after the fragment's fields are cleared.
   */
  private View view_player_play_btn;
  private View view_player_pause_btn;
  private View view_mosaic_add_btn;
  private View view_mosaic_del_btn;

  /**
   * res must be non-null, since the default sticker string is read from it at the end of
   * construction. source must contain every id below, or the required lookups throw.
   */
  public StickerEditFragmentBinder(T target, Finder finder, Object source, Resources res) {
    this.target = target;

    View view;
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.yf_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mMediaEditView = finder.findRequiredViewAsType(source, R.id.video_view, "field 'mMediaEditView'", GLMediaEditView.class);
    target.mDurationText = finder.findRequiredViewAsType(source, R.id.duration, "field 'mDurationText'", TextView.class);
    target.mTimer = finder.findRequiredViewAsType(source, R.id.timer, "field 'mTimer'", TextView.class);
    target.mMediaEditSeekBar = finder.findRequiredViewAsType(source, R.id.media_edit_seek_bar, "field 'mMediaEditSeekBar'", MediaEditSeekBar.class);
    target.mEditingToolbar = finder.findRequiredViewAsType(source, R.id.yf_editing_toolbar, "field 'mEditingToolbar'", Toolbar.class);
    view = finder.findRequiredView(source, R.id.mosaic_del_btn, "field 'mDelBtn' and method 'clickDelBtn'");
    target.mDelBtn = view;
    view_mosaic_del_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDelBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.mosaic_add_btn, "field 'mAddBtn' and method 'clickAddBtn'");
    target.mAddBtn = view;
    view_mosaic_add_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.player_play_btn, "field 'mPlayBtn' and method 'clickPlay'");
    target.mPlayBtn = view;
    view_player_play_btn = view;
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
    // Looked up after the buttons; the order does not matter, since each field is set by its own
    // independent lookup.
    target.mPlayerProgress = finder.findRequiredViewAsType(source, R.id.player_progress, "field 'mPlayerProgress'", SimpleProgressBar.class);

    // Loaded once here, so a later change of resources does not update it; unbind leaves this
    // string field as it is.
    target.mDefaultStickerString = res.getString(R.string.yf_media_sticker_default_str);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mMediaEditView = null;
    target.mDurationText = null;
    target.mTimer = null;
    target.mMediaEditSeekBar = null;
    target.mEditingToolbar = null;
    target.mDelBtn = null;
    target.mAddBtn = null;
    target.mPlayBtn = null;
    target.mPauseBtn = null;
    target.mPlayerProgress = null;

    // Removing the listeners matters because each one captures target; without this the views
    // would keep the fragment reachable after unbind.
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
