/*
 * Pager of two history pages: play history at position 0 and subject history at 1. Each fragment
 * is created once in the constructor and kept in a fixed list. switchPage tracks the shown page.
 * When the page changes, it calls onDisappear on the previous fragment and onAppear on the new
 * one, if they are BaseFragments.
 */
package com.dravilix.topvideo.ui.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.ui.user.fragment.UserPlayHistoryFragment;
import com.dravilix.topvideo.ui.user.fragment.UserSubjectHistoryFragment;

import java.util.ArrayList;
import java.util.List;

public class UserPlaySubjectHistoryPageAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "UserPlaySubjectHistoryPageAdapter";

    private static final int PAGE_COUNT = 2;

    private UserSubjectHistoryFragment subjectFragment = null;
    private UserPlayHistoryFragment playFragment = null;
    private int currentPosition = -1;
    private List<Fragment> fragments = new ArrayList<Fragment>(PAGE_COUNT);

    public UserPlaySubjectHistoryPageAdapter(FragmentManager fm) {
        super(fm);
        playFragment = new UserPlayHistoryFragment();
        subjectFragment = new UserSubjectHistoryFragment();
        fragments.add(playFragment);
        fragments.add(subjectFragment);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        // Positions outside 0 to size minus one give null.
        if (fragments != null && position < fragments.size() && position >= 0) {
            f = fragments.get(position);
        }
        return f;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    /**
     * Repeat calls with the current position do nothing. A negative position becomes 0, and one
     * above the count becomes the last page, so 5 becomes 1. No previous page is notified on the
     * first call, when currentPosition is -1.
     */
    public void switchPage(int position) {
        if (position != currentPosition) {
            if (position < 0) {
                position = 0;
            } else if (position > getCount()) {
                position = getCount() - 1;
            }
            if (currentPosition >= 0) {
                Fragment f = getItem(currentPosition);
                if (f instanceof BaseFragment) {
                    ((BaseFragment) f).onDisappear();
                }
            }
            Fragment f = getItem(position);
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).onAppear();
            }
            currentPosition = position;
        }
    }

}
