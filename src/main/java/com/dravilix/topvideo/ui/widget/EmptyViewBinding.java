/*
 * Fills the image, text, button and progress fields of an EmptyView from views found by id in the
 * given source, and clears them again in unbind. It follows ButterKnife's Unbinder contract, so
 * unbind is meant to be called once, after the views are no longer used.
 */
package com.dravilix.topvideo.ui.widget;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

/**
 * Binds the image, text, button and progress views of an EmptyView into its fields.
 */
public class EmptyViewBinding<T extends EmptyView> implements Unbinder {
  protected T target;

  public EmptyViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the quoted field when the id is missing or
    // has the wrong type, so all four views must exist in the layout.
    target.image = finder.findRequiredViewAsType(source, R.id.empty_image, "field 'image'", ImageView.class);
    target.text = finder.findRequiredViewAsType(source, R.id.empty_info, "field 'text'", TextView.class);
    target.button = finder.findRequiredViewAsType(source, R.id.empty_button, "field 'button'", Button.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.empty_progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image = null;
    target.text = null;
    target.button = null;
    target.progressBar = null;

    this.target = null;
  }
}
