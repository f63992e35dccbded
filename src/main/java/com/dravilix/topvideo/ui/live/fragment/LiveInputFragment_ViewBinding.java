/*
 * Looks up three views in the source, keeps each in a field of this binding and gives it a
 * DebouncingOnClickListener that calls the matching fragment method. Only the praise button is
 * also stored on the fragment. unbind nulls that field, removes all three click listeners and
 * drops the target, and throws if called twice.
 */
package com.dravilix.topvideo.ui.live.fragment;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

/**
 * Binds the praise button and routes the input, share and praise taps to their handlers.
 */
public class LiveInputFragment_ViewBinding<T extends LiveInputFragment> implements Unbinder {
  protected T target;

  /**
   * Kept here because the fragment has no field for the input and share views, and unbind must
   * reach all three to clear their listeners.
   */
  private View praiseView;
  private View inputView;
  private View shareView;

  public LiveInputFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.yf_btn_praise, "field 'mPraise' and method 'onClickPraise'");
    // castView checks that the found view is an ImageButton before it is stored on the fragment.
    target.mPraise = finder.castView(view, R.id.yf_btn_praise, "field 'mPraise'", ImageButton.class);
    praiseView = view;
    // The debouncing listener ignores a tap that follows too closely on one it has just handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPraise();
      }
    });
    view = finder.findRequiredView(source, R.id.yf_et_comment_input, "method 'onClickInput'");
    inputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInput();
      }
    });
    view = finder.findRequiredView(source, R.id.yf_btn_share, "method 'onClickShare'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPraise = null;

    // Removing the listeners frees the anonymous classes' hold on the fragment.
    praiseView.setOnClickListener(null);
    praiseView = null;
    inputView.setOnClickListener(null);
    inputView = null;
    shareView.setOnClickListener(null);
    shareView = null;

    this.target = null;
  }
}
