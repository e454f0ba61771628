package com.snapchat.kit.sdk.creative.media;

import com.snapchat.kit.sdk.creative.exceptions.SnapMediaSizeException;
import com.snapchat.kit.sdk.creative.exceptions.SnapStickerSizeException;

import java.io.File;

/** Stand-in for Snap Kit's media factory (not served): wraps readable files. */
public class SnapMediaFactory {
    /**
     * Only existence as a regular file is checked here, while Creative Kit's factory also rejects
     * media beyond its size limits.
     */
    public SnapPhotoFile getSnapPhotoFromFile(File file) throws SnapMediaSizeException {
        if (!file.isFile()) {
            throw new SnapMediaSizeException("no photo at " + file);
        }
        return new SnapPhotoFile(file);
    }

    public SnapVideoFile getSnapVideoFromFile(File file) throws SnapMediaSizeException {
        if (!file.isFile()) {
            throw new SnapMediaSizeException("no video at " + file);
        }
        return new SnapVideoFile(file);
    }

    public SnapSticker getSnapStickerFromFile(File file) throws SnapStickerSizeException {
        if (!file.isFile()) {
            throw new SnapStickerSizeException("no sticker at " + file);
        }
        return new SnapSticker(file);
    }

    /** A photo file for Creative Kit. */
    public static class SnapPhotoFile {
        public final File file;

        SnapPhotoFile(File file) {
            this.file = file;
        }
    }

    /** A video file for Creative Kit. */
    public static class SnapVideoFile {
        public final File file;

        SnapVideoFile(File file) {
            this.file = file;
        }
    }
}
