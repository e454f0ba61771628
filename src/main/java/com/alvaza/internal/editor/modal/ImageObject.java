/*
 * Represents a still-image media item whose source is a file path, raw bytes or a colour packed
 * into 1×1 bytes, with an intrinsic duration and playback speed. applyOutputRectangle picks an
 * output size, fits the clip's aspect ratio into it according to the layout mode, and optionally
 * adds a 5% zoom animation. It then passes the chosen size to the superclass. Flags 8, 32 and
 * 8388608 toggle repeat, writing preload and owner-resolution output. Changes to the source bytes
 * or the preload flag queue rebuild codes 3 and 2 on rebuildOpList. Parcel support adds the source
 * byte array after the superclass state.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.Arrays;

/**
 * 图片类
 */
public class ImageObject extends VisualM {
    /**
     * Instances are created empty and filled by readFromParcel, which reads the source bytes after
     * the superclass fields.
     */
    public static final Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator<ImageObject>() {

        @Override
        public ImageObject createFromParcel(Parcel source) {
            ImageObject imageObject = new ImageObject();
            imageObject.readFromParcel(source);
            return imageObject;
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }

    };
    /**
     * Used when the duration constructor receives zero or a negative value.
     */
    public static final int DEFAULT_IMAGE_DURATION = 4000;

    /**
     * Reused on every applyOutputRectangle call and passed to setShowRectangle, so its contents
     * reflect the last layout computed.
     */
    private final Rect mSetShowRect = new Rect();

    public ImageObject() {
    }

    public ImageObject(ImageObject source) {
        super(source);
    }

    @Override
    public M clone() {
        return new ImageObject(this);
    }

    /*
     * 指定时长
     */
    public ImageObject(int duration) {
        // For example, ImageObject(0) and ImageObject(-5) both get 4000, while ImageObject(2500)
        // keeps 2500.
        setIntrinsicDuration(duration <= 0 ? DEFAULT_IMAGE_DURATION : duration);
    }

    public ImageObject(int format, int width, int height) {
        this(format, null, width, height);
    }

    /**
     * data may be null, as the three-argument constructor passes it.
     */
    public ImageObject(int format, byte[] data, int width, int height) {
        this();
        setWidth(width);
        setHeight(height);
        setImageFormat(format, data);
    }

    /**
     * File-backed images start with a static animation type.
     */
    public ImageObject(String mediaPath, int duration, int width, int height) {
        this(duration);
        setWidth(width);
        setHeight(height);
        setMediaFilePath(mediaPath);
        setAnimationType(AnimationType.STATIC);
    }

    private byte[] intToByteArray(int myInt) {
        // Little-endian packing: 0x11223344 becomes the bytes 44 33 22 11.
        byte[] byteArray = new byte[4];
        byteArray[0] = (byte) (myInt & 0xff);
        byteArray[1] = (byte) (myInt >> 8 & 0xff);
        byteArray[2] = (byte) (myInt >> 16 & 0xff);
        byteArray[3] = (byte) (myInt >> 24 & 0xff);
        return byteArray;
    }

    @Override
    public void applyOutputRectangle(int viewWidth, int viewHeight, EnhanceVideoEditor editor) {
        float clipAspect = getClipAspectRatio();
        int viewMode = getLayoutMode();

        int outputWidth = viewWidth;
        int outputHeight = viewHeight;
        // With owner resolution, output size is the view size when both sides are positive;
        // otherwise it is the start clip rectangle, falling back to intrinsic size when that
        // rectangle is empty.
        if (isTransformOwnerResolutionEnabled()) {
            if (getViewWidth() > 0 && getViewHeight() > 0) {
                outputWidth = getViewWidth();
                outputHeight = getViewHeight();
            } else {
                Rect rect = getValidClipRectangleStart();
                if (rect.isEmpty()) {
                    outputWidth = getIntrinsicWidth();
                    outputHeight = getIntrinsicHeight();
                } else {
                    outputWidth = rect.width();
                    outputHeight = rect.height();
                }
            }
        }

        // Starts as the full output; layout mode 0 leaves it unchanged and never calls
        // setShowRectangle here.
        mSetShowRect.set(0, 0, outputWidth, outputHeight);

        if (viewMode != 0) {
            // Aspect ratios are compared after floor1, so small differences that round to the same
            // value leave the full rectangle.
            if (M.floor1(clipAspect) != M.floor1(outputWidth
                    / (float) outputHeight)) {
                if (viewMode == 2) {
                    M.getClipDstRect(clipAspect, outputWidth,
                            outputHeight, mSetShowRect);
                } else {
                    // Other non-zero modes centre the clip: in a 1920×1080 output with aspect 1.0,
                    // destWidth is 1080, giving left 420 and right 1500.
                    int destWidth = Math.round(outputHeight * clipAspect);

                    if (outputWidth >= destWidth) {
                        mSetShowRect.left = (outputWidth - destWidth) / 2;
                        mSetShowRect.right = mSetShowRect.left + destWidth;
                        mSetShowRect.top = 0;
                        mSetShowRect.bottom = outputHeight;
                    } else {
                        // Tall output case: in a 1080×1920 output with aspect 1.7778, destHeight
                        // is 607, giving top 656 and bottom 1263.
                        int destHeight = (int) (outputWidth / clipAspect);

                        mSetShowRect.left = 0;
                        mSetShowRect.right = outputWidth;
                        mSetShowRect.top = (outputHeight - destHeight) / 2;
                        mSetShowRect.bottom = mSetShowRect.top + destHeight;

                    }
                }

            }
            setShowRectangle(mSetShowRect, null);
        }

        // Zoom out runs from the show rectangle to that rectangle scaled 1.05 about the output
        // centre, and zoom in runs the reverse. A full 1000×1000 rectangle scales to (-25, -25,
        // 1025, 1025); the shared static matrix is reset before use.
        if (getAnimationType()
                == AnimationType.ZOOM_OUT) {
            RectF src = new RectF(mSetShowRect);
            RectF dest = new RectF();
            M.matrix.reset();
            M.matrix.setScale(1.05f, 1.05f, outputWidth / 2.0f, outputHeight / 2.0f);
            M.matrix.mapRect(dest, src);
            setShowRectangle(src, dest);
        } else if (getAnimationType()
                == AnimationType.ZOOM_IN) {
            RectF src = new RectF(mSetShowRect);
            RectF dest = new RectF();
            M.matrix.reset();
            M.matrix.setScale(1.05f, 1.05f, outputWidth / 2.0f, outputHeight / 2.0f);
            M.matrix.mapRect(dest, src);
            setShowRectangle(dest, src);
        }
        // The superclass receives the chosen output size, which may differ from the view size
        // passed in.
        super.applyOutputRectangle(outputWidth, outputHeight, editor);
    }

    /**
     * 是否循环显示
     */
    public void enableRepeat(boolean enable) {
        if (enable) {
            appendFlag(8L);
        } else {
            removeFlag(8L);
        }
    }

    public void enableTransformOwnerResolution(boolean enable) {
        if (enable) {
            appendFlag(8388608L);
        } else {
            removeFlag(8388608L);
        }
    }

    /**
     * 写入视频时，是否对资源进行预载
     */
    public void enableWritingPreloading(boolean isCache) {
        // Acts only on an actual change, then queues rebuild code 2.
        if (isCache != existsFlag(32L)) {
            if (isCache) {
                appendFlag(32L);
            } else {
                removeFlag(32L);
            }

            rebuildOpList.add(2L);
        }
    }

    @Override
    public int getDuration(boolean original) {
        // Effective duration divides by speed: 4000 at speed 2.0 gives 2000; a speed of 0 falls
        // back to the superclass value.
        if (!original && getSpeed() != 0) {
            return (int) (super.getDuration(false) / getSpeed());
        }
        return super.getDuration(original);
    }

    public int getMaxSideLimited() {
        return native_getInteger(MO_INDEX_VISUAL_MAX_SIDE_LIMITED);
    }

    @Override
    public int getMediaObjectType() {
        return 2;
    }

    public float getSpeed() {
        // Speed is stored in hundredths in the low 16 bits: a stored 150 reads as 1.5.
        return (native_getLong(MO_INDEX_SPEED) & 0xFFFFL) / 100.0f;
    }

    @Override
    public int getViewHeight() {
        return super.getViewHeight();
    }

    @Override
    public int getViewWidth() {
        return super.getViewWidth();
    }

    public boolean isTransformOwnerResolutionEnabled() {
        return existsFlag(8388608L);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        native_setData(BYTES_INDEX_MEDIA_SOURCE_BYTES, source.createByteArray());
    }

    /**
     * @return 是否开启了循环显示功能
     */
    public boolean repeatEnabled() {
        return existsFlag(8L);
    }

    public void setDefaultZoomAnimation(boolean zoomOut) {
        setAnimationType(zoomOut ? AnimationType.ZOOM_OUT : AnimationType.ZOOM_IN);
    }

    @Override
    public void setIntrinsicDuration(int duration) {
        super.setIntrinsicDuration(duration);
    }

    /**
     * 设置压缩尺寸限制
     */
    public void setMaxSideLimited(int size) {
        native_setData(MO_INDEX_VISUAL_MAX_SIDE_LIMITED, size);
    }

    /**
     * 图像数据变化时更新引用源
     */
    public ImageObject setMediaSourceBytes(byte[] data, int width,
                                           int height) {
        // Identical bytes are skipped; new bytes clear the file path, set the size and queue
        // rebuild code 3.
        if (!Arrays.equals(native_getByteArray(BYTES_INDEX_MEDIA_SOURCE_BYTES), data)) {
            setMediaFilePath(null);
            setWidth(width);
            setHeight(height);
            native_setData(BYTES_INDEX_MEDIA_SOURCE_BYTES, data);
            rebuildOpList.add(3L);
        }
        return this;
    }

    /**
     * 设置颜色背景式ImageObject源
     */
    public ImageObject setMediaSourceColor(int color) {
        // The colour becomes a 1×1 little-endian source through setMediaSourceBytes.
        return setMediaSourceBytes(intToByteArray(color), 1, 1);
    }

    public boolean setSpeed(float speed) {
        // Accepts 0.1 to 100, stored ×100 and truncated, so 1.5 stores 150 and 100 stores 10000;
        // out-of-range values return false unchanged.
        if (speed >= 0.1 && speed <= 100) {
            native_setData(MO_INDEX_SPEED, (long) (100 * speed));
            return true;
        }
        return false;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state, matching the read order in readFromParcel.
        dest.writeByteArray(native_getByteArray(BYTES_INDEX_MEDIA_SOURCE_BYTES));
    }
}
