/*
 * Butter Knife binder that hands a CommentListFragment and its view source to
 * CommentListFragment_ViewBinding, which binds the annotated list and refresh views.
 */
package com.dravilix.topvideo.ui.comment.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public final class CommentListFragment_ViewBinder implements ViewBinder<CommentListFragment> {
  @Override
  public Unbinder bind(Finder finder, CommentListFragment target, Object source) {
    return new CommentListFragment_ViewBinding<>(target, finder, source);
  }
}
