/*
 * A ViewPager adapter that turns a list of BurstSourcePageData into BurstSourcePage views, reusing
 * pages that are neither busy nor attached to a parent. instantiateItem binds the data at a
 * position to a page, links the data back to it as its item change listener, adds it to the
 * container and calls onPageCreate; only the first page ever built also gets onPageStart.
 * destroyItem reverses this, and getPage finds the busy page showing a position's data. releaseAll
 * releases every page and every data item.
 */
package com.dravilix.topvideo.ui.burst.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.base.listener.ItemChangeListener;
import com.dravilix.topvideo.core.burst.BurstSourcePageData;
import com.dravilix.topvideo.ui.burst.BaseBurstPage;
import com.dravilix.topvideo.ui.burst.BurstSourcePage;

import io.github.telbevel.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class BurstSourcePageAdapter extends PagerAdapter {
    private static final String TAG = "BurstSourcePageAdapter";
    private List<BurstSourcePageData> pageDataList;
    private Context context;
    private List<BurstSourcePage> pages;
    /**
     * True only until the first instantiateItem, so the page shown first is started at once while
     * later pages, built ahead of time by the pager, are only created and must be started by the
     * caller.
     */
    private boolean pendingStart = true;


    public BurstSourcePageAdapter(Context context) {
        this.context = context;
        this.pageDataList = new ArrayList<BurstSourcePageData>();
        this.pages = new ArrayList<BurstSourcePage>();
    }

    /**
     * 设置数据并刷新
     * @param dataList
     */
    public void setPageDataList(List<BurstSourcePageData> dataList) {
        // Keeps the caller's list by reference instead of copying it, so later changes to that
        // list are seen by getCount and instantiateItem.
        this.pageDataList = dataList;
        notifyDataSetChanged();
    }

    /*******************
     * viewpager回调方法
     * *******************/
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.d(TAG,"ViewPagerAdapter====instantiateItem 加载视图 position="+position);
        /*遍历pages,找出没有在正在使用和显示使用中的page,重复使用*/
        BurstSourcePage page = null;
        // A page is reused only when it is not busy and has no parent; with three pages and two
        // attached, the free one is taken, otherwise a new page is built and kept in pages for
        // later reuse.
        for (BurstSourcePage pv : pages) {
            if (!pv.isBusy() && pv.getParent() == null) {
                page = pv;
                Log.d(TAG,"ViewPagerAdapter ========= CategoryReusePage "+getPageTitle(position));
                break;
            }
        }
        if (page == null) {
            Log.e(TAG, "create burstSource page :" );
            page = new BurstSourcePage(context);
            pages.add(page);
        }
        //设置page的数据和相关信息
        BurstSourcePageData pageData = pageDataList.get(position);
        page.setPageData(pageData);
        page.setVideoPlayerPresenter(pageData.getVideoPlayerPresenter());
        // The data item now calls back into this page when its items change; destroyItem clears
        // this link again.
        pageData.setItemChangeListener(page);
        ThemeManager.refreshViewTheme(page);
        //添加视图，设置page的回调和状态
        container.addView(page, 0);
        page.onPageCreate();
        if (pendingStart) {
            pendingStart = false;
        /*    非预加载，直接调用页面的start方法 */
            page.onPageStart();
        }
        Log.d(TAG,"page.setTag="+position+" page size="+pages.size());
        // The tag records the position the page was last bound to, since a reused page may have
        // shown another position before.
        page.setTag(Integer.valueOf(position));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG,"ViewPagerAdapter====移除视图 "+position+"View Index:");
        BaseBurstPage view = (BaseBurstPage) object;
        if (view != null) {
            view.onPageDestroy();
            container.removeView(view);
        }else{
            Log.e(TAG, "destroyItem  item is null");
        }
        // The position is checked against the size because the list may have been replaced with a
        // shorter one before the pager destroys the old items.
        if(pageDataList!=null&&position<pageDataList.size()){
            pageDataList.get(position).setItemChangeListener((ItemChangeListener)null);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pageDataList != null ? pageDataList.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageDataList == null ? "" : pageDataList.get(position).getTitle();
    }

    /**
     * Matches by data identity, not equality, and counts only busy pages; if more than one
     * matches, an error is logged and the last match is returned.
     */
    public BurstSourcePage getPage(int position) {
        Log.d(TAG,"getPage"+position);
        BurstSourcePage ret = null;
        int n = 0;
        if (pageDataList.size() > position) {
            BurstSourcePageData pageData = pageDataList.get(position);
            for (BurstSourcePage page : pages) {
                if (pageData == page.getPageData()) {
                    if (page.isBusy()) {
                        Log.d(TAG,"BurstSourcePageData="+pageData+"BurstSourcePage="+page+" page.getPageData="+page.getPageData());
                        n++;
                        ret = page;
                    }
                }
            }
        }
        if (n > 1) {
            Log.e(TAG, "getPage num can not >1");
        }
        return ret;
    }

    /**
     * Releases every page ever built, attached or not, and then every data item in the current
     * list.
     */
    public void releaseAll() {
        if (pages != null) {
            for (BurstSourcePage page : pages) {
                page.onPageRelease();
            }
        }
        if (pageDataList!=null) {
            for (BurstSourcePageData pageData : pageDataList) {
                pageData.release();
            }
        }
    }
}
