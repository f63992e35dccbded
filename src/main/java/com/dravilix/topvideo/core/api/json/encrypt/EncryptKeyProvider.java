/*
 * Holds one key string, set once in the constructor and returned unchanged by every getKey call.
 */
package com.dravilix.topvideo.core.api.json.encrypt;

/**
 * Hands the key that decrypts the data of an answer to {@link EncryptJsonParser}.
 */
public class EncryptKeyProvider {

    private final String key;

    public EncryptKeyProvider(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
