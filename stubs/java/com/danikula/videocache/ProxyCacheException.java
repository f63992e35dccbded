// Stand-in for AndroidVideoCache's com.danikula.videocache.ProxyCacheException (not served): the base
// exception of the project's ProxyHttpCodeException.
package com.danikula.videocache;

public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }
}
