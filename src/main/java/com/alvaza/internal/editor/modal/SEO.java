/*
 * Configures an image-based media object for the editor. The constructors set layout, blending,
 * repeat and force-group state, and later calls attach media files, clip rectangles, key frames
 * and filter chains. Most setters write through inherited native data calls and flags, and several
 * queue codes on rebuildOpList. setFilterType adds a nine-patch filter only after setNinePatch has
 * stored a border, so setNinePatch has to run first. Once a missing media file has been replaced
 * by the placeholder, the media setters stop changing the source and just report success.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.Log;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class SEO extends ImageObject {
    /**
     * Index of the external property that setRepeatEndIndex writes; the START constant below is
     * the index setRepeatStartIndex writes.
     */
    private static final int EP_REPEAT_INDEX_END = 4;
    private static final int EP_REPEAT_INDEX_START = 3;
    public static final Parcelable.Creator<SEO> CREATOR = new Parcelable.Creator<SEO>() {
        public SEO createFromParcel(Parcel parcel) {
            return new SEO(parcel);
        }

        public SEO[] newArray(int size) {
            return new SEO[size];
        }
    };
    /**
     * Content size, input size and border come from setNinePatch; setFilterType puts them into the
     * nine-patch filter parameters.
     */
    private int mContentHeight;
    private int mContentWidth;
    private List<KeyFrame> mKeyFrames;
    private int mInputHeight;
    private int mInputWidth;
    private RectF mNinePatchBorderSize;

    public SEO() {
    }

    /**
     * Both repeat indices start at -1, and native array slot 3, which getMediaFilePathsCount
     * reads, starts empty. The input size defaults to the intrinsic size, read after width and
     * height are set.
     */
    public SEO(int width, int height) {
        setWidth(width);
        setHeight(height);
        setLayoutMode(0);
        setRepeatStartIndex(-1);
        setRepeatEndIndex(-1);
        setBlendEnabled(true, false);
        setBlendOneMode(true, false);
        enableRepeat(true);
        native_removeArrayData(3);
        enableForceGroup(true);
        this.mInputWidth = getIntrinsicWidth();
        this.mInputHeight = getIntrinsicHeight();
    }

    /**
     * Unlike the size constructor, this one leaves the repeat indices and array slot 3 to the
     * superclass.
     */
    public SEO(int type, byte[] byteArray, int Width, int Height) {
        super(type, byteArray, Width, Height);
        setLayoutMode(0);
        setBlendEnabled(true, false);
        setBlendOneMode(true, false);
        enableForceGroup(true);
    }

    public SEO(byte[] byteArray, int Width, int Height) {
        // Delegates with type code 1004.
        this(1004, byteArray, Width, Height);
    }

    public SEO(SEO other) {
        super(other);
    }

    /**
     * The path check runs after the size constructor, so a null or empty path throws only after
     * setup. Paths ending in "gif" turn blend-one mode off again.
     */
    public SEO(String filePath, int Width, int Height) {
        this(Width, Height);
        if (TextUtils.isEmpty(filePath)) {
            throw new InvalidParameterException("Invalid path");
        }
        setMediaFilePath(filePath);
        if (filePath.endsWith("gif")) {
            setBlendOneMode(false, false);
        }
    }

    public SEO(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * While the placeholder is in use, this returns true and adds nothing. The placeholder
     * replaces the file only when the file is missing and the placeholder exists; if both are
     * missing, the given path is set anyway. On switching, width and height take the placeholder's
     * video size.
     */
    public boolean addMediaFilePath(long timelineTimeMs, String mediaFilePath) {
        if (this.mMediaPlaceHolderUsing) {
            return true;
        }
        if (EnhanceVideoEditor.checkFileExists(mediaFilePath) || !EnhanceVideoEditor.checkFileExists(EnhanceVideoEditor.getMediaPlaceHolderPath())) {
            return setMediaSourcePath(-1, timelineTimeMs, mediaFilePath);
        }
        // Fall back to the placeholder media when the file is missing
        this.mMediaPlaceHolderUsing = true;
        VideoConfiguration outConfig = new VideoConfiguration();
        EnhanceVideoEditor.getMediaInfo(EnhanceVideoEditor.getMediaPlaceHolderPath(), outConfig, null);
        setWidth(outConfig.getVideoWidth());
        setHeight(outConfig.getVideoHeight());
        Log.w("AlvaZa(MediaObject)", "Media path " + mediaFilePath + " not exists.");
        return super.setMediaSourcePath(-1, timelineTimeMs, EnhanceVideoEditor.getMediaPlaceHolderPath());
    }

    /**
     * Sets or clears the flag that forceGroupEnabled tests.
     */
    public void enableForceGroup(boolean enable) {
        if (enable) {
            appendFlag(262144L);
        } else {
            removeFlag(262144L);
        }
    }

    public void enableMainMedia(boolean enable) {
        Log.w("AlvaZa(MediaObject)", "enableMainMedia not support. ");
    }

    public void enableWritingPreloading(boolean enable) {
        if (enable) {
            appendFlag(32L);
        } else {
            removeFlag(32L);
        }
        // Queues rebuild code 8 whether enabling or disabling.
        this.rebuildOpList.add(Long.valueOf(8));
    }

    public boolean forceGroupEnabled() {
        return existsFlag(262144L);
    }

    public int getMediaFilePathsCount() {
        // A negative native size is reported as 0.
        return Math.max(0, native_getArrayDataSize(3));
    }

    public int getMediaObjectType() {
        // Side effect: the id is reset to hashCode on every call.
        setId(hashCode());
        return 5;
    }

    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // Key frames are read after the superclass fields, matching writeToParcel.
        this.mKeyFrames = parcel.createTypedArrayList(KeyFrame.CREATOR);
    }

    public void resetMediaFilePaths() {
        setMediaFilePath(null);
        native_removeArrayData(3);
    }

    public void setClipRectangle(Rect clipRect, Rect securityRect) {
        // The clip goes to data slot 16 and the security rectangle to slot 17, each packed by
        // rectToLong, or 0 when null. For any animation type past STATIC, a non-empty clip with no
        // usable security rectangle uses a copy of the clip as the security rectangle. Queues
        // rebuild code 1.
        native_setData(16, clipRect != null ? rectToLong(clipRect) : 0L);
        if (getAnimationType().ordinal() > AnimationType.STATIC.ordinal() && clipRect != null && !clipRect.isEmpty() && (securityRect == null || securityRect.isEmpty())) {
            securityRect = new Rect(clipRect);
        }
        native_setData(17, securityRect != null ? rectToLong(securityRect) : 0L);
        this.rebuildOpList.add(Long.valueOf(1));
    }

    public void setFilterType(List<FilterParameters> parameterses) {
        FilterParameters parameters = null;
        // parameters stays null until setNinePatch has stored a border; after that it holds the
        // nine-patch filter with type 3.
        if (this.mNinePatchBorderSize != null) {
            parameters = new FilterParameters().put("contentSize", new PointF((float) this.mContentWidth, (float) this.mContentHeight)).put("inputSize", new PointF((float) this.mInputWidth, (float) this.mInputHeight)).put("borderArea", this.mNinePatchBorderSize);
            parameters.filterType = 3;
        }
        if (parameterses == null || parameterses.isEmpty()) {
            // With no list given, a single filter is set: the nine-patch one if present, otherwise
            // the normal filter.
            if (parameters != null) {
                setFilterType(parameters.filterType, parameters);
            } else {
                setFilterType(FILTER_TYPE_NORMAL);
            }
        } else if (parameters == null) {
            // The first addFilterType call passes true and the rest pass false;
            // addFilterTypeFinished then closes the chain.
            for (int i = 0; i < parameterses.size(); i = i + 1) {
                addFilterType(parameterses.get(i).filterType, parameterses.get(i), i == 0);
            }
            addFilterTypeFinished(true);
        } else {
            // The nine-patch filter replaces any existing one and is applied first
            List<FilterParameters> tempParameterses = new ArrayList<>(parameterses);
            int i = 0;
            while (i < tempParameterses.size()) {
                // After each removal, i steps back so the same index is tested again. Every
                // leading normal filter goes, and so does every nine-patch entry anywhere. For
                // example, [normal, normal, X, nine-patch] becomes [X], and after the insert below
                // it becomes [nine-patch, X].
                if ((tempParameterses.get(i).filterType == FILTER_TYPE_NORMAL && i == 0) || tempParameterses.get(i).filterType == FILTER_TYPE_NINE_PATCH) {
                    tempParameterses.remove(i);
                    i--;
                }
                i++;
            }
            tempParameterses.add(0, parameters);
            for (i = 0; i < tempParameterses.size(); i = i + 1) {
                addFilterType(tempParameterses.get(i).filterType, tempParameterses.get(i), i == 0);
            }
            addFilterTypeFinished(true);
        }
    }

    public boolean setMediaSourceData(int format, byte[] bitmapData) {
        if (this.mMediaPlaceHolderUsing) {
            return true;
        }
        // While the placeholder is in use, the data is ignored and the result is true; null or
        // empty data returns false.
        if (bitmapData == null || bitmapData.length <= 0) {
            return false;
        }
        setImageFormat(format, bitmapData);
        return true;
    }

    public SEO setRepeatEndIndex(int high) {
        setExternalProperty(4, high);
        return this;
    }

    public SEO setRepeatStartIndex(int low) {
        setExternalProperty(3, low);
        return this;
    }

    public boolean setTimeRange(int startTimeMs, int endTimeMs) {
        // Always refuses and returns false; setTimelineRange is the supported way to time this
        // object.
        Log.w("AlvaZa(MediaObject)", "SEO not support setTimeRange");
        return false;
    }

    public boolean setTimelineRange(int startTimelineTimeMs, int endTimelineTimeMs) {
        return super.setTimelineRange(startTimelineTimeMs, endTimelineTimeMs);
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.mKeyFrames);
    }

    public boolean writingPreloadingEnabled() {
        return existsFlag(32L);
    }

    public SEO setKeyFrames(List<KeyFrame> keyFrames) {
        super.setKeyFrames(keyFrames);
        return this;
    }

    public void setNinePatch(RectF borderSize, int contentWidth, int contentHeight) {
        // Passes 0 for the input size, so the input size falls back to the intrinsic size.
        setNinePatch(borderSize, contentWidth, contentHeight, 0, 0);
    }

    public void setNinePatch(RectF borderSize, int contentWidth, int contentHeight, int inputWidth, int inputHeight) {
        RectF nborderSize = borderSize;
        // An empty border is treated as no border.
        if (nborderSize != null && nborderSize.isEmpty()) {
            nborderSize = null;
        }
        // After this line the field is non-null, so later setFilterType calls include the
        // nine-patch filter.
        this.mNinePatchBorderSize = new RectF(nborderSize);
        this.mContentWidth = contentWidth;
        this.mContentHeight = contentHeight;
        // If either input dimension is 0 or less, both fall back to the intrinsic size.
        if (inputWidth <= 0 || inputHeight <= 0) {
            this.mInputWidth = getIntrinsicWidth();
            this.mInputHeight = getIntrinsicHeight();
        } else {
            this.mInputWidth = inputWidth;
            this.mInputHeight = inputHeight;
        }
        // Sets only the normal filter, and only when no filter parameters are stored yet; the new
        // nine-patch values reach the filter chain only through a later setFilterType(List) call.
        if (native_getByteArray(BYTES_INDEX_FILTER_PARAMETERS) == null) {
            setFilterType(FILTER_TYPE_NORMAL);
        }
    }
}
