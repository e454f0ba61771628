package com.pelvovik.model;

import android.graphics.Color;
import android.graphics.RectF;
import android.util.SparseArray;

import com.pelvovik.utils.CommonStyleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker or caption-bubble style of the library: which entry it is (pid, code, caption, the
 * library ids, its icon and update time), where it was downloaded to, and what its config.json
 * says (CommonStyleUtils.readConfig): the frames and their ranges, the source size, the default
 * place in the preview, for bubbles the text area, nine-patch and text look, for stickers the
 * mosaic filter and the sounds it plays.
 */
public class StyleInfo {

    /** Built from the library's own api (true) or from a custom one. */
    private final boolean bUseCustomApi;
    /** A caption bubble (true) or a sticker (false). */
    public final boolean isSub;

    public int pid;
    public int index;
    public String code;
    public String caption;
    public String icon;
    public String category;
    public String resourceId;
    public String shelterId;
    public long nTime;
    public CommonStyleUtils.STYPE st = CommonStyleUtils.STYPE.normal;

    public String mlocalpath;
    public boolean isdownloaded;

    public int fileType;
    public int srcWidth;
    public int srcHeight;
    public final SparseArray<FrameInfo> frameArray = new SparseArray<>();
    public final ArrayList<TimeArray> timeArrays = new ArrayList<>();
    public int frameDuration = 100;
    /** Default place in the preview, as fractions of it. */
    public RectF mShowRectF = new RectF();
    public final ArrayList<String> musicList = new ArrayList<>();
    /** "pixelate" or "blur" for a mosaic sticker, with the mask image filterPng. */
    public String filter;
    public String filterPng;

    /** The bubble stretches (nine-patch) with its text. */
    public boolean lashen;
    public boolean vertical;
    public boolean onlyOne;
    /** Text area inside the bubble, as fractions of it. */
    public RectF textRectF = new RectF(0, 0, 1, 1);
    /** Stretchable part of the bubble image, as fractions of it. */
    public RectF ninePitch;
    public int textDefaultColor = Color.WHITE;
    public int outLineColor;
    public float outLineWidth;
    /** The sticker's display scale from its config; used only when setSizeW is true. */
    public float disf;
    /** Whether the config gave the sticker's size (disf). */
    public boolean setSizeW;

    public StyleInfo(boolean bUseCustomApi, boolean isSub) {
        this.bUseCustomApi = bUseCustomApi;
        this.isSub = isSub;
    }

    public boolean isSetSizeW() {
        return setSizeW;
    }

    public boolean isbUseCustomApi() {
        return bUseCustomApi;
    }

    public boolean isDownloaded() {
        return isdownloaded;
    }

    public String getResourceId() {
        return resourceId;
    }

    public RectF getTextRectF() {
        return textRectF;
    }

    public RectF getNinePitch() {
        return ninePitch;
    }

    public int getTextDefaultColor() {
        return textDefaultColor;
    }

    /**
     * How long each frame shows (ms).
     */
    public int getFrameDuration() {
        return frameDuration;
    }

    public List<String> getMusicList() {
        return musicList;
    }

    /**
     * A style the user made from a picture or video of their own (StickerUtils.createLocalStyle
     * files it under the "custom_" category); it lives only on this device.
     */
    public boolean isLocal() {
        return category != null && category.startsWith("custom_");
    }

    /**
     * Whether the style plays sounds.
     */
    public boolean hasAudio() {
        return !musicList.isEmpty();
    }
}
