/*
 * Fixed two-page pager adapter: position 0 is a data fragment and position 1 a topic fragment,
 * both created once in the constructor and returned on every getItem call. setPlayerHelper and
 * setVideoCallback reach only the data page.
 */
package com.dravilix.topvideo.ui.burst.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.ui.burst.fragment.BurstDataFragment;
import com.dravilix.topvideo.ui.burst.fragment.BurstTopicFragment;
import com.dravilix.topvideo.ui.video.activity.TabChangeListener;

public class BurstPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "BurstPagerAdapter";
    /**
     * PAGE_COUNT and the two position constants must stay in step: each position below PAGE_COUNT
     * needs its own branch in getItem.
     */
    private static int PAGE_COUNT = 2;
    private static int POSITION_DATA = 0;
    private static int POSITION_TOPIC = 1;

    private BurstDataFragment dataFragment;
    private BurstTopicFragment topicFragment;
    public BurstPagerAdapter(FragmentManager fm) {
        super(fm);
        dataFragment = new BurstDataFragment();
        topicFragment = new BurstTopicFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 give null; getCount keeps the pager within them.
        Fragment fragment = null;
        if(POSITION_DATA == position) {
            fragment = dataFragment;
        } else if(POSITION_TOPIC == position) {
            fragment = topicFragment;
        }
        return fragment;
    }


    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    public void setPlayerHelper(VideoPlayerPresenter playerHelper) {
        dataFragment.setPlayerController(playerHelper);
    }

    public void setVideoCallback(TabChangeListener callback){
        dataFragment.setTabChangeListener(callback);

    }
}
