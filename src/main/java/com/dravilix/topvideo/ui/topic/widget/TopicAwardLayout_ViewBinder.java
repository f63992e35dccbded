/*
 * Returns a new TopicAwardLayoutUnbinder for each bind call; that object does the lookups and is
 * the Unbinder.
 */
package com.dravilix.topvideo.ui.topic.widget;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TopicAwardLayout_ViewBinder implements ViewBinder<TopicAwardLayout> {
    @Override
    public Unbinder bind(Finder finder, TopicAwardLayout target, Object source) {
        return new TopicAwardLayoutUnbinder<>(target, finder, source);
    }
}
