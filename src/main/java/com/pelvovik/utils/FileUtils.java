/*
 * Adds two helpers to the base library's FileUtils: reading a whole file into memory and copying a
 * file to a content Uri. Both stream in fixed-size chunks and close their streams in finally
 * blocks. readFileBytes reports failure by throwing; copyFileToUri reports it by returning false.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件操作工具类
 */
public class FileUtils extends com.alvaza.base.lib.utils.FileUtils{

    /**
     * 读取文件内容到byte[]
     */
    public static byte[] readFileBytes(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        }
        ByteArrayOutputStream bos = null;
        BufferedInputStream in = null;
        // Presized to the file length so the buffer normally does not have to grow.
        bos = new ByteArrayOutputStream((int) file.length());
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            int bufSize = 1024;
            byte[] buffer = new byte[bufSize];
            int len = 0;
            // read returns -1 at end of file; each chunk of up to 1024 bytes is appended as it
            // arrives.
            while (-1 != (len = in.read(buffer, 0, bufSize))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failure closing the input is printed and swallowed, so it does not replace the
            // returned bytes.
            bos.close();
        }
    }

    /**
     *  copy path 到uri
     */
    public static boolean copyFileToUri( Context context,String path, Uri uri) {
        if (path == null || uri == null) {
            return false;
        }
        BufferedInputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            // A null stream from the resolver is treated as failure.
            out = context.getContentResolver().openOutputStream(uri);
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            return false;
        } finally {
            // The output is closed before the input; close errors are ignored and leave the result
            // unchanged.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
        return true;
    }
}
