/*
 * Holds the base parameters of stat records and passes them to the ProxyStatProcess given to the
 * constructor. Records carry channel, key, version and device id only after setBaseParams has run,
 * because only that method forwards them.
 */
package com.dravilix.stat;

import com.dravilix.stat.process.ProxyStatProcess;

/**
 * The base parameters that every stat record carries; they are handed on to the record storage,
 * which puts them into each record and the intents for StatService.
 */
public class StatConfig {
    private ProxyStatProcess recordStorage;
    private String appKey;
    private String channel;
    private String deviceId;
    private String version;
    private String account;
    private boolean testEnvironment = false;

    /**
     * Package-private, so only code in com.dravilix.stat creates it; the storage passed here
     * receives every later setBaseParams call.
     */
    StatConfig(ProxyStatProcess recordStorage) {
        this.recordStorage = recordStorage;
    }

    /**
     * @param appKey key used for the signature of the records (they are not encrypted with it)
     */
    public void setBaseParams(String appKey, String channel, String deviceId, String version, String account) {
        this.appKey = appKey;
        this.channel = channel;
        this.deviceId = deviceId;
        this.version = version;
        this.account = account;
        // Forwards four of the five values in the storage's own argument order: channel, appKey,
        // version, deviceId.
        recordStorage.setCommonParams(null, channel, appKey, version, deviceId);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setTestEnvironment(boolean testEnvironment) {
        this.testEnvironment = testEnvironment;
    }
}
