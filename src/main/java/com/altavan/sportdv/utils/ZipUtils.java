/*
 * Extracts entries from a zip archive on disk into a directory. extractFirstEntry copies only the
 * first file entry to a name the caller chooses, while extractAllEntries copies every entry under
 * its own path and returns the last file it wrote. Both read the archive in order through
 * ZipInputStream, create parent directories as needed, copy in 1024-byte chunks, and close their
 * streams in finally blocks.
 */
package com.altavan.sportdv.utils;

import java.util.Objects;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 解压zip文件到指定目录
     * @param sourceFileName
     * @param destinationDirectory
     * @param entryName
     * @throws IOException
     */
    public static void extractFirstEntry(String sourceFileName, String destinationDirectory,String entryName) throws IOException {
        ZipInputStream contentZipInputStream = new ZipInputStream(new FileInputStream(sourceFileName));
        ZipEntry nextZipEntry;
        OutputStream unzippedOutputStream;
        int length;
        try {
        while ((nextZipEntry = contentZipInputStream.getNextEntry())!= null) {
            // Directory entries that come before the first file only create folders, and the loop
            // moves on.
            if (nextZipEntry.isDirectory()) {
                // Remove the trailing "/"
                String directoryName = nextZipEntry.getName().substring(0, nextZipEntry.getName().length()-1);
                File directory = new File(destinationDirectory + File.separator + directoryName);
                directory.mkdirs();
                continue;
            } else {
                // The entry's own name is ignored: the data is written to entryName under the
                // destination, and any file already there is overwritten.
                File localFile = new File(destinationDirectory + File.separator + entryName);
                if (!localFile.exists()) {
                    localFile.getParentFile().mkdirs();
                    localFile.createNewFile();
                }
                unzippedOutputStream = new FileOutputStream(localFile);
                try {
                byte[] buffer = new byte[1024];
                // read on a ZipInputStream returns -1 at the end of the current entry, not of the
                // whole archive, so only that entry's bytes are copied.
                while ((length = contentZipInputStream.read(buffer)) != -1) {
                    unzippedOutputStream.write(buffer, 0, length);
                    unzippedOutputStream.flush();
                }
                } finally {
                unzippedOutputStream.close();
                }
            }
            // Stopping after the first file entry is what limits this method to one file; later
            // entries are never read.
            break;
        }
        } finally {
        contentZipInputStream.close();
        }
    }

    public static File extractAllEntries(String sourceFileName, String destinationDirectory) throws IOException {
        ZipInputStream contentZipInputStream = new ZipInputStream(new FileInputStream(sourceFileName));
        ZipEntry nextZipEntry;
        File retFile = null;
        OutputStream unzippedOutputStream;
        int length;
        try {
        while ((nextZipEntry = contentZipInputStream.getNextEntry()) != null ) {
            String entryName = nextZipEntry.getName();
            File localFile = new File(destinationDirectory, entryName);
            // Reject entries that would be written outside the destination directory
            String destinationPath = new File(destinationDirectory).getCanonicalPath() + File.separator;
            // Canonical paths resolve ".." parts and links, so an entry such as ../x resolves
            // outside the destination and is rejected; the trailing separator stops a sibling
            // directory such as out2 from passing as a prefix of out.
            if (!localFile.getCanonicalPath().startsWith(destinationPath)) {
                contentZipInputStream.close();
                throw new IOException("Zip entry outside destination: " + entryName);
            }
            if (nextZipEntry.isDirectory()) {
                localFile.mkdirs();
                continue;
            }
            if (!localFile.exists()) {
                Objects.toString(localFile.getAbsoluteFile());
                localFile.getParentFile().mkdirs();
                localFile.createNewFile();
            }

            // retFile tracks the last file entry written, so the method returns null for an
            // archive that holds only directories or no entries.
            retFile = localFile;
            unzippedOutputStream = new FileOutputStream(localFile);
            try {
            byte[] buffer = new byte[1024];
            while ((length = contentZipInputStream.read(buffer)) != -1) {
                unzippedOutputStream.write(buffer, 0, length);
                unzippedOutputStream.flush();
            }
            } finally {
            unzippedOutputStream.close();
            }
        }
        } finally {
        contentZipInputStream.close();
        }
        return retFile;
    }

}
