/*
 * Pager adapter over a list of BurstDataFragment pages owned by the caller, used by
 * BurstDataActivity for one tab per source. setFragments keeps the list reference rather than a
 * copy, so additions by the owner or through addFragment change getCount, and ViewPager expects
 * notifyDataSetChanged after such a change. Tab titles come from each fragment's getTitle.
 */
package com.dravilix.topvideo.ui.burst.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.ui.burst.fragment.BurstDataFragment;

import java.util.List;

public class BurstSourceAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "BurstSourceAdapter";
    /**
     * Null until setFragments; getCount and getPageTitle treat null as empty, while getItem needs
     * it set.
     */
    private List<BurstDataFragment> fragments;

    public BurstSourceAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem() position" + position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "instantiateItem() position" + position);
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    public void setFragments(List<BurstDataFragment> fragments) {
        this.fragments = fragments;
    }

    public void addFragment(BurstDataFragment fragment) {
        // Ignored when fragment is null or no list has been set yet.
        if(fragment != null && fragments != null) {
            fragments.add(fragment);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments == null ? "" : fragments.get(position).getTitle();
    }
}
