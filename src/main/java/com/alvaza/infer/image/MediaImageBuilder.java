/*
 * Wraps an android.media.Image as an InferImage. create takes the image up front, so build needs
 * no further setup.
 */
package com.alvaza.infer.image;

import android.media.Image;

public final class MediaImageBuilder {
    private Image mediaImage;

    private MediaImageBuilder() {
    }

    public static MediaImageBuilder create(Image image) {
        return new MediaImageBuilder().setMediaImage(image);
    }

    public InferImage build() {
        return new InferImage(new MediaImageProperties(mediaImage));
    }

    public MediaImageBuilder setMediaImage(Image mediaImage) {
        this.mediaImage = mediaImage;
        return this;
    }
}
