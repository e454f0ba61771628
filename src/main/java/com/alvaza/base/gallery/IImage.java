package com.alvaza.base.gallery;

/** One picture (or video) of the device gallery. */
public interface IImage {

    /** MediaStore row id (0 or less: not in MediaStore). */
    long getId();

    /** File path of the media. */
    String getDataPath();

    String getMimeType();

    /** The media still exists and has content. */
    boolean isValid();

    /** The file's name, shown under the picture. */
    default String getDisplayName() {
        String path = getDataPath();
        return path == null ? null : new java.io.File(path).getName();
    }
}
