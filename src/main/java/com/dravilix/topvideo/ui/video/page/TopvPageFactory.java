/*
 * Maps a Category to a page type, then builds either the page view or the page data for that type.
 * Both create methods switch on the same two constants and throw IllegalArgumentException on
 * anything else. Only the alias "subscribe" yields the subscribe page. Every other non-null
 * category, including a subscribe child aliased "mysubscribe", gets the common page type. A null
 * category yields -1.
 */
package com.dravilix.topvideo.ui.video.page;

import android.content.Context;

import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.ui.video.page.base.BaseCategoryPage;
import com.dravilix.topvideo.ui.video.page.base.CategoryPageData;

public class TopvPageFactory {

    private static final String SUBSCRIBE_ALIAS = "subscribe";

    /**
     * Examples: alias "subscribe" returns 3 (TopvSubscribePage.PAGE_TYPE_SUBSCRIBE), any other
     * alias returns TopvCommonPage.PAGE_TYPE, and null returns -1.
     */
    public static int getPageType(Category category) {
        if (category != null) {
            if (SUBSCRIBE_ALIAS.equals(category.alias_name)) {
                return TopvSubscribePage.PAGE_TYPE_SUBSCRIBE;
            } else {
                return TopvCommonPage.PAGE_TYPE;
            }
        }
        return -1;
    }

    public static BaseCategoryPage createPage(Context context, int pageType) {
        BaseCategoryPage page = null;
        switch (pageType) {
            case TopvSubscribePage.PAGE_TYPE_SUBSCRIBE:
                page = new TopvSubscribePage(context);
                break;
            case TopvCommonPage.PAGE_TYPE:
                page = new TopvCommonPage(context);
                break;
            default:
                // -1 from a null category also lands here.
                throw new IllegalArgumentException("createPage unsupported page type " + pageType);
        }
        return page;
    }

    public static CategoryPageData createPageData(Context context, Category category) {
        CategoryPageData pageData = null;
        // A null category gives -1, so this method throws instead of returning null.
        int pageType = getPageType(category);
        switch (pageType) {
            case TopvSubscribePage.PAGE_TYPE_SUBSCRIBE:
                pageData = new SubscribePageData(context, category);
                break;
            case TopvCommonPage.PAGE_TYPE:
                pageData = new TopvCommonPageData(context, category);
                break;
            default:
                throw new IllegalArgumentException("createPageData unsupported page type " + pageType);
        }
        return pageData;
    }
}
