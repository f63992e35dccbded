/*
 * Filled in when constructed with the fragment and its root view. findRequiredViewAsType throws if
 * either id is missing from the layout or has the wrong type. unbind clears both fields.
 */
package com.dravilix.topvideo.ui.comment.fragment;

import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.widget.refresh.RefreshLayout;

/**
 * Binds the views (and click handlers) of CommentListFragment; a second unbind throws.
 */
public class CommentListFragment_ViewBinding<T extends CommentListFragment> implements Unbinder {
  protected T target;

  public CommentListFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.mListView = finder.findRequiredViewAsType(source, R.id.comment_list_view, "field 'mListView'", ListView.class);
    target.mRefreshLayout = finder.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", RefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag. It is null after the first unbind, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.mRefreshLayout = null;


    this.target = null;
  }
}
