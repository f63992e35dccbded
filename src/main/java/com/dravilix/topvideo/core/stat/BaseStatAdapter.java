/*
 * Base for list and grid adapters that reports each shown item to statItem while statistics are
 * on. getView reports items as rows are built. onStatEnter first reports every row already visible
 * in the attached AdapterView and then switches reporting on, while onStatExit switches it off.
 * Subclasses supply getItem, getItemView and statItem, and setAdapterView must be called before
 * onStatEnter for visible rows to be found.
 */
package com.dravilix.topvideo.core.stat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.stat.StatListener;

/**
 * 自动统计Gridview、ListView的Adapter<br>
 * 有两种触发方式:<br>
 * setStatEnabled设置完成后：每次getView时有触发统计<br>
 * setStatEnabled(true)后：ListView/GridView会触发onStatEnter接口，进行预处理<br>
 */
public abstract class BaseStatAdapter<T> extends BaseAdapter implements StatListener {

    private static final String TAG = "BaseStatAdapter";

    private boolean         statEnabled = false;
    private AdapterView     adapterView = null;
    /**
     * Counts the rows the AdapterView places before the adapter's items; adapter position equals
     * view position minus headerViewCount.
     */
    private int             headerViewCount = 0;

    public BaseStatAdapter() {
    }

    public void setStatEnabled(boolean statEnabled) {
        this.statEnabled = statEnabled;
    }

    public boolean isStatEnabled() {
        return this.statEnabled;
    }

    public void setAdapterView(AdapterView adapterView) {
        Log.d(TAG, "setAdapterView");
        this.adapterView = adapterView;
    }

    public void setHeaderViewCount(int count) {
        Log.d(TAG, "setHeaderViewCount count=" + count);
        this.headerViewCount = count;
    }
    
    private void statOnGetView(T item) {
        Log.d(TAG, "statItemByGetView");
        if (statEnabled) {
            statItem(item);
        }
    }

    @Override
    public void onStatEnter() {
        Log.d(TAG, "enter");
        if (this.adapterView != null && getCount() > 0) {
            int firstVisiblePos = adapterView.getFirstVisiblePosition();
            // Header rows hold no adapter item, so the scan starts at the first item row.
            if (firstVisiblePos < headerViewCount) {
                firstVisiblePos = headerViewCount;
            }
            int lastVisiblePos = adapterView.getLastVisiblePosition();
            Log.d(TAG, "enter firstVisiblePos=" + firstVisiblePos + " lastVisiblePos=" + lastVisiblePos);
            
            // Stops at the last visible row or the last item, whichever comes first. Example: with
            // one header, visible rows 0 to 4 and ten items, i runs 1 to 4 and items 0 to 3 are
            // reported.
            for (int i = firstVisiblePos; i < lastVisiblePos + 1 && i < getCount() + headerViewCount; i++) {
                Log.d(TAG, "enter i=" + i);
                T item = getItem(i - headerViewCount);
                if (item != null) {
                    statItem(item);
                }
            }
        }
        // Set even when nothing was scanned, so later getView calls report items.
        statEnabled = true;
    }

    @Override
    public void onStatExit() {
        Log.d(TAG, "exit");
        statEnabled = false;
    }
    
    /**
     * A null item is not reported but is still passed to getItemView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        if (item != null) {
            statOnGetView(item);
        }
        return getItemView(position, convertView, parent, item);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent, T item);

    public abstract void statItem(T item);

    @Override
    public abstract T getItem(int position);
}
