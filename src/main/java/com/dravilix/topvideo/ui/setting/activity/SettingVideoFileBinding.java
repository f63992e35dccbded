/*
 * Wires the save-video check box of SettingVideoFileActivity. The constructor finds the required
 * view, stores it in the target's mCheckBox and forwards each check change to the target's
 * OnCheckedChanged. unbind undoes both and works only once.
 */
package com.dravilix.topvideo.ui.setting.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

public class SettingVideoFileBinding<T extends SettingVideoFileActivity> implements Unbinder {
  protected T target;

  private View saveVideoView;

  public SettingVideoFileBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.yf_setting_save_video, "field 'mCheckBox' and method 'OnCheckedChanged'");
    target.mCheckBox = finder.castView(view, R.id.yf_setting_save_video, "field 'mCheckBox'", CheckBox.class);
    // Kept in its own field so unbind can still remove the listener after the target's field has
    // been set to null.
    saveVideoView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.OnCheckedChanged(buttonView, isChecked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCheckBox = null;

    ((CompoundButton) saveVideoView).setOnCheckedChangeListener(null);
    saveVideoView = null;

    this.target = null;
  }
}
