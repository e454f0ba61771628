/*
 * Reads the 8-byte PNG signature, then walks the chunk headers one by one, skipping each chunk's
 * data and CRC. It stops at acTL (animated), at IDAT or IEND (still), or when the stream ends. A
 * read error or a truncated file counts as not animated.
 */
package com.alvaza.apng.animation.apng.decode;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/** Tells animated PNGs (APNG) from still ones. */
public final class APNGParser {

    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private APNGParser() {
    }

    /** True when path is a PNG whose chunks hold an animation control chunk (acTL) before the image data. */
    public static boolean isAPNG(String path) {
        if (path == null) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] sig = new byte[8];
            in.readFully(sig);
            if (!Arrays.equals(sig, PNG_SIGNATURE)) {
                return false;
            }
            byte[] type = new byte[4];
            while (true) {
                // The length field is an unsigned 32-bit big-endian value; masking into a long
                // keeps a length such as 0x80000000 positive instead of negative.
                long length = in.readInt() & 0xFFFFFFFFL;
                in.readFully(type);
                String name = new String(type, "US-ASCII");
                if ("acTL".equals(name)) {
                    return true;
                }
                if ("IDAT".equals(name) || "IEND".equals(name)) {
                    return false;
                }
                long skip = length + 4; // chunk data and CRC
                while (skip > 0) {
                    // skip may move fewer bytes than asked, so it repeats; a result of 0 or less
                    // means no progress, which ends the scan as a still image instead of looping
                    // forever.
                    long n = in.skip(skip);
                    if (n <= 0) {
                        return false;
                    }
                    skip -= n;
                }
            }
        } catch (IOException e) {
            return false;
        }
    }
}
