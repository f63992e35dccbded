/*
 * Saves a BaseResult with DataFileStorage through an AesStorageEncryptor and loads it back. The
 * file must not contain the plain payload, non-ASCII text must survive the trip, and loading with
 * another key must give null. The second test round-trips text directly through EncryptUtils.
 */
package com.dravilix.base.utils.storage;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.json.BaseResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Cached objects are stored AES-encrypted with the caller's key and come back only with that key.
 */
@RunWith(RobolectricTestRunner.class)
public class DataFileStorageTest {

    private static final String KEY = "0123456789abcdef";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encryptedRoundTrip() {
        // The cache subfolder does not exist in the fresh temporary folder, so save must create it
        // for the assertion below to hold.
        String path = new File(folder.getRoot(), "cache/result.dat").getPath();
        BaseResult saved = new BaseResult();
        saved.ok = true;
        saved.reason = "原因";
        saved.data = "payload";

        assertTrue(DataFileStorage.save(path, saved, new AesStorageEncryptor(KEY)));
        // Read as plain text, the stored file must not reveal the payload.
        assertFalse(FileUtils.readText(path).contains("payload"));

        BaseResult loaded = DataFileStorage.load(path, BaseResult.class, new AesStorageEncryptor(KEY));
        assertTrue(loaded.ok);
        assertEquals("原因", loaded.reason);
        assertEquals("payload", loaded.data);

        // A wrong key gives null rather than an exception or a garbled object.
        assertNull(DataFileStorage.load(path, BaseResult.class, new AesStorageEncryptor("fedcba9876543210")));
    }

    @Test
    public void cipherIsKeyedAndReversible() {
        String text = "{\"uid\":\"12 34\"}";
        String a = EncryptUtils.encrypt(text, KEY);
        // Different keys must give different ciphertexts for the same text.
        assertNotEquals(a, EncryptUtils.encrypt(text, "fedcba9876543210"));
        assertEquals(text, EncryptUtils.decrypt(a, KEY));
        // The bytes from encryptBytes, turned into a String, must be accepted by decrypt and give
        // the original text.
        assertEquals(text, EncryptUtils.decrypt(new String(EncryptUtils.encryptBytes(text, KEY)), KEY));
    }
}
