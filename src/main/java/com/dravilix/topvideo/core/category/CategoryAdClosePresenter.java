/*
 * Marks one stored category ad as closed by reading it from CategoryAdDao by cid, setting its
 * closed flag and writing the row back.
 */
package com.dravilix.topvideo.core.category;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.category.db.CategoryAdDao;
import com.dravilix.topvideo.core.category.model.CategoryAd;

public class CategoryAdClosePresenter {
    public static final String TAG = "CategoryAdClosePresenter";
    private Context context;
    private CategoryAdDao categoryAdDao;

    public CategoryAdClosePresenter(Context context) {
        this.context = context;
        categoryAdDao = new CategoryAdDao(context);
    }

    /**
     * An unknown cid finds no row and changes nothing. syncAds keeps a closed flag only while the
     * server's info for that cid stays the same.
     */
    public void closeCategoryAd(int cId) {
        CategoryAd categoryAd = categoryAdDao.getCategoryAd(cId);
        if (categoryAd != null) {
            categoryAd.setClosed(true);
            categoryAdDao.updateCategoryAd(categoryAd);
            Log.d(TAG, "close categoryAd cId=" + cId);
        }
    }
}
