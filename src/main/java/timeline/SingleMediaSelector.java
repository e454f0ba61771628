/*
 * Decides whether a composition is nothing but one plain video, and returns that media object, or
 * null when it is not. Composition-wide features are checked first: mask animations, overlay
 * images, a non-zero editor mode, a transparent background, filters, a watermark and a trailer.
 * Then exactly one scene holding exactly one plain-video media is required. That candidate must
 * match the requested width and aspect ratio, and every remaining layer list must be empty.
 */
package timeline;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.WatermarkBuilder;

import java.util.List;

public class SingleMediaSelector {

    public static MediaObject select(float srcAspectRatio, int w2, int editorMode, boolean isLocalTransBg, List filters,
                                     WatermarkBuilder watermarkBuilder, Trailer trailer,
                                     List scenes, List overlays, List transitions,
                                     List textLayers, List stickers, List audios,
                                     List effectCells, List subtitles, List overlayImageObjectList,
                                     List maskAnimas) {
        if (maskAnimas != null && !maskAnimas.isEmpty())
            return null;

        if (overlayImageObjectList != null && !overlayImageObjectList.isEmpty())
            return null;

        if (editorMode != 0)
            return null;

        if (isLocalTransBg)
            return null;

        if (filters != null && !filters.isEmpty())
            return null;


        if (watermarkBuilder != null)
            return null;

        if (trailer != null)
            return null;

        MediaObject result = null;

        // scenes must not be null, because size() is called on it without a check; any scene count
        // other than one yields null.
        if (1 == scenes.size()) {
            Scene scene = (Scene) scenes.get(0);
            List<MediaObject> allMedia = scene.getAllMedia();
            if (null != allMedia && allMedia.size() == 1) {
                MediaObject mediaObject = allMedia.get(0);
                if (mediaObject.getInternalObj().isPlainVideo()) {
                    result = mediaObject;
                }
            }
        }
        if (null != result) {
            // Only the width is compared with w2; the height is checked indirectly through the
            // aspect ratio on the next line.
            if (result.getWidth() != w2)
                return null;
            // This is an exact float comparison: 1920 by 1080 gives 1.7777778f, so srcAspectRatio
            // must come out as the same float for the media to be kept.
            if ((float) result.getWidth() / result.getHeight() != srcAspectRatio)
                return null;
            // These layer lists are only checked once a candidate exists, and both null and empty
            // lists count as absent.
            if (null != overlays && !overlays.isEmpty())
                return null;
            if (null != transitions && !transitions.isEmpty())
                return null;
            if (null != textLayers && !textLayers.isEmpty())
                return null;
            if (null != stickers && !stickers.isEmpty())
                return null;
            if (null != audios && !audios.isEmpty())
                return null;
            if (null != effectCells && !effectCells.isEmpty())
                return null;
            if (null != subtitles && !subtitles.isEmpty())
                return null;
        }
        return result;
    }
}
