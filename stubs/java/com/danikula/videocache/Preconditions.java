// Stand-in for AndroidVideoCache's com.danikula.videocache.Preconditions (not served).
package com.danikula.videocache;

public final class Preconditions {

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }
}
