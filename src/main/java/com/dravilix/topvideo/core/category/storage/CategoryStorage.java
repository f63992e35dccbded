/*
 * Caches a category list as JSON in a named file. saveCategories serializes the list with Jackson
 * and writes it under categoryCacheName. loadCategories reads the file with that name and parses
 * it back, so a round trip needs the same name on both calls. Both methods log the full JSON text.
 */
package com.dravilix.topvideo.core.category.storage;

import android.content.Context;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.category.model.Category;

import java.util.List;

public class CategoryStorage {
    private static final String LOG_TAG = "CategoryStorage";

    /**
     * No check is made here on the file content; a missing or bad file yields whatever
     * FileUtils.readFile and parseJson2List return.
     */
    public static List<Category> loadCategories(Context context, String categoryCacheName) {
        String categoryJson = FileUtils.readFile(context, categoryCacheName);
        Log.d(LOG_TAG, "getCategories json: " + categoryJson);
        List<Category> categories = JacksonUtils.shareJacksonUtils().parseJson2List(categoryJson,
                Category.class);
        return categories;
    }

    public static void saveCategories(Context context, List<Category> categories,
            String categoryCacheName) {
        String categoryJson = JacksonUtils.shareJacksonUtils().parseObj2Json(categories);
        Log.d(LOG_TAG, "saveCategories json: " + categoryJson);
        FileUtils.writeFile(context, categoryCacheName, categoryJson);
    }
}
