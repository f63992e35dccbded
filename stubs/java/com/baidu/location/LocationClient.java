// Stand-in for the Baidu location SDK (com.baidu.location, not served). No positioning runs here: a
// request answers the registered listeners, on the main thread, with the location of the run's setting
// "baidu.location" (system property, else environment variable BAIDU_LOCATION), written as
//   latitude,longitude[,country,province,city,district,street,streetNumber,cityCode]
// and reported as a network fix (161) with an address string. Without the setting the listeners get a
// result of type 62 (no fix).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final int REQUEST_ACCEPTED = 0;
    private static final int TYPE_NO_FIX = 62;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void setLocOption(LocationClientOption option) {
        // Only isNeedAddress is ever read from the option here; the mode, scanSpan and coorType
        // are ignored, so no periodic fixes arrive, unlike the Baidu SDK, which repeats fixes when
        // scanSpan is 1000 ms or more.
        this.option = option;
    }

    // No positioning service runs here to be started or stopped: each requestLocation answers once.
    public void start() {
    }

    public void stop() {
    }

    public int requestLocation() {
        final BDLocation location = readLocation(option);
        final List<BDLocationListener> targets;
        synchronized (this) {
            targets = new ArrayList<BDLocationListener>(listeners);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        // This always returns 0, even when start() was never called, whereas the Baidu client
        // gives a nonzero code when its service is not started.
        return REQUEST_ACCEPTED;
    }

    static BDLocation readLocation(LocationClientOption option) {
        BDLocation location = new BDLocation();
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String setting = System.getProperty("baidu.location", System.getenv("BAIDU_LOCATION"));
        String[] parts = setting == null ? new String[0] : setting.split(",", -1);
        try {
            location.latitude = Double.parseDouble(parts[0].trim());
            location.longitude = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            location.locType = TYPE_NO_FIX;
            return location;
        }
        location.locType = BDLocation.TypeNetWorkLocation;
        // Every fix here gets a fixed 40 m radius, whatever the setting says; the Baidu SDK
        // reports the accuracy radius of the actual fix.
        location.radius = 40f;
        location.country = part(parts, 2);
        location.province = part(parts, 3);
        location.city = part(parts, 4);
        location.district = part(parts, 5);
        location.street = part(parts, 6);
        location.streetNumber = part(parts, 7);
        location.cityCode = part(parts, 8);
        if (option == null || option.isNeedAddress) {
            StringBuilder addr = new StringBuilder();
            for (String p : new String[]{location.country, location.province, location.city,
                    location.district, location.street, location.streetNumber}) {
                if (p != null) {
                    addr.append(p);
                }
            }
            location.addrStr = addr.toString();
        }
        return location;
    }

    private static String part(String[] parts, int index) {
        return index < parts.length && parts[index].trim().length() > 0 ? parts[index].trim() : null;
    }
}
