/*
 * Lets a picker add media items, toggle multi-select and signal selection start.
 */
package com.pelvovik.listener;

import com.pelvovik.model.ImageItem;

public interface IMediaSelector {
    void setMultiSelect(boolean mutilSelect);

    int addMedia(ImageItem imageInfo, boolean refreshUI);

    void onSelectionStart();
}
