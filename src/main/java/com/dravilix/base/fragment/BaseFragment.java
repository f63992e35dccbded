/*
 * Keeps a list of nested BaseFragment children and forwards key-down and key-up events through
 * that tree. Children are visited in the order they were added, and each one recurses into its own
 * children. The walk stops at the first child that returns true. With no children the result is
 * false.
 */
package com.dravilix.base.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 支撑实现Fragment嵌套
 */
public class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    /**
     * Created on the first add, so it stays null for fragments that never get a child; adding the
     * same fragment twice keeps both entries, and remove drops one of them.
     */
    private List<BaseFragment> childFragments;

    public void addChildFragment(BaseFragment f) {
        if (f != null) {
            if (childFragments == null) {
                childFragments = new ArrayList<BaseFragment>();
            }
            childFragments.add(f);
        }
    }

    public void removeChildFragment(BaseFragment f) {
        if (f != null && childFragments != null) {
            childFragments.remove(f);
        }
    }

    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        if (childFragments != null && childFragments.size() > 0) {
            Iterator<BaseFragment> it = childFragments.iterator();
            while (it.hasNext()) {
                BaseFragment child = it.next();
                if (child.dispatchKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        if (childFragments != null && childFragments.size() > 0) {
            Iterator<BaseFragment> it = childFragments.iterator();
            while (it.hasNext()) {
                BaseFragment child = it.next();
                if (child.dispatchKeyUp(keyCode, event)) {
                    return true;
                }
            }
        }
        return false;
    }
}
