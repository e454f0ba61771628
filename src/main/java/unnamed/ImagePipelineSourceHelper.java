/*
 * Supplies fixed defaults for an ImagePipelineImageSource: the name "ImagePipelineImageSource" and
 * the FULL_FETCH request level, whatever source is passed. getSourceName and getRequestLevel only
 * delegate to the default methods, so changing a default changes the matching getter as well.
 */
package unnamed;

import com.facebook.fresco.vito.core.impl.source.ImagePipelineImageSource;
import com.facebook.imagepipeline.request.ImageRequest;

public abstract class ImagePipelineSourceHelper {
    public static String defaultSourceName(ImagePipelineImageSource imagePipelineImageSource) {
        return "ImagePipelineImageSource";
    }

    public static ImageRequest.RequestLevel defaultRequestLevel(ImagePipelineImageSource imagePipelineImageSource) {
        return ImageRequest.RequestLevel.FULL_FETCH;
    }

    public static String getSourceName(ImagePipelineImageSource imagePipelineImageSource) {
        return defaultSourceName(imagePipelineImageSource);
    }

    public static ImageRequest.RequestLevel getRequestLevel(ImagePipelineImageSource imagePipelineImageSource) {
        return defaultRequestLevel(imagePipelineImageSource);
    }
}
