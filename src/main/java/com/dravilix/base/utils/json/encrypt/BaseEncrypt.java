/*
 * Base for encrypted messages: a subclass supplies the ciphertext, and decrypt passes it with the
 * caller's key to EncryptUtils.
 */
package com.dravilix.base.utils.json.encrypt;

import com.dravilix.base.utils.EncryptUtils;

/**
 * A message whose payload travels encrypted; subclasses say where the ciphertext is.
 */
public abstract class BaseEncrypt {

    public abstract String getCiphertext();

    /**
     * The payload decrypted with the key (null when it can't be).
     */
    public String decrypt(String key) {
        return EncryptUtils.decrypt(getCiphertext(), key);
    }
}
