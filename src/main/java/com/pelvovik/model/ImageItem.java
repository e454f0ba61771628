package com.pelvovik.model;

import com.alvaza.base.gallery.IImage;

/**
 * A picture or video of the album grid, and whether it is picked.
 */
public class ImageItem {

    public final IImage image;
    public boolean selected;

    public ImageItem(IImage image) {
        this.image = image;
    }
}
