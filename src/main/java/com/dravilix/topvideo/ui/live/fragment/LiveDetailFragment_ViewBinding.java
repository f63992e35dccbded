/*
 * Binds LiveDetailFragment's four TextViews from the source through the Finder. unbind nulls them
 * and then the target, and throws on a second call.
 */
package com.dravilix.topvideo.ui.live.fragment;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

public class LiveDetailFragment_ViewBinding<T extends LiveDetailFragment> implements Unbinder {
  protected T target;

  public LiveDetailFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // playTimes is filled from the live_people_count view, so the field name and the id differ
    // here.
    target.playTimes = finder.findRequiredViewAsType(source, R.id.live_people_count, "field 'playTimes'", TextView.class);
    target.praiseCount = finder.findRequiredViewAsType(source, R.id.live_praise_count, "field 'praiseCount'", TextView.class);
    target.title = finder.findRequiredViewAsType(source, R.id.live_title, "field 'title'", TextView.class);
    target.description = finder.findRequiredViewAsType(source, R.id.live_description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.playTimes = null;
    target.praiseCount = null;
    target.title = null;
    target.description = null;

    this.target = null;
  }
}
