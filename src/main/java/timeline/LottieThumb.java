/*
 * Holds one Lottie item on a timeline: its start and end, a key, layer info, and either a media
 * object or a tag name, depending on which constructor built it.
 */
package timeline;

import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.MediaObject;

public class LottieThumb {
    public float mStart;
    public float mEnd;
    public String mLottieKey;
    public String lottieTag;
    public MediaObject mediaObject;
    public BelveZaInfo.LayerInfo layerInfo;

    /**
     * Leaves lottieTag null, so getName returns null for items built this way.
     */
    public LottieThumb(float start, float end, String lottieKey, MediaObject object, BelveZaInfo.LayerInfo layerInfo) {
        this.mStart = start;
        this.mEnd = end;
        this.mLottieKey = lottieKey;
        this.mediaObject = object;
        this.layerInfo = layerInfo;
    }

    /**
     * Leaves mediaObject null, so getMediaObject returns null for items built this way.
     */
    public LottieThumb(float start, float end, String lottieKey,String name, BelveZaInfo.LayerInfo layerInfo) {
        this.mStart = start;
        this.mEnd = end;
        this.mLottieKey = lottieKey;
        this.lottieTag = name;
        this.layerInfo = layerInfo;
    }


    public float getEnd() {
        return mEnd;
    }

    public float getStart() {
        return mStart;
    }

    public String getLottieKey() {
        return mLottieKey;
    }

    public String getName() {
        return lottieTag;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }


    @Override
    public String toString() {
        // Leaves out lottieTag and layerInfo.
        return "LottieThumb{" +
                "mStart=" + mStart +
                ", mEnd=" + mEnd +
                ", mLottieKey='" + mLottieKey + '\'' +
                ", mMediaObject=" + mediaObject +
                '}';
    }
}
