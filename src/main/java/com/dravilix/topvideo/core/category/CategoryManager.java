/*
 * Process-wide holder of the area picker state, created lazily from the application context. The
 * current area is rebuilt from the last location on each call, and the area list lives in memory.
 * The selected area is stored in private SharedPreferences as a bare name, so it survives
 * restarts, and every read returns a new AreaInfo.
 */
package com.dravilix.topvideo.core.category;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.TopVideoApplication;
import com.dravilix.topvideo.core.category.api.result.AreaInfo;
import com.dravilix.topvideo.core.location.LocationHelper;
import com.dravilix.topvideo.core.location.locate.YFLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the areas of the area picker: the current area (the located city), the other areas, and
 * the area the user selected, which is stored across starts.
 */
public class CategoryManager {
    private static final String TAG = "CategoryManager";
    private static final String PREFS_NAME = "category_area";
    private static final String KEY_SELECTED_AREA = "selected_area";

    private static CategoryManager instance;

    private final Context context;
    /** Filled by nothing in this client yet, so the picker lists only the current area. */
    private final List<AreaInfo> areaList = new ArrayList<AreaInfo>();

    private CategoryManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized, so two threads calling it at the same moment get one shared instance.
     */
    public static synchronized CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager(TopVideoApplication.getAppContext());
        }
        return instance;
    }

    /**
     * The city of the last known location, or null before the first location.
     */
    public AreaInfo getCurrentArea() {
        // A location without a city counts as no location, so callers get null rather than an area
        // with an empty name.
        YFLocation location = LocationHelper.getLocation(context);
        if (location == null || TextUtils.isEmpty(location.city)) {
            return null;
        }
        // A new object on every call, so areas must be compared by name, not by reference.
        return new AreaInfo(location.city);
    }

    public List<AreaInfo> getAreaList() {
        // Returns the live list itself, not a copy, so a caller that changes it changes what every
        // other caller sees.
        return areaList;
    }

    /**
     * The stored selection, or null when none was made.
     */
    public AreaInfo getSelectedArea() {
        String name = getPreferences().getString(KEY_SELECTED_AREA, null);
        return name != null ? new AreaInfo(name) : null;
    }

    public void setSelectedArea(AreaInfo areaInfo) {
        Log.d(TAG, "setSelectedArea " + (areaInfo != null ? areaInfo.name : null));
        SharedPreferences.Editor editor = getPreferences().edit();
        // A null area or a null name clears the selection, so the next getSelectedArea returns
        // null.
        if (areaInfo == null || areaInfo.name == null) {
            editor.remove(KEY_SELECTED_AREA);
        } else {
            editor.putString(KEY_SELECTED_AREA, areaInfo.name);
        }
        // apply writes to disk in the background, but getSelectedArea sees the new value right
        // away.
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
