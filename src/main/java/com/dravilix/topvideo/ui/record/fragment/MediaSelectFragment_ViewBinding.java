/*
 * Binds nothing for MediaSelectFragment, which finds its own views; unbind only clears the target
 * reference.
 */
package com.dravilix.topvideo.ui.record.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/**
 * MediaSelectFragment binds its views itself, so there is nothing to bind or clear but the target.
 */
public class MediaSelectFragment_ViewBinding<T extends MediaSelectFragment> implements Unbinder {
  protected T target;

  public MediaSelectFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
  }

  @Override
  public void unbind() {
    // Calling unbind a second time throws instead of passing silently.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
