/*
 * Builds a ViewPager in code whose pages are EmojiFragment instances made by index through a
 * FragmentStatePagerAdapter on the child fragment manager. Every page reports to one fixed
 * forwarding listener, which hands clicks on to whatever listener the host set last.
 */
package com.dravilix.topvideo.ui.emoji.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.topvideo.core.comment.model.Emoji;

/**
 * The emoji panel under a comment input: pages of {@link EmojiFragment}, whose clicks go to the
 * panel's {@link EmojiFragment.OnEmojiActionListener}.
 */
public class EmojiPanelFragment extends Fragment {
    private static final String TAG = "EmojiPanelFragment";

    private EmojiFragment.OnEmojiActionListener emojiActionListener;

    /**
     * Reads the host listener at click time, so it may be set or replaced after pages exist; with
     * none set, clicks are dropped.
     */
    private final EmojiFragment.OnEmojiActionListener pageListener = new EmojiFragment.OnEmojiActionListener() {
        @Override
        public void onEmojiClick(Emoji emoji) {
            if (emojiActionListener != null) {
                emojiActionListener.onEmojiClick(emoji);
            }
        }

        @Override
        public void onDeleteClick() {
            if (emojiActionListener != null) {
                emojiActionListener.onDeleteClick();
            }
        }
    };

    public void setOnEmojiActionListener(EmojiFragment.OnEmojiActionListener listener) {
        this.emojiActionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Counted once per view creation, so the page count stays fixed for this pager.
        final int emojiCount = EmojiFragment.loadEmojis(getActivity()).size();
        ViewPager pager = new ViewPager(getActivity());
        // The adapter adds page fragments into the container by its id, so the pager needs a
        // unique one.
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                EmojiFragment page = EmojiFragment.newInstance(position);
                page.setOnEmojiActionListener(pageListener);
                return page;
            }

            @Override
            public int getCount() {
                // Ceiling division with at least one page: if PAGE_SIZE were 20, 45 emojis would
                // give (45+19)/20 = 3 pages, and 0 emojis would give 1.
                return Math.max(1, (emojiCount + EmojiFragment.PAGE_SIZE - 1) / EmojiFragment.PAGE_SIZE);
            }
        });
        return pager;
    }
}
