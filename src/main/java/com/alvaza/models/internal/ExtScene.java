/*
 * Holds a scene's background: either a solid color or a background media object, with
 * Integer.MIN_VALUE in nBgColor marking the media case. createBGColorImageObject turns that choice
 * into a layer that covers the scene's drawable area and its span on the virtual timeline, and
 * keeps it in mBindImageObject. Only the color, background media and filter id and value are
 * parceled and copied; the bound layer, scene rect, transition and group are render state that is
 * rebuilt.
 */
package com.alvaza.models.internal;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;

import java.util.List;

import timeline.AudioFilterUtils;
import timeline.MediaLayoutUtils;
import timeline.MediaRenderHelper;
import timeline.SceneClipBuilder;

/**
 * 多片段合成视频时的信息
 */
@Keep
public class ExtScene implements Parcelable {
    private static final String TAG = "ExtScene";
    /**
     * Parcel creator that rebuilds an ExtScene through the Parcel constructor.
     */
    public static final Creator<ExtScene> CREATOR = new Creator<ExtScene>() {
        @Override
        public ExtScene createFromParcel(Parcel source) {
            return new ExtScene(source);
        }

        @Override
        public ExtScene[] newArray(int size) {
            return new ExtScene[size];
        }

    };
    private int nBgColor = Color.BLACK;

    private MediaObject mBgMediaObject = null;
    private int mBgFilterId;
    private float mBgFilterValue;

    private transient ImageObject mBindImageObject = null;
    private Rect mSceneRect;
    private transient TransitionObject mTransition;
    private transient MGroup mMGroup = null;

    /**
     * The copy carries the same four fields as the parcel, with a copy of the background media;
     * render state is left unset.
     */
    public ExtScene copy() {
        ExtScene s = new ExtScene();
        s.nBgColor = nBgColor;
        s.mBgFilterId = mBgFilterId;
        s.mBgFilterValue = mBgFilterValue;
        if (mBgMediaObject != null) {
            s.mBgMediaObject = mBgMediaObject.copy();
        }
        return s;
    }

    public ImageObject createBGColorImageObject(
            Scene scene,
            boolean isInvert,
            boolean isMain,
            int nLineFromVirtual,
            int nMediaDuration,
            Rect drawableRect,
            PermutationMode permutationMode,
            List<VideoObject> bgVideos, MusicFilterParams mp) {
        // Cleared first, so any early return leaves no bound layer from an earlier call.
        mBindImageObject = null;
        // An inverted layout gets a background only for the main scene.
        if (isInvert && !isMain) {
            return null;
        }
        final ImageObject bgLayer;
        // The media case; a null background media here yields no layer.
        if (Integer.MIN_VALUE == nBgColor) {
            if (mBgMediaObject == null) {
                return null;
            }
            Rect src = new Rect(drawableRect);
            bgLayer = SceneClipBuilder.createImageObject(
                    isInvert,
                    mBgMediaObject,
                    src, drawableRect,
                    2, true);
            RectF r = MediaLayoutUtils.layoutMedia(isInvert,
                    mBgMediaObject, bgLayer,
                    permutationMode == PermutationMode.COMBINATION_MODE,
                    src, drawableRect).getShowRect();
            bgLayer.setShowRectangle(r);
            MediaRenderHelper.applyFlip(bgLayer, mBgMediaObject);
            bgLayer.setAnimationType(VisualM.AnimationType.STATIC);
            bgLayer.setBackgroundVisiable(mBgMediaObject.getBackgroundVisible());
            bgLayer.setSpeed(mBgMediaObject.getSpeed());
            bgLayer.setShowAngle(mBgMediaObject.getShowAngle());
            // Audio is wired only for a background video that has audio and is not muted; the
            // video is then added to bgVideos for the caller.
            if (bgLayer instanceof VideoObject) {
                if (mBgMediaObject.isHasAudio()) {
                    VideoObject vo = (VideoObject) bgLayer;
                    vo.setMixFactor(mBgMediaObject.getMixFactor());
                    vo.setMixFactorPointsData(AudioFilterUtils.marshallMixFactorPoints(mBgMediaObject.getMixFactorPoints()));
                    vo.enableForceSW(mBgMediaObject.isForceSWDecoder());
                    vo.setAudioMute(mBgMediaObject.isAudioMute());
                    if (!mBgMediaObject.isAudioMute()) {
                        mBgMediaObject.setIndependentMixFactor(true);
                        vo.setAudioType(mBgMediaObject.isIndependentMixFactor() ? 2 : 0);
                        AudioFilterUtils.applyFilter(vo,
                                mBgMediaObject,
                                mp);
                        bgVideos.add(vo);
                    }
                }
                bgLayer.enableMainMedia(true);
            } else {
                // An image background is marked as main media when its path equals the path of any
                // media in the scene.
                int nCount = scene.getAllMedia().size();
                for (int i = 0; i < nCount; i++) {
                    MediaObject m = scene.getAllMedia().get(i);
                    String b = mBgMediaObject.getMediaPath();
                    if (!TextUtils.isEmpty(b)
                            && TextUtils.equals(b, m.getMediaPath())) {
                        bgLayer.enableMainMedia(true);
                    }
                }
            }
            // Binds with the drawable area's width-to-height ratio; e.g. 1920 by 1080 gives about
            // 1.78.
            mBgMediaObject.bindImageObjectInternal(
                    bgLayer,
                    drawableRect.width() / (float) drawableRect.height());
        } else {
            // The color case: a plain color layer as long as the media, filling the whole drawable
            // rect.
            bgLayer = (new ImageObject(nMediaDuration)).setMediaSourceColor(nBgColor);
            bgLayer.setShowRectangle(drawableRect, drawableRect);
        }
        bgLayer.setLayoutMode(0);
        // The layer spans from nLineFromVirtual for nMediaDuration; e.g. 2000 and 3000 give 2000
        // to 5000.
        bgLayer.setTimelineRange(nLineFromVirtual, nLineFromVirtual + nMediaDuration);
        mBindImageObject = bgLayer;
        return bgLayer;
    }


    public MediaObject getBackground() {
        return mBgMediaObject;
    }

    public int getBgColor() {
        return nBgColor;
    }

    public ImageObject getBindImageObject() {
        return mBindImageObject;
    }

    public MGroup getMGroup() {
        return mMGroup;
    }


    public Rect getSceneRect() {
        return mSceneRect;
    }

    public TransitionObject getTransition() {
        return mTransition;
    }

    /**
     * use a background color
     */
    public void setBackground(int color) {
        // Dropping the media keeps the color the only background source.
        nBgColor = color;
        mBgMediaObject = null;
    }

    public void setMGroup(MGroup mGroup) {
        this.mMGroup = mGroup;
    }


    public void setSceneRect(Rect sceneRect) {
        mSceneRect = sceneRect;
    }

    public void setTransition(TransitionObject transition) {
        mTransition = transition;
    }

    public ExtScene() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in the Parcel constructor: color, media, filter id,
     * filter value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nBgColor);
        dest.writeParcelable(mBgMediaObject, flags);
        dest.writeInt(mBgFilterId);
        dest.writeFloat(mBgFilterValue);
    }


    /**
     * use a media object as background
     */
    public void setBackground(MediaObject bg) {
        // Sets the media marker even for null, in which case createBGColorImageObject returns no
        // layer.
        nBgColor = Integer.MIN_VALUE;
        mBgMediaObject = bg;
        if (mBgMediaObject != null) {
            // Tags the background media's internal object with media type 2.
            mBgMediaObject.getInternalObj().setMediaType(2);
        }
    }

    public ExtScene(Parcel source) {
        nBgColor = source.readInt();
        mBgMediaObject = source.readParcelable(MediaObject.class
                .getClassLoader());
        mBgFilterId = source.readInt();
        mBgFilterValue = source.readFloat();
    }
}
