/*
 * Describes one blur, mosaic or watermark region laid over the main video for a time range, with
 * its position, angle, strength and animations. apply() turns the region into a CaptionLiteObject,
 * loaded from the file at mBlurPath or drawn as a white placeholder bitmap. updateImp() syncs the
 * animations into that object and asks the BaseVirtual to refresh the region. That refresh happens
 * only after apply() has run and once setVirtualVideo() has supplied the engine and preview. State
 * crosses processes through a versioned Parcel format whose read order mirrors writeToParcel.
 */
package com.alvaza.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.annotation.Keep;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.MosaicFilter;

import java.util.ArrayList;
import java.util.List;

import timeline.CoreConfigStore;

/**
 * 去水印、 模糊、 马赛克
 */
@Keep
public class DewatermarkObject implements Parcelable, com.alvaza.models.Pip {
    /**
     * Parcel creation goes through the Parcel constructor, which accepts both versioned and
     * headerless data.
     */
    public final static Creator<DewatermarkObject> CREATOR = new Creator<DewatermarkObject>() {

        public DewatermarkObject createFromParcel(Parcel in) {
            return new DewatermarkObject(in);
        }

        public DewatermarkObject[] newArray(int size) {
            return new DewatermarkObject[size];
        }
    };
    private final static String TAG = "DewatermarkObject";
    /**
     * Written first by writeToParcel so the reader can tell versioned parcels from ones that start
     * directly with the start time.
     */
    private final static String VER_TAG = "191030DewatermarkObject";
    // 版本号
    private final static int VER = 3;
    // 水印动画
    @Deprecated
    private transient CaptionAnimation mImageAnim;
    private float mStartTimeline;
    private float mEndTimeline = 3.0f;
    /* 父级布局大小*/
    private Point parentSize = new Point(1, 1);
    /*叠加到主视频的设置区域， 针对主视频使用*/
    private RectF mDisplayRectF = new RectF();
    // 用于获取虚拟视频中对象信息
    private transient CaptionLiteObject mLiteObject;
    private transient BaseVirtual mVirtual;
    private transient BaseVirtualView mVirtualView;
    /**
     * Set by apply() and kept in the parcel. Until it is true, updateImp() never pushes changes to
     * the virtual video.
     */
    private boolean isApplyEd = false;
    /*模糊、马赛克、 水印*/
    private DewatermarkObject.Type mType = DewatermarkObject.Type.mosaic;
    /*当前值 0 - 1*/
    private float mValue = 0.5f;
    /**
     * Set from outside through bindInternalObject. fastRefresh, getInsertAtImp and recycle act
     * according to whether it is a MosaicFilter or an AnimationEffects.
     */
    private transient Object mBindInternalObject;
    /*模糊时的 文件路径*/
    private String mBlurPath;
    /*叠加到主视频的角度*/
    private int mAngle;
    private List<AnimationObject> mAnimationObjectList = new ArrayList<>();
    /**
     * Pixel size of the last lite object built by apply(). It lets apply() reuse that object when
     * the region's size changes by less than 5 px.
     */
    private transient int lastBmpWidth;
    private transient int lastBmpHeight;

    public DewatermarkObject() {
    }

    /**
     * @param blurPath 已经做好 模糊 或者 水印的地址
     */
    public DewatermarkObject(String blurPath) {
        // A ready-made file path means the region is treated as blur.
        mType = Type.blur;
        mBlurPath = blurPath;
    }

    /**
     * 可以简单拷贝， 不存在的属性， 需使用者自己设置
     */
    @Deprecated
    public DewatermarkObject(DewatermarkObject copy) {
        if (null != copy) {
            mVirtual = copy.mVirtual;
            mVirtualView = copy.mVirtualView;

            mStartTimeline = copy.mStartTimeline;
            mEndTimeline = copy.mEndTimeline;
            // values()[ordinal] yields the same constant as copy.mType.
            mType = DewatermarkObject.Type.values()[copy.mType.ordinal()];
            if (null != copy.mLiteObject) {
                mLiteObject = copy.mLiteObject.copy();
            }
            if (null != copy.mDisplayRectF) {
                mDisplayRectF.set(copy.mDisplayRectF);
            }
            mBindInternalObject = copy.mBindInternalObject;
            parentSize.set(copy.parentSize.x, copy.parentSize.y);
            mValue = copy.mValue;
            mBlurPath = copy.mBlurPath;
            setAnimationList(copy.mAnimationObjectList);
        }
    }

    public DewatermarkObject(Parcel in) {
        // Remembered so the parcel can be rewound when the version header is absent.
        int position = in.dataPosition();
        String verTag = in.readString();
        if (VER_TAG.equals(verTag)) {
            int ver = in.readInt();
            // Fields are read in writeToParcel's order: angle, path, animation list, value. Since
            // VER is 3, current parcels carry all of them.
            if (ver >= 3) {
                mAngle = in.readInt();
                mBlurPath = in.readString();
            }
            if (ver >= 2) {
                mAnimationObjectList = in.createTypedArrayList(AnimationObject.CREATOR);
            }
            if (ver >= 1) {
                mValue = in.readFloat();
            }
        } else {
            // Without the tag, the string just read was really the start time, so rewinding lets
            // the common fields be read from the beginning.
            in.setDataPosition(position);
        }
        mStartTimeline = in.readFloat();
        mEndTimeline = in.readFloat();
        mImageAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        parentSize = in.readParcelable(Point.class.getClassLoader());
        mDisplayRectF = in.readParcelable(RectF.class.getClassLoader());
        mLiteObject = in.readParcelable(CaptionLiteObject.class.getClassLoader());
        isApplyEd = in.readByte() != 0;
        // Stored as an ordinal, so reordering the Type constants changes the meaning of saved
        // parcels.
        mType = Type.values()[in.readInt()];
    }

    /**
     * With a bitmap, its bytes are copied into the lite object; otherwise the lite object is
     * loaded from the path through the app context. Both paths then receive the current angle,
     * time range and display rect.
     */
    private CaptionLiteObject createSubObject(String path, Bitmap bmp) {
        CaptionLiteObject liteObject;
        if (null != bmp) {
            byte[] bytes = BitmapUtils.bitmap2Bytes(bmp);
            liteObject = new CaptionLiteObject(bytes, bmp.getWidth(), bmp.getHeight());
        } else {
            liteObject = new CaptionLiteObject(CoreConfigStore.getContext(), path);
        }
        liteObject.setAngle(mAngle);
        liteObject.setTimelineRange(getTimelineStart(), getTimelineEnd());
        liteObject.setShowRectF(mDisplayRectF);
        return liteObject;
    }

    /*当前的唯一标识 不可复制*/
    private int getId() {
        // Object.hashCode is not overridden here, so each instance, including each copy, gets its
        // own id.
        return this.hashCode();
    }

    /**
     * The animation list is synced whenever a lite object exists. The engine update also needs
     * isApplyEd plus both the virtual video and the view.
     */
    private void updateImp() {
        if (null != mLiteObject) {
            mLiteObject.setAnimationList(mAnimationObjectList);
        }
        if (isApplyEd && null != mVirtual && null != mVirtualView) {
            mVirtual.updateDewatermark(mVirtualView, this, false);
        }
    }

    public void apply() throws InvalidArgumentException {
        apply(true);
    }

    @Override
    public Object getBindObject() {
        return mBindInternalObject;
    }

    /**
     * 用于绑定底层对象
     *
     * @param bindObject 底层对象
     */
    public void bindInternalObject(Object bindObject) {
        mBindInternalObject = bindObject;
    }

    /**
     * 复制
     */
    public DewatermarkObject copy() {
        // Unlike the copy constructor, this leaves the virtual video, view, bound object and
        // isApplyEd unset, so the copy must be attached and applied again.
        DewatermarkObject copy = new DewatermarkObject();
        copy.mStartTimeline = mStartTimeline;
        copy.mEndTimeline = mEndTimeline;
        copy.mImageAnim = mImageAnim;

        copy.parentSize = new Point(parentSize);
        copy.mDisplayRectF = new RectF(mDisplayRectF);
        if (mLiteObject != null) {
            copy.mLiteObject = mLiteObject.copy();
        }
        copy.mType = mType;
        copy.mValue = mValue;
        copy.mBlurPath = mBlurPath;
        copy.mAngle = mAngle;
        // A new list holding the same AnimationObject instances.
        copy.mAnimationObjectList = new ArrayList<>(mAnimationObjectList);
        return copy;
    }

    /**
     * 快速刷新， 主要调整各种位置属性后使用
     */
    public void fastRefresh() {
        // Re-sends only the angle and region to a bound MosaicFilter, sized to the preview,
        // without rebuilding the lite object or calling apply().
        if (null != mLiteObject && null != mVirtualView) {
            Object o = getBindObject();
            if (o instanceof MosaicFilter) {
                MosaicFilter mosaicFilter = (MosaicFilter) o;
                BaseVirtual.Size size = new BaseVirtual.Size(mVirtualView.getPreviewWidth(), mVirtualView.getPreviewHeight());
                mosaicFilter.applyRegion(mAngle, size, mDisplayRectF);
            }
        }
    }

    public List<AnimationObject> getAnimationList() {
        // A copy, so callers cannot change the internal list without going through
        // setAnimationList.
        return new ArrayList<>(mAnimationObjectList);
    }

    public RectF getDisplayRect() {
        // The live rect; changing it skips the lite-object sync done by setShowRectF.
        return mDisplayRectF;
    }

    @Override
    public VisualM getInsertAtImp() {
        // A MosaicFilter contributes its blend visual, while an AnimationEffects is itself the
        // visual; anything else gives null.
        Object o = getBindObject();
        if (o instanceof MosaicFilter) {
            return ((MosaicFilter) o).getBlendVisual();
        }
        if (o instanceof AnimationEffects) {
            return (AnimationEffects) o;
        }
        return null;
    }

    public CaptionLiteObject getLiteObject() {
        return mLiteObject;
    }

    /*结束时间*/
    public float getTimelineEnd() {
        return mEndTimeline;
    }

    /*开始时间*/
    public float getTimelineStart() {
        return mStartTimeline;
    }

    /*当前设置的类型*/
    public Type getType() {
        return mType;
    }

    /*强度 (0 - 1f)*/
    public float getValue() {
        return mValue;
    }

    /**
     * 移动到草稿箱路径下
     *
     * @param newPath 目标绝对路径
     */
    public void moveToDraft(final String newPath) {
        // When a path exists, the lite object is moved and, if a blur path was set, mBlurPath
        // follows the moved file. mLiteObject is then cleared in every case, so the next apply()
        // builds a new one.
        if (null != mLiteObject) {
            if (null != mLiteObject.getPath()) {
                mLiteObject = mLiteObject.moveToDraft(newPath);
                // 自动更新调整后的文件
                if (null != mLiteObject && !TextUtils.isEmpty(mBlurPath)) {
                    mBlurPath = mLiteObject.getPath();
                }
            }
            mLiteObject = null;
        }
    }

    /**
     * 退出编辑模式
     */
    public void quitEditCaptionMode(boolean doValid) {
        // With doValid, a full apply is attempted and any exception is only printed. Otherwise the
        // current state is pushed as is. The view is refreshed either way.
        if (doValid) {
            try {
                apply(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateImp();
        }
        if (null != mVirtualView) {
            mVirtualView.refresh();
        }
    }

    /**
     * 回收底层资源
     */
    public void recycle() {
        // Releases whichever engine object is bound and then unbinds it, so later fastRefresh and
        // getInsertAtImp calls find nothing.
        Object bindObject = getBindObject();
        if (bindObject instanceof AnimationEffects) {
            ((AnimationEffects) bindObject).recycle();
        } else if (bindObject instanceof MosaicFilter) {
            ((MosaicFilter) bindObject).release();
        }
        this.bindInternalObject(null);
    }

    /**
     * 删除当前对象
     */
    public void remove() {
        // Does nothing until setVirtualVideo has supplied both the virtual video and the view.
        if (null != mVirtual && null != mVirtualView) {
            mVirtual.deleteDewatermark(mVirtualView, this);
        }
    }

    /* 设置对象的旋转角*/
    public void setAngle(int angle) {
        mAngle = angle;
    }

    /*  设置动画库信息， 特别注意， 必须在 apply(FALSE) 前 调用才有效果*/
    public void setAnimationList(List<AnimationObject> animationObjects) {
        // The list can be null after reading a parcel, so it is recreated here instead of cleared.
        if (null == mAnimationObjectList) {
            mAnimationObjectList = new ArrayList<>();
        } else {
            mAnimationObjectList.clear();
        }
        if (null != animationObjects && animationObjects.size() > 0) {
            mAnimationObjectList.addAll(animationObjects);
        }
    }

    /**
     * 设置当前的区域与类型
     *
     * @param type     类型
     * @param showRect 参与叠加到主视频的区域
     */
    public void setMORectF(Type type, RectF showRect) throws InvalidArgumentException {
        if (null == type || (null == showRect || showRect.isEmpty())) {
            throw new InvalidArgumentException("showRectF is  " + null + " , type is " + type);
        } else {
            mType = type;
            // Goes through setShowRectF so an existing lite object also receives the new region.
            setShowRectF(showRect);
        }
    }

    /**
     * 设置类型
     */
    public void setMOType(Type type) throws InvalidArgumentException {
        if (null == type) {
            throw new InvalidArgumentException("type is null");
        }
        mType = type;
    }

    /*设置父级布局的大小*/
    public void setParentSize(int parentWidth, int parentHeight) {
        parentSize.set(parentWidth, parentHeight);
    }

    public void setShowRectF(RectF rectF) {
        // Copies the values, so later changes to the caller's rect do not affect this object.
        mDisplayRectF.set(rectF);
        if (null != mLiteObject) {
            mLiteObject.setShowRectF(mDisplayRectF);
        }
    }

    public void setTimelineRange(float start, float end) {
        // Defaults to pushing the change at once.
        setTimelineRange(start, end, true);
    }

    /*设置强度*/
    public void setValue(float v) {
        if (v != mValue) {
            // Clamped to 0..1, so 1.7 is stored as 1 and -0.2 as 0.
            mValue = Math.max(0, Math.min(1, v));
            updateImp();
        }
    }

    /**
     * 设置当前使用的 虚拟视频 与 预览窗
     *
     * @param virtual        虚拟视频
     * @param baseVirtualView 预览窗
     */
    public void setVirtualVideo(BaseVirtual virtual, BaseVirtualView baseVirtualView) throws InvalidArgumentException {
        // Both fields are stored before the null check, so a failing call still replaces them.
        mVirtual = virtual;
        mVirtualView = baseVirtualView;
        if (null == mVirtual || null == mVirtualView) {
            throw new InvalidArgumentException("setVirtualVideo virtual is null | virtualView is null ");
        }
        // The word layout's size becomes parentSize, which apply() uses to turn the display rect
        // into pixels.
        setParentSize(mVirtualView.getWordLayout().getWidth(), mVirtualView.getWordLayout().getHeight());
    }

    @Override
    public String toString() {
        return "DewatermarkObject{" +
                ", hashCode=" + this.hashCode() +
                ", mType=" + mType +
                ", mValue=" + mValue +
                ", mStartTimeline=" + mStartTimeline +
                ", mEndTimeline=" + mEndTimeline +
                ", mAngle=" + mAngle +
                ", parentSize=" + parentSize +
                ", mDisplayRectF=" + mDisplayRectF +
                ", isApplyEd=" + isApplyEd +
                '}';
    }

    /**
     * @param virtual 虚拟视频， 需要明确指定
     */
    public void update(BaseVirtual virtual) {
        // Replaces the virtual video, keeping the current view, and then pushes the state.
        mVirtual = virtual;
        updateImp();
    }

    /**
     * @param virtual 虚拟视频， 需要明确指定
     */
    @Deprecated
    public void updateCaption(BaseVirtual virtual) {
        this.update(virtual);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor's reads exactly: header, version
        // fields, then the common fields.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(mAngle);
        dest.writeString(mBlurPath);
        dest.writeTypedList(mAnimationObjectList);
        dest.writeFloat(mValue);
        dest.writeFloat(mStartTimeline);
        dest.writeFloat(mEndTimeline);
        // Written even though the field is transient, because the reader expects this slot.
        dest.writeParcelable(mImageAnim, flags);
        dest.writeParcelable(parentSize, flags);
        dest.writeParcelable(mDisplayRectF, flags);
        dest.writeParcelable(mLiteObject, flags);
        dest.writeByte((byte) (isApplyEd ? 1 : 0));
        dest.writeInt(mType.ordinal());
    }

    /**
     * 执行 配置好的特效对象
     *
     * @param updateNow 执行当前对象属性
     */
    public void apply(boolean updateNow) throws InvalidArgumentException {
        // Watermark regions skip this block, so they keep whatever lite object they already have.
        if (mType == Type.mosaic || mType == Type.blur) {
            // For example, a 1080x1920 parent with a 0.5x0.25 rect gives a 540x480 bitmap.
            int bmpW = (int) (parentSize.x * mDisplayRectF.width());
            int bmpH = (int) (parentSize.y * mDisplayRectF.height());
            // The existing lite object is reused when the blur file exists or the size is within 5
            // px of the last build; only its rect, angle and range are refreshed.
            if (null != mLiteObject && (FileUtils.isExist(mBlurPath)
                    || (Math.abs(lastBmpHeight - bmpH) < 5 && Math.abs(lastBmpWidth - bmpW) < 5))) {
                mLiteObject.setShowRectF(new RectF(mDisplayRectF));// 必须new ， 此值必须 new
                mLiteObject.setAngle(mAngle);
                mLiteObject.setTimelineRange(getTimelineStart(), getTimelineEnd());
            } else {
                if (FileUtils.isExist(mBlurPath)) {
                    // Records the loaded file's own size, not bmpW and bmpH.
                    mLiteObject = createSubObject(mBlurPath, null);
                    lastBmpWidth = mLiteObject.getWidth();
                    lastBmpHeight = mLiteObject.getHeight();
                } else {
                    // A white placeholder of the region's pixel size. Its bytes are copied in
                    // createSubObject, so it can be recycled right after.
                    Bitmap bmp = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);
                    canvas.drawColor(Color.WHITE);
                    canvas.save();
                    mLiteObject = createSubObject(null, bmp);
                    bmp.recycle();
                    lastBmpHeight = bmpH;
                    lastBmpWidth = bmpW;
                }
            }
        }
        isApplyEd = true;
        // With updateNow false, only the animations are synced and the engine is not asked to
        // update.
        if (updateNow) {
            updateImp();
        } else if (null != mLiteObject) {
            mLiteObject.setAnimationList(mAnimationObjectList);
        }
    }

    public void setTimelineRange(float start, float end, boolean apply) {
        // Unchanged ranges are ignored. Mosaic and blur update only when a lite object exists,
        // while watermark updates without one.
        if (mStartTimeline != start || mEndTimeline != end) {
            mStartTimeline = start;
            mEndTimeline = end;
            if (mType == Type.mosaic || mType == Type.blur) {
                if (null != mLiteObject && apply) {
                    mLiteObject.setTimelineRange(start, end);
                    updateImp();
                }
            } else if (mType == Type.watermark) {
                if (apply) {
                    updateImp();
                }
            }
        }
    }

    /**
     * Persisted by ordinal in writeToParcel, so constant order is part of the parcel format.
     */
    public enum Type {
        /** 模糊*/
        blur,
        /** 马赛克*/
        mosaic,
        /** 水印*/
        watermark
    }
}
