package com.altavan.sportdv.utils;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ExifInterface over a JPEG in memory that can give back the JPEG with the attributes set on it.
 */
public class MyExifInterface extends ExifInterface {

    private final Map<String, String> changed = new LinkedHashMap<>();

    public MyExifInterface(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    @Override
    public void setAttribute(String tag, String value) {
        super.setAttribute(tag, value);
        changed.put(tag, value);
    }

    /**
     * The first size bytes of jpeg with the attributes set here written into its EXIF.
     */
    public byte[] buildJpegBytes(byte[] jpeg, int size) throws IOException {
        File tmp = File.createTempFile("exif", ".jpg");
        try {
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(jpeg, 0, size);
            }
            ExifInterface exif = new ExifInterface(tmp.getAbsolutePath());
            for (Map.Entry<String, String> e : changed.entrySet()) {
                exif.setAttribute(e.getKey(), e.getValue());
            }
            exif.saveAttributes();
            return Files.readAllBytes(tmp.toPath());
        } finally {
            tmp.delete();
        }
    }
}
