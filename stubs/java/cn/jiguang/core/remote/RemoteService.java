// Stand-in for JCore's cn.jiguang.core.remote.RemoteService (JPush core SDK, not served): the store of the
// push service process, used by cn.jiguang.api.PrefsProxy when that process is bound. Kept in memory.
package cn.jiguang.core.remote;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class RemoteService {
    private static final Map<String, Object> values = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value) throws RemoteException {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(String key, T defValue) throws RemoteException {
        Object value = values.get(key);
        return value == null ? defValue : (T) value;
    }
}
