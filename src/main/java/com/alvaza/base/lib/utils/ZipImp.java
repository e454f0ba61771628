package com.alvaza.base.lib.utils;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip work behind FileUtils. unzip returns the folder that holds the content: the one top-level
 * folder of the archive when all entries sit in it, else the target directory.
 */
class ZipImp {

    static String unzip(String filePath, String directory) throws IOException {
        return unzip(filePath, directory, 0, Integer.MAX_VALUE);
    }

    static String unzip(File file, File directory) throws IOException {
        return unzip(file.getAbsolutePath(), directory.getAbsolutePath(), 0, Integer.MAX_VALUE);
    }

    static String unzip(Context context, String filePath, String directory) throws IOException {
        return unzip(context, filePath, directory, 0, Integer.MAX_VALUE);
    }

    static String unzip(String filePath, String directory, int start, int end) throws IOException {
        try (InputStream in = new FileInputStream(filePath)) {
            return unzip(in, new File(directory), start, end);
        }
    }

    static String unzip(Context context, String filePath, String directory, int start, int end) throws IOException {
        if (context != null && CoreUriUtils.isUri(filePath)) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(filePath));
            if (in == null) {
                throw new IOException("cannot open " + filePath);
            }
            try {
                return unzip(in, new File(directory), start, end);
            } finally {
                in.close();
            }
        }
        return unzip(filePath, directory, start, end);
    }

    /** Makes the folder (isDirectory) or the file's parent folder; returns file. */
    static File buildFile(File file, boolean isDirectory) {
        if (isDirectory) {
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        return file;
    }

    /** Zips the content of folder workPath into filePath, leaving out the names in excluded. */
    static void zip(String workPath, String filePath, String... excluded) throws IOException {
        File root = new File(workPath);
        Set<String> skip = new HashSet<>(excluded == null ? Arrays.<String>asList() : Arrays.asList(excluded));
        buildFile(new File(filePath), false);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(filePath))) {
            addToZip(zos, root, "", skip);
        }
    }

    private static void addToZip(ZipOutputStream zos, File file, String prefix, Set<String> skip) throws IOException {
        File[] children = file.isDirectory() ? file.listFiles() : new File[]{file};
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (skip.contains(child.getName())) {
                continue;
            }
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
                addToZip(zos, child, name + "/", skip);
            } else {
                zos.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(child)) {
                    copy(in, zos);
                }
                zos.closeEntry();
            }
        }
    }

    /** Extracts entries start..end-1 (in archive order) into dir. */
    private static String unzip(InputStream source, File dir, int start, int end) throws IOException {
        buildFile(dir, true);
        String canonicalDir = dir.getCanonicalPath();
        String top = null;
        boolean singleTop = true;
        int index = 0;
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(source))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();
                if (name.startsWith("__MACOSX") || index < start || index >= end) {
                    index++;
                    continue;
                }
                index++;
                File out = new File(dir, name);
                if (!out.getCanonicalPath().startsWith(canonicalDir + File.separator)) {
                    throw new IOException("zip entry outside the target: " + name);
                }
                int slash = name.indexOf('/');
                String first = slash < 0 ? null : name.substring(0, slash);
                if (first == null) {
                    singleTop = false;
                } else if (top == null) {
                    top = first;
                } else if (!top.equals(first)) {
                    singleTop = false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    buildFile(out, false);
                    try (OutputStream os = new FileOutputStream(out)) {
                        copy(zis, os);
                    }
                }
            }
        }
        if (singleTop && top != null) {
            return new File(dir, top).getAbsolutePath();
        }
        return dir.getAbsolutePath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
