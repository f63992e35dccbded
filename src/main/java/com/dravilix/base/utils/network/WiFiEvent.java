/*
 * Carries one network state change as a value: an event kind, a boolean flag, an optional list of
 * scan results and an extras bundle that holds the SSID when the three-argument constructor is
 * used.
 */
package com.dravilix.base.utils.network;

import android.net.wifi.ScanResult;
import android.os.Bundle;

import java.util.List;

public class WiFiEvent {
    public static final String SSID_KEY = "ssid";
    
    public enum Event {
        EV_WIFI_ENABLE,
        EV_WIFI_DISABLE,
        EV_WIFI_CONNECTED,
        EV_WIFI_CONNECTING,
        EV_WIFI_DISCONNECTED,
        EV_AP_CREATED,
        EV_AP_CLOSED,
        EV_AP_CREATEING,
        EV_AP_CLOSING,
        EV_AP_SCANED,
        EV_AP_FAILED,
        EV_MOBILE_DATA_CONNECTED
    }
    
    public Event event;
    public boolean flag;
    public List<ScanResult> scanResults;
    public Bundle extras;
    
    public WiFiEvent(Event ev, String ssid, boolean flag) {
        this(ev, flag);
        this.extras = new Bundle();
        this.extras.putString(SSID_KEY, ssid);
    }
    
    public WiFiEvent(Event ev, boolean flag) {
        event = ev;
        this.flag = flag;
    }
    
    /**
     * Returns null for events built with the two-argument constructor, since extras stays null
     * there.
     */
    public String getSsid() {
        return extras == null ? null : extras.getString(SSID_KEY);
    }
}
