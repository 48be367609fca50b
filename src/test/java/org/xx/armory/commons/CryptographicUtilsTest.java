/*
 * Round-trips strings and streams through CryptographicUtils with a fixed DES key and checks the
 * hash and disturb helpers against fixed outputs.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptographicUtilsTest {
    /**
     * A fixed key makes the encrypted output repeatable between runs.
     */
    private static final SecretKey KEY = new SecretKeySpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, "DES");

    @Test
    public void encryptsAndHashes() {
        // Mixed Chinese and ASCII text must come back unchanged after Base64 encryption and
        // decryption.
        final String secret = CryptographicUtils.encryptWithBase64("密码 secret", KEY);
        assertNotEquals("密码 secret", secret);
        assertEquals("密码 secret", CryptographicUtils.decryptWithBase64(secret, KEY));
        // Empty input maps to empty output rather than to an encrypted block.
        assertEquals("", CryptographicUtils.encryptWithBase64("", KEY));

        // 300 bytes is not a multiple of DES's 8-byte block (37 blocks plus 4 bytes), so the round
        // trip also covers padding.
        final byte[] data = new byte[300];
        final ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        CryptographicUtils.encrypt(new ByteArrayInputStream(data), encrypted, KEY);
        final ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        CryptographicUtils.decrypt(new ByteArrayInputStream(encrypted.toByteArray()), decrypted, KEY);
        assertArrayEquals(data, decrypted.toByteArray());

        // The digest is 20 bytes, shown as 40 hex digits.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Converter.formatHexString(CryptographicUtils.hash("abc")));
        // An int is hashed as its four bytes, low byte first: 1 becomes {1, 0, 0, 0}.
        assertArrayEquals(CryptographicUtils.hash(new byte[]{1, 0, 0, 0}), CryptographicUtils.hash(1));
        assertEquals("aSALTbcdef", CryptographicUtils.disturb("abcdef", "SALT"));
        // Blank input gives the salt twice.
        assertEquals("saltsalt", CryptographicUtils.disturb(" ", "salt"));
    }
}
