/*
 * Reads a whole file into a byte array in 1 KB chunks and throws FileNotFoundException when the
 * path does not exist.
 */
package com.dalrivio.lite.ae;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtil {

    public static byte[] readFileBytes(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        }

        // Presized to the file length, cast to int, so a typical file needs no buffer growth.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            short bufSize = 1024;
            byte[] buffer = new byte[bufSize];
            int len1;
            // read returns -1 only at end of file; each chunk copies just the len1 bytes actually
            // read.
            while (-1 != (len1 = in.read(buffer, 0, bufSize))) {
                bos.write(buffer, 0, len1);
            }
            return bos.toByteArray();
        } finally {
            // The input stream is closed even if reading throws, and a failure to close is logged
            // rather than thrown.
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
