/*
 * Base for string encryptors that hold one key from construction; the public one-argument encrypt
 * and decrypt pass that key to the subclass's two-argument versions.
 */
package com.dravilix.base.utils.storage;

public abstract class AbsStorageEncryptor {
    private static final String TAG =  "AbsStorageEncryptor";

    private String key;
    
    public AbsStorageEncryptor(String key) {
        this.key = key;
    }
    
    public String encrypt(String data) {
        return encrypt(data, this.key);
    }
    
    public String decrypt(String data) {
        return decrypt(data, this.key);
    }
    
    protected abstract String encrypt(String data, String key);
    protected abstract String decrypt(String data, String key);
}
