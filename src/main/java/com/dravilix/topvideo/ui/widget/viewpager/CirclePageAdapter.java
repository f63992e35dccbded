/*
 * Shows a list as an endless ring of pages: with two or more items and looping on, the pager is
 * told there are Integer.MAX_VALUE pages, and each page index is mapped back to an item by taking
 * it modulo the list size.
 */
package com.dravilix.topvideo.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CirclePageAdapter<T> extends PagerAdapter {
    private static final int MAX_VALUE = Integer.MAX_VALUE;
private static final String TAG = "CirclePageAdapter";
	private Context context;
	private List<T> items;
    private Boolean  isLoop = true;

	public CirclePageAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<T> items) {
	    this.items = items;
	}

    /**
     * Requires setItems to have been called with a mutable list; it empties and refills that same
     * list object, so the caller's list changes too.
     */
    public void replaceItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
	  // Null or empty gives no pages and a single item gives exactly one page, so one item never
	  // loops.
	  if(items == null || items.size()==0) {
            return 0;
        }else if( items.size()== 1) {
            return items.size();
        }else if(items == null) {
            return items.size();
        }

        return isLoop ? MAX_VALUE:items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

    /**
     * Get the real position according the circular
     *
     * @param position
     * @return
     */
    private int getRealPosition(int position) {
        // For example, with 3 items page 7 maps to item 1.
        return position % items.size();
    }

    /**
     * Returns the item shown at the given looped position
     *
     * @param position
     * @return
     */
    protected T getItem(int position) {
        int realPosition = getRealPosition(position);
        return items.get(realPosition);
    }

    @Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    container.removeView((View) object);
	}

}
