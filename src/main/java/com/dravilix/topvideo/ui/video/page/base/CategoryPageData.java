/*
 * Per-category state that a BaseCategoryPage binds to. It holds the Category, an optional
 * CategoryAd, a page key and a needs-refresh flag, and it acts as the page's PageStateListener.
 * Subclasses supply bindPage and the remaining lifecycle methods.
 */
package com.dravilix.topvideo.ui.video.page.base;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.category.model.CategoryAd;

public abstract class CategoryPageData implements PageStateListener {

    static final String TAG = "BaseFakePage";
    protected Category category;
    private CategoryAd categoryAd;
    private String mPageKey;
    private boolean needsRefresh;
    protected Context context;

    public CategoryPageData(Context context, Category category) {
        this.context = context;
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public void onIntoPage() {
        // category must be non-null here, because toString is called on it.
        Log.d(TAG, "onIntoPage   category=" + category.toString());
    }

    public void setCategoryAd(CategoryAd categoryAd) {
        this.categoryAd = categoryAd;
    }

    public CategoryAd getCategoryAd() {
        return categoryAd;
    }

    public void setPageKey(String pageKey) {
        this.mPageKey = pageKey;
    }

    public String getPageKey() {
        return mPageKey;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public boolean needsRefresh() {
        return needsRefresh;
    }

    /**
     * Called by BaseCategoryPage.setPageData after the page has reset its listeners and pending
     * refresh.
     */
    public abstract void bindPage(BaseCategoryPage page);
}
