/*
 * Adds no behavior of its own: the constructor hands the fragment and its TransitionInfo to
 * FragmentExitTransition, which runs the exit.
 */
package com.dravilix.topvideo.ui.widget.transition;

import android.support.v4.app.Fragment;

import com.transition.activity.core.TransitionInfo;
import com.transition.fragment.FragmentExitTransition;

/**
 * 评论页退出动画: the comment page shrinks back onto the box its enter transition started from.
 */
public class CommentExitTransition extends FragmentExitTransition {

    public CommentExitTransition(Fragment fragment, TransitionInfo info) {
        super(fragment, info);
    }

}
