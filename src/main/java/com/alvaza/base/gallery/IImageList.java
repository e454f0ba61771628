package com.alvaza.base.gallery;

import java.util.Map;

/** The result of a gallery query; close it when done. */
public interface IImageList {

    int getCount();

    boolean isEmpty();

    /** The item at index, or null outside the list. */
    IImage getImageAt(int index);

    /** The folders (buckets) of the items: bucket id to folder name, in query order. */
    Map<String, String> getBucketIds();

    void close();
}
