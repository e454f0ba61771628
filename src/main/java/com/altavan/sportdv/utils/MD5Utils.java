/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks, so the whole file is
 * never held in memory.
 */
package com.altavan.sportdv.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * The file's MD5 as 32 lower-case hex digits, or null when it cannot be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so byte 0x0a becomes "0a" and the 16-byte digest
                // always yields 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
