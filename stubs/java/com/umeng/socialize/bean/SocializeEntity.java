// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): the entity that travels with a
// post and comes back in the post listener; the app stamps it with its own extras.
package com.umeng.socialize.bean;

import java.util.HashMap;
import java.util.Map;

public class SocializeEntity {
    private final Map<String, String> extras = new HashMap<String, String>();

    public synchronized void addExtra(String key, String value) {
        extras.put(key, value);
    }

    public synchronized String getExtra(String key) {
        return extras.get(key);
    }
}
