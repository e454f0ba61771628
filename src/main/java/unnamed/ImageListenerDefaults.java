/*
 * No-op defaults for the ImageListener callbacks of an image request identified by id: submit,
 * placeholder, intermediate and final image, failure and release. Each Default method forwards to
 * its plain twin, whose body is empty, so calling any of them reads none of its arguments and has
 * no effect.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.facebook.fresco.vito.listener.ImageListener;
import com.facebook.imagepipeline.image.ImageInfo;

public abstract class ImageListenerDefaults {
    /**
     * onFailure, which takes a drawable, and onFailureThrowable, which does not, are separate
     * entry points; calling one does not route to the other.
     */
    public static void onFailure(ImageListener listener, long id, Drawable drawable, Throwable throwable) {
    }

    public static void onFailureDefault(ImageListener listener, long id, Drawable drawable, Throwable throwable) {
        onFailure(listener, id, drawable, throwable);
    }

    /**
     * The int argument, like the image info and drawable, is handed on by the Default method and
     * then dropped.
     */
    public static void onIntermediateImageSet(ImageListener listener, long id, int i, ImageInfo imageInfo, Drawable drawable) {
    }

    public static void onIntermediateImageSetDefault(ImageListener listener, long id, int i, ImageInfo imageInfo, Drawable drawable) {
        onIntermediateImageSet(listener, id, i, imageInfo, drawable);
    }

    public static void onFailureThrowable(ImageListener listener, long id, Throwable throwable) {
    }

    public static void onFailureThrowableDefault(ImageListener listener, long id, Throwable throwable) {
        onFailureThrowable(listener, id, throwable);
    }

    public static void onFinalImageSet(ImageListener listener, long id, ImageInfo imageInfo) {
    }

    public static void onFinalImageSetDefault(ImageListener listener, long id, ImageInfo imageInfo) {
        onFinalImageSet(listener, id, imageInfo);
    }

    public static void onPlaceholderSet(ImageListener listener, long id, Drawable drawable) {
    }

    public static void onPlaceholderSetDefault(ImageListener listener, long id, Drawable drawable) {
        onPlaceholderSet(listener, id, drawable);
    }

    /**
     * As with every callback here, id is accepted but not checked, so an unknown or repeated id
     * changes nothing.
     */
    public static void onRelease(ImageListener listener, long id) {
    }

    public static void onReleaseDefault(ImageListener listener, long id) {
        onRelease(listener, id);
    }

    /**
     * obj is not inspected, so any value, including null, is accepted.
     */
    public static void onSubmit(ImageListener listener, long id, Object obj) {
    }

    public static void onSubmitDefault(ImageListener listener, long id, Object obj) {
        onSubmit(listener, id, obj);
    }
}
