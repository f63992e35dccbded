/*
 * Builds one child view per adapter item and keeps the set of selected positions. Each child's
 * click listener captures its own position and toggles it. setAdapter starts over: it clears the
 * selections and removes the old children, so a stored position always indexes the current
 * adapter. After each toggle the listener gets a copy of the set, never the live one.
 */
package com.dravilix.base.widget.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dravilix.base.widget.adapter.TagAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * FlowLayout of tags from a {@link TagAdapter}: a click selects or unselects a tag (the tag view's
 * selected state) and the listener gets the positions now selected.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter tagAdapter;

    /**
     * Holds positions, not views; toggle is the only code shown that changes both this set and a
     * child's selected state, and it keeps them in step.
     */
    private final Set<Integer> selectedPositions = new HashSet<Integer>();

    private OnSelectListener selectListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        tagAdapter = adapter;
        selectedPositions.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            // Copied into a final local so each anonymous listener keeps its own index while the
            // loop variable moves on.
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(v, position);
                }
            });
            addView(tagView);
        }
    }

    public TagAdapter getAdapter() {
        return tagAdapter;
    }

    public Set<Integer> getSelectedList() {
        // A fresh copy on every call, so neither callers nor the listener can change the layout's
        // selection by editing what they receive.
        return new HashSet<Integer>(selectedPositions);
    }

    private void toggle(View tagView, int position) {
        // remove returns true only when the position was present, so one call both tests and
        // unselects; clicking position 3 twice first adds it, then removes it.
        if (selectedPositions.remove(position)) {
            tagView.setSelected(false);
        } else {
            selectedPositions.add(position);
            tagView.setSelected(true);
        }
        if (selectListener != null) {
            selectListener.onSelected(getSelectedList());
        }
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }
}
