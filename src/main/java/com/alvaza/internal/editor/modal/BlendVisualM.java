/*
 * A visual media item that composites a second source onto the main picture using a numeric blend
 * mode. The blend type and the mask type share one external-property long at index 3: the low 32
 * bits hold the blend type and the high 32 bits hold the mask type. setBlendMaskType writes only
 * when the blend type is already BLEND_TYPE_MASK, so every constructor sets the blend type first.
 * The mix source is either a path stored through setMediaSourcePath(1, 0, …) or a top-level
 * MGroup. In the MGroup case, its native handle and that of a placeholder main-picture ImageObject
 * go into native array 2. writeToParcel and readFromParcel mirror each other, writing or reading a
 * presence byte before each optional reference.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.BlendParameters;

/**
 * 混合层(画中画),视频合成
 */
public class BlendVisualM extends VisualM {
    /**
     * Media path given to the placeholder ImageObject created for the main picture, by the group
     * constructor and by the six-argument constructor when filePath is null.
     */
    private static final String MAIN_PICTURE = "Main_Picture";
    /**
     * Picture in picture
     */
    public static final int BLEND_TYPE_OVERLAY_ALPHA = 1;
    /**
     * Screen blend mode
     */
    public static final int BLEND_TYPE_SCREEN = 2;
    /**
     * Reverse alpha
     */
    public static final int BLEND_TYPE_SCREEN_REVERSE = 3;
    /**
     * Mask
     */
    public static final int BLEND_TYPE_MASK = 4;
    /**
     * Reverse mask
     */
    public static final int BLEND_TYPE_MASK_REVERSE = 5;
    /**
     * Picture matting
     */
    public static final int BLEND_TYPE_GRAY_ALPHA = 6;
    /**
     * setChromaColor acts only when the blend type is one of these two chroma-key values.
     */
    public static final int BLEND_TYPE_CHROMA_KEY = 8;
    public static final int BLEND_TYPE_CHROMA_KEY_2 = 9;
    public static final int BLEND_TYPE_DARKEN = 10;
    public static final int BLEND_TYPE_OVERLAY = 11;
    public static final int BLEND_TYPE_MULTIPLY = 12;
    public static final int BLEND_TYPE_LIGHTEN = 13;
    public static final int BLEND_TYPE_HARD_LIGHT = 14;
    public static final int BLEND_TYPE_SOFT_LIGHT = 15;
    public static final int BLEND_TYPE_LINEAR_BURN = 16;
    public static final int BLEND_TYPE_COLOR_BLEND = 17;
    public static final int BLEND_TYPE_COLOR_BURN = 18;
    public static final int BLEND_TYPE_COLOR_DODGE = 19;
    /**
     * Built in system filter
     */
    public static final int BLEND_TYPE_ACV_FILTER = 65536;

    /**
     * Mask disabled
     */
    public static final int BLEND_MASK_TYPE_NONE = 0;

    /**
     * Left right type
     */
    public static final int BLEND_MASK_TYPE_LR = 1;
    /**
     * Top bottom type
     */
    public static final int BLEND_MASK_TYPE_TB = 2;


    /**
     * Builds through the private no-argument constructor and then readFromParcel, so the read
     * order there must match writeToParcel.
     */
    public static final Parcelable.Creator<BlendVisualM> CREATOR = new Parcelable.Creator<BlendVisualM>() {

        @Override
        public BlendVisualM createFromParcel(Parcel source) {
            BlendVisualM blendVisualM = new BlendVisualM();
            blendVisualM.readFromParcel(source);
            return blendVisualM;
        }

        @Override
        public BlendVisualM[] newArray(int size) {
            return new BlendVisualM[size];
        }

    };
    /**
     * Placeholder for the main picture; stays null for path-based constructors that receive a
     * non-null filePath, in which case setBlendSourceFilterType returns false.
     */
    private ImageObject mSourceByMain;
    /**
     * Top-level group supplying the mix items; set only by the group constructor or by parcel
     * reading, and exposed through getMixGroup.
     */
    private MGroup mBlendMixByGroup;

    private BlendVisualM() {
    }

    /**
     * Both references are assigned rather than copied, so a clone and its source share the same
     * placeholder image and mix group.
     */
    public BlendVisualM(BlendVisualM source) {
        super(source);
        mSourceByMain = source.mSourceByMain;
        mBlendMixByGroup = source.mBlendMixByGroup;
    }

    /**
     * 复制本混合层
     */
    @Override
    public M clone() {
        return new BlendVisualM(this);
    }

    /**
     * 混合源添加滤镜
     *
     * @param filterType 滤镜类型
     * @return 是否存在混合源
     */
    public boolean setBlendSourceFilterType(int filterType) {
        return setBlendSourceFilterType(filterType, null);
    }

    /**
     * 混合源添加滤镜
     *
     * @param filterType 滤镜类型
     * @return 是否存在混合源
     */
    public boolean setBlendSourceFilterType(int filterType, FilterParameters filterParameters) {
        // Appending the normal filter is switched off before the filter type is applied to the
        // placeholder; with no placeholder nothing changes and false is returned.
        if (mSourceByMain != null) {
            mSourceByMain.setNeedAppendNormalFilter(false);
            mSourceByMain.setFilterType(filterType, filterParameters);
            return true;
        }
        return false;
    }

    /**
     * 使用指定混合模式,此模式下不需要指定混合文件路径
     *
     * @param imageFormat 图像格式
     * @param blendType   混合模式
     */
    public BlendVisualM(int imageFormat, int blendType) {
        // No mix path or group is set, so the blend mode alone drives compositing; the mask-type
        // call is a no-op unless blendType is BLEND_TYPE_MASK.
        setImageFormat(imageFormat, null);
        setBlendType(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);
    }

    /**
     * 使用自定义混合模式,混合时使用指定group中混合项;
     *
     * @param blendType 自定义混合模式
     */
    public BlendVisualM(int blendType, MGroup mGroup) {
        // The group must be non-null and top-level; a group that has a parent is rejected before
        // any state is touched.
        if (mGroup == null) {
            throw new NullPointerException("Blend mix group  is null");
        }
        if (mGroup.getParentGroup() != null) {
            throw new IllegalArgumentException("Blend mix group can`t be child group.");
        }
        // 背景图片
        setIntrinsicDuration(0);
        // The layer gets zero duration and size and no own file; the group's timeline range is
        // also reset to 0..0 below.
        setWidth(0);
        setHeight(0);
        setBlendType(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);
        setMediaFilePath(null);
        mSourceByMain = new ImageObject();
        mSourceByMain.setMediaFilePath(MAIN_PICTURE);
        mBlendMixByGroup = mGroup;
        mBlendMixByGroup.setTimelineRange(0, 0);
        // Each SEO child has force-group turned off so it is drawn as part of this mix rather than
        // on its own.
        for (int i = 0; i < mGroup.getChildCount(); i++) {
            VisualM visualM = mGroup.getChildAt(i);
            if (visualM instanceof SEO) {
                SEO seo = (SEO) visualM;
                seo.enableForceGroup(false);
            }
        }

        // Slot 1 of native array 2 takes the placeholder's handle and slot 2 takes the group's;
        // recycle writes 0 into both slots.
        native_setArrayData(2, 1, mSourceByMain == null ? 0 : mSourceByMain.m_lNativeHandle);
        native_setArrayData(2, 2, mBlendMixByGroup != null ? mBlendMixByGroup.m_lNativeHandle : 0);

    }

    /**
     * 图片类型混合
     *
     * @param mixPath   图像; 注意：只支持相同的图像分辨率
     * @param blendType 混合模式
     */
    public BlendVisualM(int blendType, String mixPath) {
        // Delegates with a null filePath, so a placeholder main picture is created and mixPath
        // becomes the mix source; a null mixPath throws, whatever the mode.
        this(null, 0, 0, 0, blendType, mixPath);
    }

    /**
     * 视频类混合
     *
     * @param filePath  视频或其他显示源
     * @param blendType 混合模式
     */
    public BlendVisualM(String filePath, int blendType) {
        if (filePath == null) {
            throw new IllegalArgumentException("Blend media invalid.");
        }
        VisualM mediaObject;
        // The created media object is used only to read duration, width and height; a null result
        // rejects the path.
        mediaObject = (VisualM) EnhanceVideoEditor.createMediaObject(filePath);
        if (mediaObject == null) {
            throw new IllegalArgumentException("Blend media invalid.");
        }
        setIntrinsicDuration(mediaObject.getIntrinsicDuration());
        setWidth(mediaObject.getWidth());
        setHeight(mediaObject.getHeight());
        setBlendType(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);
        setMediaFilePath(filePath);
    }


    /**
     * Picture in picture
     *
     * @param filePath 背景视频或其他显示源
     * @param duration 时长
     * @param w        宽度
     * @param h        高度
     */
    public BlendVisualM(String filePath, int duration, int w, int h) {
        // Defaults to BLEND_TYPE_SCREEN with no separate mix file, so filePath must be non-null
        // here or the main constructor throws.
        this(filePath, duration, w, h, BLEND_TYPE_SCREEN, null);
    }

    /**
     * Picture in picture
     *
     * @param blendType 混合模式
     */
    public BlendVisualM(String filePath, int duration, int w, int h, int blendType) {
        this(filePath, duration, w, h, blendType, null);
    }

    /**
     * Picture in picture
     *
     * @param blendType 遮罩模式下，未指定mixFile时以filePath作为遮罩源
     */
    public BlendVisualM(String filePath, int duration, int w, int h, int blendType, String mixFile) {
        setIntrinsicDuration(duration);
        setWidth(w);
        setHeight(h);
        setBlendType(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);
        setMediaFilePath(filePath);
        // Without a file of its own, the layer uses the placeholder image as its main picture.
        if (filePath == null) {
            mSourceByMain = new ImageObject();
            mSourceByMain.setMediaFilePath(MAIN_PICTURE);
        }
        // For mask modes, mixFile becomes source (1, 0); without it, filePath serves as the mask
        // source and mask type LR is requested. For example, ("a.mp4", 3000, 640, 360,
        // BLEND_TYPE_MASK, null) stores 4 in the low bits and 1 in the high bits. Under
        // BLEND_TYPE_MASK_REVERSE the LR request changes nothing.
        if (blendType == BLEND_TYPE_MASK
                || blendType == BLEND_TYPE_MASK_REVERSE) {
            if (mixFile != null) {
                setMediaSourcePath(1, 0, mixFile);
            } else {
                if (filePath == null) {
                    throw new IllegalArgumentException("Mix media path invalid.");
                }
                setMediaSourcePath(1, 0, filePath);
                setBlendMaskType(BLEND_MASK_TYPE_LR);
            }
        } else {
            // Non-mask modes need at least one of filePath and mixFile; mixFile, when present, is
            // stored as source (1, 0).
            if (filePath == null) {
                if (mixFile == null) {
                    throw new IllegalArgumentException("Mix media path invalid.");
                }
            }
            if (mixFile != null) {
                setMediaSourcePath(1, 0, mixFile);
            }
        }
    }

    /**
     * set color key for chroma factor.
     *
     * @param color 抠像颜色
     */
    @SuppressWarnings("SpellCheckingInspection")
    public void setChromaColor(int color) {
        if (getBlendType() == BLEND_TYPE_CHROMA_KEY
                || getBlendType() == BLEND_TYPE_CHROMA_KEY_2
                ) {
            // The key colour goes to filter type 0 both as the constructor argument and under
            // "colorKey"; other blend modes ignore the call.
            setFilterType(0, new FilterParameters(color).put("colorKey", color));
        }
    }

    /**
     * Flag value 16 marks forced software processing, read back by forceSWEnabled.
     */
    public void enableForceSW(boolean isEnable) {
        if (isEnable) {
            appendFlag(16L);
        } else {
            removeFlag(16L);
        }
    }

    /**
     * 混合层不处理混合参数，调用无效
     *
     * @param blendParameters 混合参数
     * @return this
     * @see BlendParameters
     */
    @Override
    @Deprecated
    public VisualM setBlendParameters(BlendParameters blendParameters) {
        // The parameters are discarded and nothing is stored.
        return this;
    }

    public boolean forceSWEnabled() {
        return existsFlag(16L);
    }

    public int getBlendType() {
        // Casting to int keeps only the low 32 bits, dropping the mask type: a stored value of (1L
        // << 32) | 4 reads as 4.
        return (int) getExternalProperty(EP_INDEX_BLEND_TYPE);
    }

    @Override
    public int getMediaObjectType() {
        return 6;
    }

    public MGroup getMixGroup() {
        return this.mBlendMixByGroup;
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // A presence byte of 1 means a parcelable follows; otherwise the field keeps its current
        // value, which is null for an instance made by CREATOR.
        if (source.readByte() == 1) {
            mSourceByMain = source.readParcelable(ImageObject.class.getClassLoader());
        }
        if (source.readByte() == 1) {
            mBlendMixByGroup = source.readParcelable(MGroup.class.getClassLoader());
        }
    }

    @Override
    public synchronized void recycle() {
        // Both references and both native slots are cleared before the superclass releases its own
        // state.
        mSourceByMain = null;
        mBlendMixByGroup = null;
        native_setArrayData(2, 1, 0L);
        native_setArrayData(2, 2, 0L);
        super.recycle();
    }

    public void setBlendMaskType(int blendMaskType) {
        // Only the high half is replaced: with a stored value of 4 and mask type LR (1), the
        // result is 0x1_00000004.
        if (getBlendType() == BLEND_TYPE_MASK) {
            long et = getExternalProperty(EP_INDEX_BLEND_TYPE);
            //  重置高32位
            et &= 0xFFFFFFFFL;
            //  设置传入的遮罩类型
            et |= ((long) blendMaskType << 32);
            setExternalProperty(EP_INDEX_BLEND_TYPE, et);
        }
    }

    /**
     * Index of the external property that packs blend type (low 32 bits) and mask type (high 32
     * bits).
     */
    private static final int EP_INDEX_BLEND_TYPE = 3;

    private void setBlendType(int blendType) {
        // Clearing the low half keeps any mask type: 0x1_00000004 followed by setBlendType(2)
        // becomes 0x1_00000002.
        long et = getExternalProperty(EP_INDEX_BLEND_TYPE);
        //  重置第0-31
        et &= 0xFFFFFFFF00000000L;
        //  填充
        et |= blendType;
        setExternalProperty(EP_INDEX_BLEND_TYPE, et);
    }

    /**
     * 重写该方法，取消对入点，出点，设置两项的对称判断
     */
    @Override
    public boolean setTimelineRange(int timelineStart, int timelineEnd) {
        // Ordering is checked only when both ends are positive, so (800, 500) throws while (0,
        // 500) reaches the superclass unchecked.
        if (timelineEnd > 0 && timelineStart > 0) {
            int duration = timelineEnd - timelineStart;
            if (duration < 0) {
                throw new IllegalArgumentException("Timeline range invalid!");
            }
        }
        return super.setTimelineRange(timelineStart, timelineEnd);
    }

    /**
     * 滤镜混合模式下不支持设置时间范围
     */
    @Override
    public boolean setTimeRange(int inPoint, int outPoint) {
        // With the ACV filter blend type, the in/out range cannot be set at all.
        if (getBlendType() == BLEND_TYPE_ACV_FILTER) {
            throw new IllegalArgumentException("Not supported!");
        }
        return super.setTimeRange(inPoint, outPoint);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each optional reference is preceded by a presence byte, matching the reads in
        // readFromParcel.
        if (mSourceByMain != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(mSourceByMain, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        if (mBlendMixByGroup != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(mBlendMixByGroup, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    @Override
    public void setIntrinsicDuration(int time) {
        super.setIntrinsicDuration(time);
    }
}
