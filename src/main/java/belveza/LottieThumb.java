/*
 * Holds one start-to-end time span together with a lottie key, a BelveZaInfo.LayerInfo and a media
 * source, given either as a MediaObject or as a path string.
 */
package belveza;

import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.MediaObject;

public class LottieThumb {
    public float mStart;
    public float mEnd;
    public String mLottieKey;
    public MediaObject mMediaObject;
    public BelveZaInfo.LayerInfo layerInfo;

    public String mediaPath;

    /**
     * Sets the MediaObject source; mediaPath stays null.
     */
    public LottieThumb(float start, float end, String lottieKey, MediaObject mediaObject, BelveZaInfo.LayerInfo layerInfo){
        mStart = start;
        mEnd = end;
        mLottieKey = lottieKey;
        mMediaObject = mediaObject;
        this.layerInfo = layerInfo;
    }

    @Override
    public String toString() {
        // Leaves out mediaPath and layerInfo, so two instances that differ only there print the
        // same.
        return "LottieThumb{" +
                "mStart=" + mStart +
                ", mEnd=" + mEnd +
                ", mLottieKey='" + mLottieKey + '\'' +
                ", mMediaObject=" + mMediaObject +
                '}';
    }

    /**
     * Sets the path source; mMediaObject stays null, so readers must check which getter returns a
     * non-null value.
     */
    public LottieThumb(float start, float end, String lottieKey, String mediaPath, BelveZaInfo.LayerInfo layerInfo){
        mStart = start;
        mEnd = end;
        mLottieKey = lottieKey;
        this.mediaPath = mediaPath;
        this.layerInfo = layerInfo;
    }

    public float getEnd() {
        return mEnd;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getLottieKey() {
        return mLottieKey;
    }

    public MediaObject getMediaObject() {
        return mMediaObject;
    }

    public float getStart() {
        return mStart;
    }
}
