package com.dalrivio.publik.model;

import com.pelvovik.model.ImageItem;

import java.util.List;

/**
 * One folder (bucket) of the gallery and its pictures or videos.
 */
public interface IDirInfo {
    String getBucketName();

    List<ImageItem> getImages();

    /**
     * The same items as getImages, for the media grid.
     */
    List getMediaList();
}
