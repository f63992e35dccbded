/*
 * Keeps the local category database in line with the server list and reports results to registered
 * listeners. requestCategories and requestCategoriesBurst share categoryRequestListener, which
 * passes a successful list to updateCategories. That method runs on CommonThreadPool and compares
 * the list with the last server list saved in storage. It then either overwrites the database and
 * the file and reports a change, or reports no change. Home and optional lists load on the pool
 * and go to load listeners on that pool thread.
 */
package com.dravilix.topvideo.core.category;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.CommonThreadPool;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.topvideo.core.category.api.CategoryApi;
import com.dravilix.topvideo.core.category.db.CategoryDao;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.category.storage.CategoryStorage;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryController implements CategoryControl {
    public static final String TAG = "CategoryController";
    private Context context;
    private CategoryDao categoryDao;
    private List<CategoryChangeListener> changeListeners;
    private List<CategoryLoadListener> loadListeners;
    /**
     * Starts from the stored edited flag, so markHomeSynced writes the setting at most once per
     * controller, and not at all if the flag was already set.
     */
    private boolean homeSynced = false;
    /**
     * A failed status, a null payload or an unchanged list all reach change listeners as
     * onCategoriesUnchanged.
     */
    private OnRequestListener categoryRequestListener = new OnRequestListener() {
        @Override
        public void onResponse(String tag, int status, Object object, int type) {
            // A successful list is reported from the pool thread inside updateCategories; a
            // failure is reported directly on the thread that delivers this response.
            if (status == 1 && object != null) {
                List<Category> categories = (List<Category>) object;
                updateCategories(categories);
            } else {
                Log.e(TAG, "mCategoryRequestListener fail state=" + status + " type=" + type);
                notifyCategoriesUnchanged();
            }
        }
    };

    public CategoryController(Context context) {
        this.context = context;
        categoryDao = new CategoryDao(context.getApplicationContext());
        homeSynced = SettingHelper.isHomeCategoryEdited(context);
        changeListeners = new ArrayList<>();
        loadListeners = new ArrayList<>();
    }

    public void addChangeListener(CategoryChangeListener listener) {
        // Both listener lists lock on their interface's Class object, a lock shared by every
        // controller instance; notifications hold the same lock while calling out.
        synchronized (CategoryChangeListener.class) {
            changeListeners.add(listener);
        }
    }

    public void removeChangeListener(CategoryChangeListener listener) {
        synchronized (CategoryChangeListener.class) {
            changeListeners.remove(listener);
        }
    }

    public void addLoadListener(CategoryLoadListener listener) {
        synchronized (CategoryLoadListener.class) {
            loadListeners.add(listener);
        }
    }

    public void removeLoadListener(CategoryLoadListener listener) {
        synchronized (CategoryLoadListener.class) {
            loadListeners.remove(listener);
        }
    }

    @Override
    public boolean hasNewIcon() {
        return categoryDao.hasNewIcon();
    }

    @Override
    public void loadHomeCategories() {
        // The database read and the callbacks both run on a pool thread, so load listeners that
        // touch views must switch threads themselves.
        CommonThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<Category> categories = categoryDao.getHomeCategoryList();
                notifyHomeCategoriesLoaded(categories);
            }
        });
    }

    @Override
    public void loadOptionCategories() {
        CommonThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<Category> categories = categoryDao.getOptionCategoryList();
                notifyOptionalCategoriesLoaded(categories);
            }
        });
    }

    @Override
    public boolean openHomeCategory(Category category) {
        return categoryDao.openHomeCategory(category);
    }

    @Override
    public boolean addToHome(Category category, int index) {
        // Each home edit records the edited flag before changing the database, even if the DAO
        // then returns false.
        markHomeSynced();
        return categoryDao.addToHome(category, index);
    }

    @Override
    public boolean removeFromHome(Category category) {
        markHomeSynced();
        return categoryDao.removeFromHome(category);
    }

    @Override
    public void sortHomeCategory(Category category, int oldSort, int newSort) {
        markHomeSynced();
        categoryDao.sortHomeIndex(category, oldSort, newSort);
    }

    @Override
    public void updateCategories(final List<Category> categories) {
        CommonThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the last server list from file storage rather than the database. The
                // comparison is order-sensitive, so [A, B] against [B, A] counts as changed and
                // overwrites.
                List<Category> savedCategories = CategoryStorage.loadCategories(
                        context, "server_categories.data");
                // An empty or null list never overwrites the database; it is reported as unchanged
                // instead.
                if (categories != null && categories.size() > 0 && !CategoryUtil.isSameList(savedCategories, categories)) {
                    // If the overwrite throws, the file is not saved, so the next update still
                    // sees a difference.
                    categoryDao.overwriteCategoryDb(categories);
                    CategoryStorage.saveCategories(context, categories, "server_categories.data");
                    notifyCategoriesChanged();
                } else { // server's category list is empty or same as the stored one
                    Log.d(TAG, "mCategoryRequestListener server category is same!");
                    notifyCategoriesUnchanged();
                }
            }
        });
    }

    @Override
    public void uploadCategories(List<Category> categories) {
        // Sends the list with this device's UUID and no listener, so nothing here learns the
        // outcome.
        CategoryApi.uploadCategories(context, DeviceUtils.getUuid(context), categories, null);
    }

    @Override
    public void requestCategories() {
        CategoryApi.getSubscribedCategories(context, categoryRequestListener);
    }

    @Override
    public void requestCategoriesBurst() {
        // Uses the same listener as requestCategories, so recommended categories go through the
        // same compare-and-overwrite path.
        CategoryApi.getRecommendedCategories(context, categoryRequestListener);
    }

    @Override
    public Category getCategory(int cid) {
        return categoryDao.get(cid);
    }

    private void notifyHomeCategoriesLoaded(List<Category> categories) {
        CategoryUtil.debugCategoryList(categories, TAG, "notifyCategorySelectedListLoaded");
        synchronized (CategoryLoadListener.class) {
            for (CategoryLoadListener listener : loadListeners) {
                listener.onHomeCategoriesLoaded(categories);
            }
        }
    }

    private void notifyOptionalCategoriesLoaded(List<Category> categories) {
        CategoryUtil.debugCategoryList(categories, TAG, "notifyOptionalCategoryListLoaded");
        synchronized (CategoryLoadListener.class) {
            for (CategoryLoadListener listener : loadListeners) {
                listener.onOptionalCategoriesLoaded(categories);
            }
        }
    }

    private void notifyCategoriesChanged() {
        synchronized (CategoryChangeListener.class) {
            // A callback that adds or removes a listener would change this ArrayList mid-loop, so
            // callbacks must not do that.
            for (CategoryChangeListener listener : changeListeners) {
                listener.onCategoriesChanged();
            }
        }
    }

    private void notifyCategoriesUnchanged() {
        synchronized (CategoryChangeListener.class) {
            for (CategoryChangeListener listener : changeListeners) {
                listener.onCategoriesUnchanged();
            }
        }
    }

    private void markHomeSynced() {
        if (!homeSynced) {
            SettingHelper.setHomeCategoryEdited(context, true);
            homeSynced = true;
        }
    }

    /**
     * onCategoriesChanged is called only after both the database and the saved file have been
     * overwritten.
     */
    public interface CategoryChangeListener {
        void onCategoriesChanged();

        void onCategoriesUnchanged();
    }

    /**
     * Both callbacks run on a CommonThreadPool thread and receive the lists read from the DAO.
     */
    public interface CategoryLoadListener {
        void onHomeCategoriesLoaded(List<Category> categories);

        void onOptionalCategoriesLoaded(List<Category> categories);
    }
}
