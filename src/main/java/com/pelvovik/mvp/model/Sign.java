/*
 * Helpers for request signing: HMAC-SHA256 of a UTF-8 string, SHA-256 of raw bytes, and hex
 * encoding of digests. The two hashing methods return null instead of throwing when the algorithm
 * or key is rejected.
 */
package com.pelvovik.mvp.model;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Sign {
    public static final Charset utf8Charset = Charset.forName("UTF-8");

    public static char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static char[] bytesToHex(final byte[] data) {
        final int len = data.length;
        // Output is twice the input length, high nibble first, so byte 0xAB becomes 'a', 'b'.
        final char[] out = new char[len << 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; i < len; i++) {
            // Masking before the unsigned shift removes sign extension: byte 0xAB is promoted to
            // 0xFFFFFFAB, masked to 0xA0 and shifted to index 10.
            out[j++] = hexDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = hexDigits[0x0F & data[i]];
        }

        return out;
    }

    public static byte[] hmacSha256(byte[] secret, String value) {
        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA256");
        } catch (NoSuchAlgorithmException e) {
            // unlikely to happen
            e.printStackTrace();
            return null;
        }

        SecretKeySpec secretKey = new SecretKeySpec(secret, mac.getAlgorithm());
        try {
            mac.init(secretKey);
        } catch (InvalidKeyException e) {
            // unlikely to happen
            e.printStackTrace();
            return null;
        }

        // 针对 utf-8 字符集进行取值
        return mac.doFinal(value.getBytes(utf8Charset));
    }

    public static String sha256Hex(byte[] data) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // unlikely to happen
            e.printStackTrace();
            return null;
        }

        // A SHA-256 digest is 32 bytes, so the result is 64 hex characters.
        byte [] buf = digest.digest(data);
        return new String(bytesToHex(buf)).toLowerCase();
    }
}
