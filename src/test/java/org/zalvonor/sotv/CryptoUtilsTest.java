/*
 * Checks CryptoUtils' AES round trip under a fixed 16-character key. encrypt must give lower-case
 * hex of zero-padded blocks, and decrypt must accept either case of hex. Bad hex, a short key or
 * null input must give an empty string instead of an exception.
 */
package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.CryptoUtils;

/** The AES bodies of the 三退 submit and query (and the media list): lower-case hex of zero-padded blocks. */
public class CryptoUtilsTest {
    private static final String KEY = "0123456789abcdef";

    @Test
    public void encryptsZeroPaddedBlocksAsLowerCaseHexAndDecryptsThemBack() {
        // AES-128-ECB of {"code":"123"} and two zero bytes, as openssl computes it
        assertEquals("e0ef0e708f4f20dd2a973cb3a4988e57", CryptoUtils.encrypt(KEY, "{\"code\":\"123\"}"));
        String text = "{\"result\":\"0\",\"message\":\"三退\"}";
        String hex = CryptoUtils.encrypt(KEY, text);
        // The text is 33 UTF-8 bytes because 三 and 退 take three bytes each. Zero padding to the
        // next 16-byte boundary makes 48 bytes: three blocks of 32 hex digits.
        assertTrue(hex, hex.matches("([0-9a-f]{32}){3}"));
        assertEquals(text, CryptoUtils.decrypt(KEY, hex));
        assertEquals(text, CryptoUtils.decrypt(KEY, hex.toUpperCase()));
    }

    @Test
    public void badInputGivesAnEmptyText() {
        String hex = CryptoUtils.encrypt(KEY, "三退");
        // The cases are null, empty, non-hex words, an odd hex length, a length that is no whole
        // block, and a 'g' put in place of every copy of the first digit.
        for (String bad : new String[]{null, "", "not found", hex.substring(1), hex.substring(2), hex.replace(hex.charAt(0), 'g')}) {
            assertEquals(bad, "", CryptoUtils.decrypt(KEY, bad));
        }
        // A key that is too short for AES fails both ways with an empty string.
        assertEquals("", CryptoUtils.decrypt("short", hex));
        assertEquals("", CryptoUtils.encrypt("short", "三退"));
    }
}
