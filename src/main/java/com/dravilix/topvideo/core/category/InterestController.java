/*
 * Loads interest and category data from the server and keeps the chosen interest ids on the
 * device. fetchCategories and updateInterestOrder each send a request through InterestApi, tagged
 * with the device uuid. Each request has its own response listener, and those listeners pass
 * results to the notify methods, which forward them to whichever of the two listener interfaces
 * has been set. Interest ids are kept as a JSON array in the "Interest" preference store. A
 * bundled asset file supplies interests when the server gives none.
 */
package com.dravilix.topvideo.core.category;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.PreferenceStore;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.category.api.InterestApi;
import com.dravilix.topvideo.core.category.api.result.CategoryDefaultResult;
import com.dravilix.topvideo.core.category.api.result.CategoryResult;
import com.dravilix.topvideo.core.category.api.result.InterestResult;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.category.model.Interest;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class InterestController {

    private static final String TAG = "InterestController";
    private static final String PREF_INTEREST = "Interest";
    private static final String KEY_INTEREST_IDS = "InterestIds";

    /**
     * Used for asset reads, preference access, the device uuid and the HTTP manager.
     */
    private Context context;
    /**
     * Both listeners are optional: every notify method checks for null, so results that arrive
     * before a listener is set are dropped, not queued.
     */
    private InterestListener interestListener;
    private CategoryListener categoryListener;

    /**
     * Receives the results of fetchCategories; the interest callback may carry server data or the
     * bundled fallback list.
     */
    public static interface InterestListener {
        public void onInterestsLoaded(ArrayList<Interest> list);

        public void onCategoriesLoaded(List<Category> list);

        public void onInterestFailed();
    }
    
    /**
     * Receives the results of updateInterestOrder.
     */
    public static interface CategoryListener {
        public void onCategoriesLoaded(List<Category> list);

        public void onCategoriesFailed();
    }
    
    public InterestController(Context context) {
        this.context = context;
    }

    public void setCategoryListener(CategoryListener categoryListener) {
        this.categoryListener = categoryListener;
    }
    
    public void setInterestListener(InterestListener listener) {
        this.interestListener = listener;
    }

    /**
     * Reads the bundled asset Interest/interest.json and parses it into Interest objects; it is
     * used whenever the server path yields no interests.
     */
    private ArrayList<Interest> loadLocalInterests() {
        String interestJson = FileUtils.readAsset(context, "Interest/interest.json");
        Log.d(TAG, "interestJson=" + interestJson);
        ArrayList<Interest> list = JacksonUtils.shareJacksonUtils().parseJson2List(interestJson,
                Interest.class);
        return list;
    }
    
    public void fetchCategories() {
        InterestApi.fetchInterests(context, DeviceUtils.getUuid(context), categoryResponseListener);
    }

    /**
     * Dispatches on the runtime type of the parsed response. Both category result types go to
     * onCategoriesLoaded, and an interest result goes to onInterestsLoaded. An object of any other
     * type produces no callback at all.
     */
    OnRequestListener categoryResponseListener = new OnRequestListener() {
        @Override
        public void onResponse(String url, int result, Object obj, int requestType) {
            Log.d(TAG, "url=" + url);
            if (result == 1 && obj != null) {
                if (obj instanceof CategoryResult) {
                    CategoryResult categoryResult = (CategoryResult) obj;
                    notifyCategoriesLoaded(categoryResult.list);
                } else if (obj instanceof CategoryDefaultResult) {
                    CategoryDefaultResult defaultResult = (CategoryDefaultResult) obj;
                    notifyCategoriesLoaded(defaultResult.list);
                } else if (obj instanceof InterestResult){// interest
                    InterestResult interestResult = (InterestResult) obj;
                    // An interest result with a null or empty list is replaced by the bundled
                    // asset list, so the listener gets local interests instead of nothing.
                    if (interestResult.list == null || interestResult.list.isEmpty()){
                        notifyInterestsLoaded(loadLocalInterests());
                    } else {
                        notifyInterestsLoaded((ArrayList<Interest>) interestResult.list);
                    }
                }
            } else { 
                // Any response other than result code 1 with a non-null object also falls back to
                // the bundled interests and is reported through onInterestsLoaded, not
                // onInterestFailed.
                notifyInterestsLoaded(loadLocalInterests());
            }
        }
    };

    /**
     * Writes ids as a JSON array, for example [4, 9, 2] becomes "[4,9,2]". A null or empty list,
     * or a serialization that yields empty text, writes nothing, so the previously stored ids stay
     * in place.
     */
    public void saveInterestIds(List<Integer> ids) {
        if (ids != null && ids.size() > 0) {
            String json = JacksonUtils.shareJacksonUtils().parseObj2Json(ids);
            PreferenceStore ps = new PreferenceStore(context, PREF_INTEREST);
            if (!TextUtils.isEmpty(json)) {
                ps.putString2(KEY_INTEREST_IDS, json);
            }
        }
    }

    /**
     * Returns null when nothing has been stored, but an empty list when stored text exists and
     * fails to parse, so callers can tell the two cases apart.
     */
    public List<Integer> loadInterestIds() {
        PreferenceStore ps = new PreferenceStore(context, PREF_INTEREST);
        String idJson = ps.getString(KEY_INTEREST_IDS, "");
        List<Integer> list = null;
        if (!TextUtils.isEmpty(idJson)) {
            list = JacksonUtils.shareJacksonUtils().parseJson2List(idJson, Integer.class);
            if (list == null) {
                list = new ArrayList<Integer>();
            }
        }
        return list;
    }

    public void updateInterestOrder(List<Integer> iids) {
        InterestApi.sortInterests(context, DeviceUtils.getUuid(context), iids,
                interestResponseListener);
    }

    /**
     * The parsed response is cast straight to a list of Category and passed to the
     * CategoryListener; any other outcome calls onCategoriesFailed.
     */
    OnRequestListener interestResponseListener = new OnRequestListener() {
        @Override
        public void onResponse(String url, int result, Object obj, int requestType) {
            if (result == 1 && obj != null) {
                Log.d(TAG, "result=" + obj.toString());
                List<Category> categories = (List<Category>) obj;
                notifyCategoryReceived(categories);
            } else {
                notifyCategoryFailed();
            }
        }
    };

    private void notifyInterestsLoaded(ArrayList<Interest> list) {
        if (null != interestListener) {
            interestListener.onInterestsLoaded(list);
        }
    }

    private void notifyCategoriesLoaded(List<Category> list) {
        if (null != interestListener) {
            interestListener.onCategoriesLoaded(list);
        }
    }

    private void notifyInterestEmpty() {
        if (null != interestListener) {
            interestListener.onInterestFailed();
        }
    }

    private void notifyCategoryReceived(List<Category> list) {
        if (null != categoryListener) {
            categoryListener.onCategoriesLoaded(list);
        }
    }

    private void notifyCategoryFailed() {
        if (null != categoryListener) {
            categoryListener.onCategoriesFailed();
        }
    }

}
