/*
 * Wraps a connectivity broadcast receiver on the application context so a single listener hears
 * only real changes of NetworkType. start and stop are synchronized and guarded by started, so
 * repeated calls neither register twice nor unregister a receiver that isn't registered.
 */
package com.dravilix.base.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dravilix.base.utils.Log;

/**
 * Watches connectivity broadcasts and tells the listener the new {@link NetworkType} each time it
 * differs from the last one reported (the first broadcast after start always reports).
 */
public class NetworkMonitor {
    private static final String TAG = "NetworkMonitor";

    public interface NetworkChangeListener {
        void onNetworkChanged(NetworkType type);
    }

    private final Context context;
    private NetworkChangeListener listener;
    /**
     * Last type handed to the listener; reset to null by start and compared by identity, which
     * works because enum constants are singletons.
     */
    private NetworkType lastType;
    private boolean started;

    /**
     * Queries the current type itself rather than reading the intent extras, then reports only
     * when that type differs from lastType.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkType type = NetworkUtils.getNetworkType(context);
            Log.d(TAG, "onReceive type: " + type + " last: " + lastType);
            if (type != lastType) {
                lastType = type;
                // Read once into a local so a release between the null check and the call can't
                // lead to a null dereference.
                NetworkChangeListener l = listener;
                if (l != null) {
                    l.onNetworkChanged(type);
                }
            }
        }
    };

    /**
     * Starts watching at once.
     */
    public NetworkMonitor(Context context) {
        this(context, true);
    }

    public NetworkMonitor(Context context, boolean autoStart) {
        // Holding the application context keeps a passed activity from being retained; the given
        // context is the fallback when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (autoStart) {
            start();
        }
    }

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            lastType = null;
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Unregisters and drops the listener so nothing more is delivered; start can still be called
     * again afterwards.
     */
    public void release() {
        stop();
        listener = null;
    }
}
