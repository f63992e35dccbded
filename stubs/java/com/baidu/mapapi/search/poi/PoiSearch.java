// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served). No map service is reached:
// a nearby search looks in the places of the run's setting "baidu.poi" (system property, else environment
// variable BAIDU_POI), written as entries "name|address|city|latitude|longitude" separated by ';'. It keeps
// those that match the keyword and lie within the radius, nearest first, and answers the listener on the
// main thread with the requested page.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private static final double EARTH_RADIUS_M = 6371000d;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option == null || option.location == null || listener == null) {
            return false;
        }
        final PoiResult result = search(option);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static PoiResult search(PoiNearbySearchOption option) {
        final LatLng center = option.location;
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        String setting = System.getProperty("baidu.poi", System.getenv("BAIDU_POI"));
        if (setting != null) {
            for (String entry : setting.split(";")) {
                String[] f = entry.split("\\|", -1);
                if (f.length < 5) {
                    continue;
                }
                PoiInfo poi = new PoiInfo();
                poi.name = f[0].trim();
                poi.address = f[1].trim();
                poi.city = f[2].trim();
                try {
                    poi.location = new LatLng(Double.parseDouble(f[3].trim()), Double.parseDouble(f[4].trim()));
                } catch (NumberFormatException e) {
                    continue;
                }
                // The uid here is only the count of places kept so far, not an id issued by the
                // map service.
                poi.uid = String.valueOf(found.size());
                boolean matches = option.keyword == null || poi.name.contains(option.keyword)
                        || poi.address.contains(option.keyword);
                if (matches && (option.radius <= 0 || distance(center, poi.location) <= option.radius)) {
                    found.add(poi);
                }
            }
        }
        // Results are sorted nearest first whatever sortType is set to, because the option's
        // sortType is never read here.
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distance(center, a.location), distance(center, b.location));
            }
        });
        int capacity = option.pageCapacity > 0 ? option.pageCapacity : 10;
        int totalPages = (found.size() + capacity - 1) / capacity;
        int from = Math.min(found.size(), option.pageNum * capacity);
        int to = Math.min(found.size(), from + capacity);
        List<PoiInfo> page = new ArrayList<PoiInfo>(found.subList(from, to));
        return new PoiResult(page, capacity, option.pageNum, totalPages, found.size());
    }

    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }
}
