/*
 * Lets ButterKnife bind TopicVoteLayout: bind passes target, finder and source to a new
 * TopicVoteLayout_ViewBinding and returns it as the Unbinder.
 */
package com.dravilix.topvideo.ui.topic.widget;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TopicVoteLayout_ViewBinder implements ViewBinder<TopicVoteLayout> {
  @Override
  public Unbinder bind(final Finder finder, final TopicVoteLayout target, Object source) {
    return new TopicVoteLayout_ViewBinding<>(target, finder, source);
  }
}
