/*
 * Stores and reads int, long, String and boolean settings by key, sending each call either to
 * RemoteService or to LocalStore. Each method asks the ServiceManager singleton on every call
 * whether the remote side is available for the given context, so the route can change from one
 * call to the next and nothing is cached here. All eight methods share one shape: a
 * RemoteException is logged and ends the call, while a NullPointerException is logged and the same
 * operation is repeated on LocalStore.
 */
package cn.jiguang.api;

import android.content.Context;
import android.os.RemoteException;

import cn.jiguang.core.local.LocalStore;
import cn.jiguang.core.remote.RemoteService;
import cn.jiguang.core.service.ServiceManager;
import cn.jpush.android.storage.Logger;

public class PrefsProxy {
    /**
     * Index 2 is passed first on every log call, index 1 goes with a RemoteException and index 0
     * with a NullPointerException.
     */
    private static final String[] logMessages = new String[]{
            "".intern(),
            "".intern(),
            "".intern(),
    };

    /**
     * After a RemoteException the value is written to neither store, because only a
     * NullPointerException leads to the local retry. Any NullPointerException inside the try
     * triggers that retry, even one thrown by LocalStore in the else branch, and a second one
     * thrown by the retry reaches the caller.
     */
    public static void put(Context context, String key, int value) {
        try {
            if (ServiceManager.getInstance().isRemoteAvailable(context)) {
                RemoteService.put(key, value);
            } else {
                LocalStore.put(context, key, value);
            }
        } catch (RemoteException e) {
            Logger.warn(logMessages[2], logMessages[1]);
        } catch (NullPointerException e2) {
            Logger.debug(logMessages[2], logMessages[0]);
            LocalStore.put(context, key, value);
        }
    }

    /**
     * Same routing and failure handling as the int put, for long values.
     */
    public static void put(Context context, String key, long value) {
        try {
            if (ServiceManager.getInstance().isRemoteAvailable(context)) {
                RemoteService.put(key, value);
            } else {
                LocalStore.put(context, key, value);
            }
        } catch (RemoteException e) {
            Logger.warn(logMessages[2], logMessages[1]);
        } catch (NullPointerException e2) {
            Logger.debug(logMessages[2], logMessages[0]);
            LocalStore.put(context, key, value);
        }
    }

    /**
     * Same routing and failure handling as the int put, with the String handed to the chosen store
     * as given.
     */
    public static void put(Context context, String key, String value) {
        try {
            if (ServiceManager.getInstance().isRemoteAvailable(context)) {
                RemoteService.put(key, value);
            } else {
                LocalStore.put(context, key, value);
            }
        } catch (RemoteException e) {
            Logger.warn(logMessages[2], logMessages[1]);
        } catch (NullPointerException e2) {
            Logger.debug(logMessages[2], logMessages[0]);
            LocalStore.put(context, key, value);
        }
    }

    /**
     * Same routing and failure handling as the int put, for boolean values.
     */
    public static void put(Context context, String key, boolean value) {
        try {
            if (ServiceManager.getInstance().isRemoteAvailable(context)) {
                RemoteService.put(key, value);
            } else {
                LocalStore.put(context, key, value);
            }
        } catch (RemoteException e) {
            Logger.warn(logMessages[2], logMessages[1]);
        } catch (NullPointerException e2) {
            Logger.debug(logMessages[2], logMessages[0]);
            LocalStore.put(context, key, value);
        }
    }

    /**
     * Returns what the chosen store answers for key, with value as the default. After a
     * RemoteException the default is returned without consulting LocalStore, so a remote failure
     * reads the same as an unset key.
     */
    public static int get(Context context, String key, int value) {
        int result;
        try {
            if (ServiceManager.getInstance().isRemoteAvailable(context)) {
                result = RemoteService.get(key, value);
            } else {
                result = LocalStore.get(context, key, value);
            }
        } catch (RemoteException e) {
            Logger.warn(logMessages[2], logMessages[1]);
            // For example, get(ctx, "k", 5) during a RemoteException returns 5 even when
            // LocalStore holds another int for "k".
            result = value;
        } catch (NullPointerException e2) {
            Logger.debug(logMessages[2], logMessages[0]);
            // This retry also runs when the first NullPointerException came from LocalStore itself
            // in the else branch.
            result = LocalStore.get(context, key, value);
        }
        return result;
    }

    /**
     * Same as the int get, for long values and defaults.
     */
    public static long get(Context context, String key, long value) {
        long result;
        try {
            if (ServiceManager.getInstance().isRemoteAvailable(context)) {
                result = RemoteService.get(key, value);
            } else {
                result = LocalStore.get(context, key, value);
            }
        } catch (RemoteException e) {
            Logger.warn(logMessages[2], logMessages[1]);
            result = value;
        } catch (NullPointerException e2) {
            Logger.debug(logMessages[2], logMessages[0]);
            result = LocalStore.get(context, key, value);
        }
        return result;
    }

    /**
     * Same as the int get, for String values; a null default is passed through unchanged to either
     * store.
     */
    public static String get(Context context, String key, String value) {
        String result;
        try {
            if (ServiceManager.getInstance().isRemoteAvailable(context)) {
                result = RemoteService.get(key, value);
            } else {
                result = LocalStore.get(context, key, value);
            }
        } catch (RemoteException e) {
            Logger.warn(logMessages[2], logMessages[1]);
            result = value;
        } catch (NullPointerException e2) {
            Logger.debug(logMessages[2], logMessages[0]);
            result = LocalStore.get(context, key, value);
        }
        return result;
    }

    /**
     * Same as the int get, for boolean values and defaults.
     */
    public static boolean get(Context context, String key, boolean value) {
        boolean result;
        try {
            if (ServiceManager.getInstance().isRemoteAvailable(context)) {
                result = RemoteService.get(key, value);
            } else {
                result = LocalStore.get(context, key, value);
            }
        } catch (RemoteException e) {
            Logger.warn(logMessages[2], logMessages[1]);
            result = value;
        } catch (NullPointerException e2) {
            Logger.debug(logMessages[2], logMessages[0]);
            result = LocalStore.get(context, key, value);
        }
        return result;
    }
}
