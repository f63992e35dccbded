/*
 * Supplies the two fixed task fragments to a ViewPager, finished at position 0 and in progress at
 * position 1, and tracks which one is visible. Both fragments are created in the constructor and
 * report data changes back through onDataChanged, which asks every TopvAbsTaskPagerFragment to
 * startUpdate. setCurrentPosition calls onDisappear on the previously visible BaseFragment and
 * onAppear on the new one.
 */
package com.dravilix.topvideo.ui.download.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.download.client.controller.TaskDataListener;
import com.dravilix.topvideo.ui.download.fragment.TopvAbsTaskPagerFragment;
import com.dravilix.topvideo.ui.download.fragment.TopvFinishTaskFragment;
import com.dravilix.topvideo.ui.download.fragment.TopvProcessTaskFragment;

import java.util.ArrayList;
import java.util.List;

public class TopvTaskPageAdapter extends FragmentStatePagerAdapter implements TaskDataListener {
    private static final String TAG = "TopvTaskPageAdapter";
    private static final int PAGE_COUNT = 2;
    /**
     * -1 means no page has been shown yet, so the first setCurrentPosition call skips onDisappear.
     */
    private int currentPosition = -1;
    private List<Fragment> fragments = new ArrayList<Fragment>(PAGE_COUNT);

    public TopvTaskPageAdapter(FragmentManager fm) {
        super(fm);
        TopvAbsTaskPagerFragment processFragment = new TopvProcessTaskFragment();
        TopvAbsTaskPagerFragment finishFragment = new TopvFinishTaskFragment();
        processFragment.setTaskDataListener(this);
        finishFragment.setTaskDataListener(this);
        // The insertion order fixes the page indexes and must match the tab titles in
        // TopvTaskMainActivity.
        fragments.add(finishFragment);
        fragments.add(processFragment);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to size-1 returns null instead of throwing.
        return (fragments != null && position < fragments.size() && position >= 0) ? fragments
                .get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    public void setCurrentPosition(int position) {
        // A repeated position is a no-op, so a page never gets two onAppear calls in a row.
        if (position == currentPosition) {
            return;
        }else{
            // Negative positions become 0, and positions above getCount() become the last index,
            // for example 5 becomes 1.
            if(position < 0){
                position = 0;
            }else if(position > getCount()){
                position = getCount() - 1;
            }
            if(currentPosition >= 0){
                Fragment fragment = getItem(currentPosition);
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onDisappear();
                }
            }
           
            Fragment fragment = getItem(position);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onAppear();
            }
            currentPosition = position;
        }
    }

    @Override
    public void onDataChanged() {
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof TopvAbsTaskPagerFragment) {
                    ((TopvAbsTaskPagerFragment) fragment).startUpdate();
                }
            }
        }
    }
}
