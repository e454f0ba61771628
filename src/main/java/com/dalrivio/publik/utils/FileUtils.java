/*
 * Reads an entire file into a byte array, adding this helper to the base FileUtils class it
 * extends.
 */
package com.dalrivio.publik.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtils extends com.alvaza.base.lib.utils.FileUtils{
    /**
     * Throws FileNotFoundException when the path doesn't exist. The output buffer is pre-sized to
     * the file length and filled in 1024-byte chunks until read returns -1.
     */
    public static byte[] readFileBytes(String filePath) throws IOException {
        File file = new File(filePath);
        if(!file.exists()){
            throw new FileNotFoundException(filePath);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len = 0;
            while (-1 != (len = in.read(buffer, 0, buf_size))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } finally {
            // An error while closing the input is printed rather than thrown, so the bytes already
            // read are still returned.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            bos.close();
        }
    }
}
