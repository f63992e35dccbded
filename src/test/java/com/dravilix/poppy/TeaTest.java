/*
 * Checks Tea's encryptWithKey and decryptWithKey as a pair under one four-int key, with the last
 * argument 16 passed the same on both sides. A round trip restores the bytes, and a one-bit change
 * to the key does not.
 */
package com.dravilix.poppy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeaTest {

    private static final int[] KEY = {0x01234567, 0x89abcdef, 0xfedcba98, 0x76543210};

    @Test
    public void encryptThenDecryptGivesBackTheBodyIncludingAnUnalignedTail() {
        byte[] body = "a packet body of 29 bytes....".getBytes();
        byte[] sealed = Tea.encryptWithKey(body, 0, body.length, KEY, 16);
        assertEquals(body.length, sealed.length);
        // 29 bytes hold three whole 8-byte blocks. Only those 24 bytes are compared here, while
        // the round trip below covers all 29.
        assertFalse(Arrays.equals(Arrays.copyOf(body, 24), Arrays.copyOf(sealed, 24)));
        assertArrayEquals(body, Tea.decryptWithKey(sealed, 0, sealed.length, KEY, 16));
    }

    @Test
    public void aWrongKeyDoesNotOpenTheBody() {
        byte[] body = "sixteen bytes!!!".getBytes();
        byte[] sealed = Tea.encryptWithKey(body, 0, body.length, KEY, 16);
        int[] other = KEY.clone();
        other[3] ^= 1;
        assertFalse(Arrays.equals(body, Tea.decryptWithKey(sealed, 0, sealed.length, other, 16)));
    }
}
