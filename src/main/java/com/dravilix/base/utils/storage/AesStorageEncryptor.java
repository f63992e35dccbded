/*
 * Storage encryptor whose keyed encrypt and decrypt hand the work straight to EncryptUtils, so
 * callers use the inherited one-argument methods with the key given at construction.
 */
package com.dravilix.base.utils.storage;

import com.dravilix.base.utils.EncryptUtils;

public class AesStorageEncryptor extends AbsStorageEncryptor {
    private static final String TAG =  "AesStorageEncryptor";

    public AesStorageEncryptor(String key) {
        super(key);
    }

    @Override
    protected String encrypt(String data, String key) {
        return EncryptUtils.encrypt(data, key);
    }

    @Override
    protected String decrypt(String data, String key) {
        return EncryptUtils.decrypt(data, key);
    }
}
