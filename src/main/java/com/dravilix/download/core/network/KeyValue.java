/*
 * Holds one public string key paired with one int value.
 */
package com.dravilix.download.core.network;

public class KeyValue {
    public String key;
    public int value;
}
