/*
 * Builds ViewPager pages for a list of CategoryPageData and keeps every BaseCategoryPage it
 * creates in a pool for reuse. instantiateItem reuses a pooled page of the same type that is
 * neither busy nor attached, or creates one through TopvPageFactory. The fragment, refresh
 * listener, player presenter, stat manager and header are handed over only when a page is created,
 * so they must be set before the pager first asks for pages. Each page stores its position as a
 * view tag, and getItemPosition compares that tag with the data's current index so the pager can
 * keep, move or drop the page after the list changes.
 */
package com.dravilix.topvideo.ui.video.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.stat.CategoryAdStatManager;
import com.dravilix.topvideo.ui.video.page.TopvCommonPage;
import com.dravilix.topvideo.ui.video.page.TopvPageFactory;
import com.dravilix.topvideo.ui.video.page.base.BaseCategoryPage;
import com.dravilix.topvideo.ui.video.page.base.CategoryPageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryPagerAdapter extends PagerAdapter {

    public static final String TAG = CategoryPagerAdapter.class.getSimpleName();

    private List<CategoryPageData> pageDataList;
    private BaseCategoryPage.RefreshStateListener refreshStateListener = null;
    private Fragment fragment;
    private VideoPlayerPresenter videoPlayerPresenter;
    private CategoryAdStatManager categoryAdStatManager;
    private List<BaseCategoryPage> pages;
    private Context context;
    /**
     * Keyed by a category's alias_name and created on the first setEmptyView call.
     */
    private Map<String, View> emptyViews;
    /**
     * Ensures onIntoPage is called only for the first page ever instantiated; later pages rely on
     * other code to enter them.
     */
    private boolean firstLoad = true;
    private View headerView;
    private int headerHeight;

    private CategoryPagerAdapter(){

    }

    public CategoryPagerAdapter(Context context){
        this.context = context;
        initPages();
    }

    public CategoryPagerAdapter(Context context,View view,int height){
        this.context = context;
        this.headerView = view;
        this.headerHeight = height;
        initPages();
    }

    private void initPages() {
        // Pages are only ever added to this pool; destroyItem detaches them but leaves them here
        // for reuse.
        pages = new ArrayList<>();
    }

    public void setPages(List<CategoryPageData> pageDataList) {
        Log.d(TAG,"setPageDataList size:"+(pageDataList == null ? -1:pageDataList.size()));
        // The list is not copied and no change is announced, so the caller must call
        // notifyDataSetChanged afterwards.
        this.pageDataList = pageDataList;
    }

    public void setRefreshStateListener(BaseCategoryPage.RefreshStateListener refreshStateListener) {
        this.refreshStateListener = refreshStateListener;
    }


    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setVideoPlayerPresenter(VideoPlayerPresenter videoPlayerPresenter) {
        this.videoPlayerPresenter = videoPlayerPresenter;
    }

    public void setStatManager(CategoryAdStatManager categoryAdStatManager){
        this.categoryAdStatManager = categoryAdStatManager;
    }

    public void setEmptyView(String key,View emptyView){
        // Null views are ignored, and a second view under the same key replaces the first.
        if(emptyView != null) {
            if(emptyViews == null){
                emptyViews = new HashMap<>();
            }
            emptyViews.put(key, emptyView);
        }
    }

    @Override
    public int getCount() {
        return pageDataList != null ? pageDataList.size():0;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // Each page is both the key object returned by instantiateItem and the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        Category category = pageDataList.get(position).getCategory();
        int pageType = TopvPageFactory.getPageType(category);
        Log.d(TAG, "ViewPagerAdapter====instantiateItem 加载视图 " + getPageTitle(position) +" pageType="+pageType);
        BaseCategoryPage page = null;
        for (BaseCategoryPage reusePage : pages) {
            // A page that still has a parent is showing some other position, so it cannot be
            // taken. Busy pages are never reused.
            if (reusePage.getPageType() == pageType && ! reusePage.isBusy() && reusePage.getParent() == null) {
                //找到可循环使用（型相同，不是failview,且还没add到container中）的page,那么复用之
                page = reusePage;
                Log.d(TAG, "ViewPagerAdapter ========= CategoryReusePage " + getPageTitle(position));
                break;
            }
        }
        // No free page of this type is in the pool, so a new one is built and configured once.
        if (page == null) {
            Log.e(TAG,"create page type:"+pageType);
            page = TopvPageFactory.createPage(context, pageType);
            page.setFragment(fragment);
            page.setRefreshStateListener(refreshStateListener);
            page.setVideoPlayerPresenter(videoPlayerPresenter);
            // type 1 is the common page
            if (pageType == 1) {
                // The stat manager and header go only to newly created common pages; a reused page
                // keeps what it got when it was created.
                page.setCategoryAdStatManager(categoryAdStatManager);
                TopvCommonPage commonPage = (TopvCommonPage) page;
                commonPage.attachHeaderView(headerView,headerHeight);
            }
            pages.add(page);
        }
        CategoryPageData pageData = pageDataList.get(position);
        page.setPageData(pageData);
        // Clears any empty view left from the page's previous category before a matching one, if
        // any, is looked up by alias_name.
        page.setEmptyView(null);
        String alias_name = pageData.getCategory().alias_name;
        if(emptyViews != null && !TextUtils.isEmpty(alias_name)){
            View emptyView = emptyViews.get(alias_name);
            page.setEmptyView(emptyView);
        }
        io.github.telbevel.theme.ThemeManager.refreshViewTheme(page);
        // Inserted at index 0 of the container, ahead of pages that are already attached.
        container.addView(page, 0);
        // onLoadPage runs on every instantiation, for both new and reused pages.
        page.onLoadPage();
        if (firstLoad) {
            //first page first into page
            firstLoad = false;
            page.onIntoPage();
        }
        Log.d(TAG,"page.setTag="+position+" categoyr:"+category.showname);
        ((View) page).setTag(position);
        return page;
    }

    @Override
    public void destroyItem(final ViewGroup container, int position, final Object object) {
        Log.d(TAG, "ViewPagerAdapter====移除视图 " + getPageTitle(position) +"View Index:");
        BaseCategoryPage page = (BaseCategoryPage) object;
        if(page != null){
            page.onRemovePage();
            container.removeView(page);
        }else{
            Log.e(TAG,"destroyItem  item is null");
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = null;
        // An out-of-range position falls back to the PagerAdapter default, which is null.
        if (position < pageDataList.size()) {
            Log.d(TAG, "getPageTitle title=" + pageDataList.get(position).getCategory().showname+ " position=" + position);
            title = pageDataList.get(position).getCategory().showname;
        }else{
            title = super.getPageTitle(position);
        }
        return title;
    }

    // -2: position none, -1: position unchanged
    @Override
    public int getItemPosition(Object object) {
        // Starts as "none", so a page whose data has left the list is destroyed by the pager.
        int index = -2;
        int realIndex = -1;
        if(getCount() >=1){
            BaseCategoryPage pageView = (BaseCategoryPage) object;
            // Locates the page's data in the current list by equals; -1 means the data is no
            // longer present.
            int position = pageDataList.indexOf(pageView.getPageData());
            if(position >= 0) {
                // The tag is the Integer position set in instantiateItem. For example, if the tag
                // is 2 and the data now sits at index 0, the method returns 0 and rewrites the tag
                // to 0; if the data is still at index 2, it returns -1 and leaves the tag
                // unchanged.
                int viewPostion = (Integer) ((View) pageView).getTag();
                if(position == viewPostion) {
                    realIndex = -1;
                }else{
                    realIndex = position;
                }
                if(realIndex != -1) {
                    ((View) pageView).setTag(realIndex);
                }
                index = realIndex;
                Log.d(TAG,"getItemPosition return="+index+" position="+position+" viewPos="+viewPostion+""+pageView.getPageData().getCategory().showname);
            }
        }
        return index;
    }

    public void release(){
        // Destroys every pooled page, attached or not, but keeps them in the pool.
        for(BaseCategoryPage page : pages){
            if(page != null){
                page.onDestroyPage();
            }
        }
    }

    public List<CategoryPageData> getPageDataList(){
        return pageDataList;
    }

    public BaseCategoryPage getPage(int index) {
        try {
            // Searches the whole pool, including detached pages, and returns the first page whose
            // data's category equals the category at this index.
            if (pageDataList.size() > index) {
                Category category = pageDataList.get(index).getCategory();
                Log.d(TAG, "getRealPage:" + category.toString());
                for (BaseCategoryPage page : pages) {
                    if (page.getPageData().getCategory().equals(category)) {
                        return page;
                    }
                }
            }
        } catch (NullPointerException e) {
            // A null list, page data or category ends the search with null instead of an
            // exception.
            Log.d(TAG, "getRealPage->NullPointerException never mind!!!");
            return null;
        }
        return null;
    }

}
