/*
 * Butter Knife binding for RewordMoneyDialog. The constructor looks up each required view in the
 * source, assigns it to the dialog's fields and gives the three buttons debounced listeners that
 * forward to the dialog's onClick. unbind clears those fields, removes the listeners and then
 * refuses any second call.
 */
package com.dravilix.topvideo.ui.pub.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

// Generated code from Butter Knife. Do not modify!
public class RewordMoneyDialogUnbinder<T extends RewordMoneyDialog> implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  protected T target;

  /**
   * The button views are kept only so that unbind can remove their listeners.
   */
  private View rewordTwoView;

  private View rewordOneView;

  private View cancelView;

  /**
   * Each lookup is required; the description strings name the field or method in the error raised
   * when an id is missing or has the wrong type.
   */
  public RewordMoneyDialogUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mYfTvMoneyNum = finder.findRequiredViewAsType(source, R.id.yf_tv_money_num, "field 'mYfTvMoneyNum'", TextView.class);
    view = finder.findRequiredView(source, R.id.yf_btn_reword_two, "field 'mYfBtnRewordTwo' and method 'onClick'");
    target.mYfBtnRewordTwo = finder.castView(view, R.id.yf_btn_reword_two, "field 'mYfBtnRewordTwo'", Button.class);
    rewordTwoView = view;
    // The debouncing listener drops a second click that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The divider is bound as a field only and gets no listener.
    target.mYfMiddleSplit = finder.findRequiredView(source, R.id.yf_middle_split, "field 'mYfMiddleSplit'");
    view = finder.findRequiredView(source, R.id.yf_btn_reword_one, "field 'mYfBtnRewordOne' and method 'onClick'");
    target.mYfBtnRewordOne = finder.castView(view, R.id.yf_btn_reword_one, "field 'mYfBtnRewordOne'", Button.class);
    rewordOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.yt_btn_cancel, "field 'mYtBtnCancel' and method 'onClick'");
    target.mYtBtnCancel = finder.castView(view, R.id.yt_btn_cancel, "field 'mYtBtnCancel'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws instead of failing on the already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mYfTvMoneyNum = null;
    target.mYfBtnRewordTwo = null;
    target.mYfMiddleSplit = null;
    target.mYfBtnRewordOne = null;
    target.mYtBtnCancel = null;

    // Listeners are removed so the buttons no longer hold references to the dialog.
    rewordTwoView.setOnClickListener(null);
    rewordTwoView = null;
    rewordOneView.setOnClickListener(null);
    rewordOneView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
