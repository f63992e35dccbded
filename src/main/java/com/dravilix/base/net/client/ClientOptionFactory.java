/*
 * Supplies OkHttp's built-in Dns.SYSTEM, which resolves hosts through the platform's InetAddress
 * lookup.
 */
package com.dravilix.base.net.client;

import okhttp3.Dns;

/**
 * The host lookup of the image client: the system's resolver.
 */
public class ClientOptionFactory {

    public static Dns create() {
        return Dns.SYSTEM;
    }
}
