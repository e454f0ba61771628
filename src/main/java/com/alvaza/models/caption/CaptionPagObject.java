/*
 * Models one PAG-file layer placed on the video as a picture-in-picture: the file path,
 * replaceable texts and image slots, display rect, angle, alpha, timeline, repeat range, filters,
 * in/out animations and key frames. Settings are only collected on this object. They reach a
 * PAGObject when applyTo runs, either onto the bound object through coreApply or onto a freshly
 * created one through toPAGObject. A host BaseVirtual set by setVirtualVideo is what update and
 * refresh pass this object to; without a host both do nothing. Times are kept as float seconds and
 * converted with MiscUtils.s2ms when applied.
 */
package com.alvaza.models.caption;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.annotation.AnimationType;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.PAGObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.Pip;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.ModelBase;
import com.alvaza.utils.MiscUtils;

import java.util.Collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import common.Copyable;
import timeline.CaptionLayerBuilder;

/**
 * 带有.Pag文件的 静态图片，动图，pag特效字 PagAE  片头片尾 等等 都由此类支持
 *
 * @see CaptionAnimation
 * @see Pip
 * @see ReplaceableText
 */

public class CaptionPagObject extends ModelBase implements Parcelable, Copyable<CaptionPagObject>, Pip {

    /**
     * 有动画返回true, 否则返回false
     */
    @Override
    public boolean existsAnimation() {
        // True only when the in/out animation map holds an entry; key frames in
        // keyFrameAnimateList are not counted here.
        return animations != null && !animations.isEmpty();
    }

    /**
     * 获取指定入场退场动画
     *
     * @param animationType see {@link AnimationType}
     * @return 对应的动画
     */
    @Override
    public SimpleAnimation getAnimation(@AnimationType int animationType) {
        // Returns null when nothing is stored for this type, for example after setAnimation was
        // called with an id of 0 or less.
        return animations.get(animationType);
    }

    /**
     * 设置入场退场动画动画
     *
     * @param type        see {@link AnimationType}
     * @param animationId 需要设置的动画id {@link IAnimation#getId()}
     * @param end         动画时长
     * @return 本对象
     */
    public CaptionPagObject setAnimation(@AnimationType int type, int animationId, float end) {
        // Passes end as the duration with offset 0, and that overload starts at 0. So
        // setAnimation(1, 7, 0.5f) stores animation 7 spanning 0 to 0.5.
        return setAnimation(type, animationId, end, 0);
    }

    /**
     * 给贴纸特效添加IN OUT 动画
     *
     * @param type        see {@link AnimationType}
     * @param animationId animation id
     * @param start       动画开始时间
     * @param end         动画结束时间
     * @param offset      动画offset
     * @return 本对象
     */
    public CaptionPagObject setAnimation(@AnimationType int type, int animationId, float start, float end, float offset) {
        // Only the type values 1, 2 and 3 are accepted; any other type leaves the map unchanged
        // and still returns this for chaining.
        if (type != 1 && type != 2 && type != 3
        ) {
            return this;
        }
        // A non-positive id is treated as a removal of whatever animation that type had.
        if (animationId <= 0) {
            animations.remove(type);
            return this;
        }
        // A negative span is dropped and keeps any earlier animation of that type; for example
        // start 1 and end 0.5 stores nothing. A zero-length span is still stored.
        float duration = end - start;
        if (duration >= 0) {
            animations.put(type, new SimpleAnimation(animationId, start, end, false, offset));
        }
        return this;
    }

    public CaptionPagObject setAnimation(int type, final IAnimation animation, float duration) {
        // Uses the id of the given animation and treats duration as the end time counted from 0,
        // with no offset; a null animation fails on getId.
        return setAnimation(type, animation.getId(), duration, 0);
    }

    /**
     * 给PAG 图层 添加IN OUT 动画
     *
     * @param type        see {@link AnimationType}
     * @param animationId 需要设置的动画id {@link IAnimation#getId()}
     * @param duration    动画时长
     * @param offset      动画offset
     * @return 本对象
     */
    public CaptionPagObject setAnimation(@AnimationType int type, int animationId, float duration, float offset) {
        // Fixes the start at 0, so the duration becomes the end time of the stored animation.
        return setAnimation(type, animationId, 0, duration, offset);
    }

    /**
     * 批量设置动画
     *
     * @param list ArrayList<AnimationObject>
     * @return CaptionPagObject
     * @see AnimationObject
     */
    public CaptionPagObject setAnimationList(List<AnimationObject> list) {
        // Replaces the list contents in place and recreates the list if setNormalAnimate left it
        // null. A null or empty argument leaves it empty. The entries are the caller's objects,
        // not copies.
        if (keyFrameAnimateList == null) {
            keyFrameAnimateList = new ArrayList<>();
        } else {
            keyFrameAnimateList.clear();
        }
        if (list != null && !list.isEmpty()) {
            keyFrameAnimateList.addAll(list);
        }
        return this;
    }

    /**
     * 当 repeatStart 和 repeatEnd 的时间差大于零时生效
     */
    private float repeatEnd;
    private float repeatStart;

    /**
     * 返回重复播放的结束时间
     *
     * @return float
     */
    public float getRepeatEnd() {
        return repeatEnd;
    }

    /**
     * 设置需要重复播放的结束位置
     *
     * @param endTime 结束时间
     */
    public void setRepeatEnd(float endTime) {
        repeatEnd = endTime;
    }

    /**
     * 返回重复播放的起点时间
     *
     * @return float
     */
    public float getRepeatStart() {
        return repeatStart;
    }

    /**
     * 设置需要重复播放的起点时间
     *
     * @param startTime float
     */
    public void setRepeatStart(float startTime) {
        repeatStart = startTime;
    }


    /**
     * The host that update and refresh forward to. It is set by setVirtualVideo, cleared in
     * finalize, and shared by reference with copies.
     */
    private transient BaseVirtual virtualVideo;
    private String path;
    /**
     * Starts as the rect (0,0,1,1) and is scaled against the parent by
     * CaptionLayerBuilder.scaleRectF in applyTo. Because the field is final, copies and parcel
     * reads overwrite its values instead of replacing the object.
     */
    final private RectF showRectF = new RectF(0, 0, 1, 1);
    /**
     * Positions in this list match the replaceable-text indexes of the PAG file, because applyTo
     * writes each entry by its index.
     */
    private ArrayList<ReplaceableText> sparseTexts = new ArrayList<>();//是在给定Pag 文件中的 PAGText 的setText
    /**
     * Slots that were never replaced hold null, and applyTo skips those as well as empty paths.
     */
    private ArrayList<String> sparseImages = new ArrayList<>();//在给定Pag 文件中的 PAGImage 的setImageUrl
    /**
     * 起点时间
     */
    private float start = 0;
    /**
     * 结束时间
     */
    private float end = 3f;
    /**
     * Handed with filterList to CaptionLayerBuilder.applyFilterAndAnimation when applied.
     */
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;

    private int angle;//顺时针角度

    /**
     * Stays null until changeFilterList or a parcel read sets it. Copies share this same list
     * instance.
     */
    private List<VisualFilterConfig> filterList;

    private List<AnimationObject> keyFrameAnimateList = new ArrayList<>();
    /**
     * Keyed by the type values 1 to 3 that setAnimation accepts; a copy receives its own copy of
     * each entry.
     */
    private HashMap<Integer, SimpleAnimation> animations = new HashMap<>();


    /**
     * Converted by CaptionLayerBuilder.setAlphaFromFraction when applied. setAlpha stores any
     * value without a range check.
     */
    private float alpha = 1;
    private boolean autoSize = false;
    /**
     * getReplaceableItem rechecks this against the list size, because getSparseText exposes the
     * live list and a caller can shrink it.
     */
    private int index = 0;//显示给定的pag文件 中的text
    /**
     * Set only through bindInternalObject or by copying. It is the target of coreApply and is also
     * returned as the bind object and the insert anchor.
     */
    private transient PAGObject bindInternalObject;
    /**
     * Filled from the PAG file by the path constructor or by the setters, and stays 0 otherwise.
     */
    private int bindInternalObjectHeight = 0;
    private int bindInternalObjectWidth = 0;
    /**
     * BaseVirtualView size
     */
    private Point parentSize = new Point(1, 1);

    /**
     * An empty model with no path gets one blank replaceable text, so index 0 is valid from the
     * start.
     */
    public CaptionPagObject() {
        ensureDefaultText();
    }


    /**
     * Opens the PAG file once to read its pixel size and its replaceable image and text slots. The
     * created object is only read: bindInternalObject stays null until it is set.
     */
    public CaptionPagObject(String pagPath) {
        this.path = pagPath;
        // The cast expects the factory to return a PAGObject for this path, and a
        // ClassCastException follows otherwise.
        PAGObject pagObject = (PAGObject) EnhanceVideoEditor.createMediaObject(EnhanceVideoEditor.getContext(), this.path, false, false);
        int size = pagObject.getReplaceableImageNum();
        sparseImages = new ArrayList<>(size);
        // 预留可替换图片的位置，未替换的项在应用时跳过
        for (int i = 0; i < size; i++) {
            sparseImages.add(null);
        }
        bindInternalObjectHeight = pagObject.getHeight();
        bindInternalObjectWidth = pagObject.getWidth();
        // No blank default text is added here, so a file without replaceable texts leaves
        // sparseTexts empty and index 0 invalid.
        size = pagObject.getReplaceableTextNum();
        sparseTexts = new ArrayList<>(size);
        PAGObject.ReplaceableText text;
        for (int i = 0; i < size; i++) {
            text = pagObject.getReplaceableText(i);
            // Each entry is built from the file's own replaceable text at the same index.
            sparseTexts.add(new ReplaceableText(text));
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Drops the host reference before the superclass finalizer runs.
        virtualVideo = null;
        super.finalize();
    }

    /**
     * 获取原始的PAGObject
     *
     * @return PAGObject
     */
    public PAGObject getBindInternalObject() {
        return bindInternalObject;
    }

    @Override
    public Object getBindObject() {
        // Returns the same object as getBindInternalObject, typed as Object for the overridden
        // method.
        return bindInternalObject;
    }

    /**
     * 返回获取原始的PAGObject对应的高度
     * <p> 无旋转角度</p>
     *
     * @return int
     * @see #getBindInternalObject()
     */
    public int getBindInternalObjectHeight() {
        return bindInternalObjectHeight;
    }

    public void setBindInternalObjectHeight(int height) {
        bindInternalObjectHeight = height;
    }

    /**
     * 返回获取原始的PAGObject对应的宽度
     * <p> 无旋转角度</p>
     *
     * @return int
     * @see #getBindInternalObject()
     */
    public int getBindInternalObjectWidth() {
        return bindInternalObjectWidth;
    }

    public void setBindInternalObjectWidth(int width) {
        bindInternalObjectWidth = width;
    }

    private void ensureDefaultText() {
        // Adds only when the list is empty, so a second call never adds another blank entry.
        if (sparseTexts.isEmpty()) {
            sparseTexts.add(new ReplaceableText(new PAGObject.ReplaceableText()));
        }
    }

    /**
     * 获取可替换文字的数量
     *
     * @return int
     */
    public int getReplaceableTextNum() {
        return sparseTexts.size();
    }


    /**
     * 获取文字信息
     *
     * @param index index
     * @return text
     */
    public String getText(int index) {
        // An out-of-range index returns an empty string instead of throwing, unlike
        // getReplaceableText.
        if (index >= 0 && index < sparseTexts.size()) {
            return sparseTexts.get(index).text;
        }
        return "";
    }

    /**
     * 获取文字信息
     *
     * @param index index
     * @return ReplaceableText
     */
    public ReplaceableText getReplaceableText(int index) {
        // No bounds check: an invalid index throws IndexOutOfBoundsException from ArrayList.
        return sparseTexts.get(index);
    }

    /**
     * 当前需要显示的 text 如果 index 不匹配 会返回 null
     *
     * @return ReplaceableText
     */
    public ReplaceableText getReplaceableItem() {
        // Null when the current index no longer fits sparseTexts.
        if (isIndexValid()) {
            return sparseTexts.get(index);
        }
        return null;
    }

    private boolean isIndexValid() {
        return index >= 0 && index < sparseTexts.size();
    }

    /**
     * 获取可替换图片的数量
     *
     * @return int
     */
    public int getReplaceableImageNum() {
        return sparseImages.size();
    }

    /**
     * 获取 文字信息
     *
     * @return ArrayList
     */
    public ArrayList<ReplaceableText> getSparseText() {
        // Returns the live list, so a caller's edits change what applyTo writes next.
        return sparseTexts;
    }

    /**
     * 修改文字信息
     *
     * @param index index
     * @param text  text
     */
    public void replaceText(final int index, ReplaceableText text) {
        // An out-of-range index is ignored. This can replace existing slots only and never grows
        // the list.
        if (index >= 0 && index < sparseTexts.size()) {
            sparseTexts.set(index, text);
        }
    }

    /**
     * 修改图片信息
     *
     * @param index    index
     * @param filePath filePath
     */
    public void replaceImage(final int index, String filePath) {
        TextUtils.isEmpty(filePath);
        // Only slots that already exist can be filled. A null or empty path is stored, but applyTo
        // skips it, so that slot keeps the file's own image.
        if (index >= 0 && index < sparseImages.size()) {
            sparseImages.set(index, filePath);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so the two must change
     * together. Fields outside the stream, such as flipType, animations, index and the bound
     * object, keep their defaults.
     */
    public CaptionPagObject(Parcel source) {
        repeatStart = source.readFloat();
        repeatEnd = source.readFloat();
        path = source.readString();
        RectF rectF = source.readParcelable(RectF.class.getClassLoader());
        if (rectF != null) {
            showRectF.set(rectF);
        }
        sparseTexts = source.createTypedArrayList(ReplaceableText.CREATOR);
        sparseImages = source.createStringArrayList();
        start = source.readFloat();
        end = source.readFloat();
        angle = source.readInt();
        filterList = source.createTypedArrayList(VisualFilterConfig.CREATOR);
        // A null list written by writeToParcel reads back as null; getAnimationList recreates it
        // when needed.
        keyFrameAnimateList = source.createTypedArrayList(AnimationObject.CREATOR);
        alpha = source.readFloat();
    }

    /**
     * Texts, animation entries and key frames are copied one element at a time, and the image list
     * is copied with its strings shared. filterList, the bound PAGObject and the host are shared
     * by reference.
     */
    public CaptionPagObject(CaptionPagObject obj) {
        path = obj.path;
        virtualVideo = obj.virtualVideo;
        sparseTexts = new ArrayList<>();
        if (!obj.sparseTexts.isEmpty()) {
            for (ReplaceableText os : obj.sparseTexts) {
                sparseTexts.add(os.copy());
            }
        }
        sparseImages = new ArrayList<>(obj.sparseImages);
        showRectF.set(obj.getShowRectF());
        // Copies the x and y values into this object's own Point, not the Point itself.
        Point o = obj.parentSize;
        parentSize.set(o.x, o.y);
        setTimeline(obj.getStart(), obj.getEnd());
        angle = obj.angle;
        filterList = obj.filterList;
        repeatStart = obj.repeatStart;
        repeatEnd = obj.repeatEnd;
        autoSize = obj.autoSize;
        alpha = obj.alpha;
        index = obj.index;
        bindInternalObject = obj.bindInternalObject;
        bindInternalObjectHeight = obj.getBindInternalObjectHeight();
        bindInternalObjectWidth = obj.getBindInternalObjectWidth();
        for (Integer type : obj.animations.keySet()) {
            animations.put(type, obj.animations.get(type).copy());
        }
        flipType = obj.flipType;
        // A source whose list was nulled by setNormalAnimate leaves the new list empty.
        if (obj.keyFrameAnimateList != null && !obj.keyFrameAnimateList.isEmpty()) {
            for (AnimationObject oo : obj.keyFrameAnimateList) {
                keyFrameAnimateList.add(oo.copy());
            }
        }
    }

    public void bindInternalObject(PAGObject object) {
        // A null argument is ignored, so this method cannot clear the binding.
        if (object == null) {
            return;
        }
        bindInternalObject = object;
    }

    /**
     * 设置 宿主对象
     *
     * @param baseVirtual
     */
    public void setVirtualVideo(BaseVirtual baseVirtual, BaseVirtualView virtualView) throws InvalidArgumentException {
        virtualVideo = baseVirtual;
        if (baseVirtual == null || virtualView == null) {
            throw new InvalidArgumentException("setVirtualVideo 参数不能为null");
        }
        // The parent size comes from the preview size. A non-positive preview size leaves the
        // earlier parent size in place.
        setParentSize(virtualView.getPreviewWidth(), virtualView.getPreviewHeight());
    }

    public void coreApply(BaseVirtual.Size parent) {
        // Writes the current settings onto the bound PAGObject in place.
        applyTo(parent, this, bindInternalObject);
    }

    public PAGObject toPAGObject(BaseVirtual.Size parent) {
        // Builds a new object from path on each call and leaves the bound object untouched.
        PAGObject obj = (PAGObject) EnhanceVideoEditor.createMediaObject(EnhanceVideoEditor.getContext(), path, false, false);
        applyTo(parent, this, obj);
        return obj;
    }

    /**
     * Applies in this order: repeat range, texts, images, placement, timeline, alpha, filters and
     * animations, then key frames.
     */
    private static void applyTo(BaseVirtual.Size parent, CaptionPagObject info, PAGObject obj) {
        int repeatStart = MiscUtils.s2ms(info.repeatStart);
        int repeatEnd = MiscUtils.s2ms(info.repeatEnd);
        // Repeat is set only when the end lies after the start, for example 1.0 to 2.5 s. The
        // defaults 0 and 0 set nothing.
        if (info.repeatEnd > info.repeatStart) {
            obj.setRepeatTimeline(repeatStart, repeatEnd);
        }
        int count = info.sparseTexts.size();
        for (int i = 0; i < count; i++) {
            // Every text entry is pushed at its list index, which must match the file's
            // replaceable-text index.
            obj.replaceText(i, info.sparseTexts.get(i).toObject());
        }
        count = info.sparseImages.size();
        for (int i = 0; i < count; i++) {
            String path = info.sparseImages.get(i);
            // Skips the null placeholders from the path constructor as well as empty paths.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            obj.replaceImage(i, path);
        }
        RectF rectF = CaptionLayerBuilder.scaleRectF(info.showRectF, parent);
        obj.setShowAngle(0);
        obj.setBlendEnabled(true);
        obj.enableRepeat(true);//默认开启 Repeat
        int angle = info.angle;
        obj.setShowAngle(angle, angle);
        // The position is the rect's top-left corner. The scale is rect width over object width: a
        // 540-wide rect on a 1080-wide object gives 0.5.
        obj.setPositionAndScale(new PointF(rectF.left, rectF.top), rectF.width() / obj.getWidthf());
        obj.setTimelineRange(MiscUtils.s2ms(info.start), MiscUtils.s2ms(info.end));

        CaptionLayerBuilder.setAlphaFromFraction(obj, info.getAlpha());
        // Duration in seconds, for example start 1 and end 4 give 3. Filters and animations
        // receive it through MiscUtils.s2ms, while applyKeyFrames receives the raw seconds value.
        float duration = info.getEnd() - info.getStart();
        CaptionLayerBuilder.applyFilterAndAnimation(info.getFlipType(), info.getFilterList(), obj, info, MiscUtils.s2ms(duration));
        // getAnimationList never returns null, so applyKeyFrames always gets a list, possibly
        // empty.
        List<AnimationObject> animationObjectList = info.getAnimationList();
        CaptionLayerBuilder.applyKeyFrames(animationObjectList, parent, duration, obj);
    }

    public void setParentSize(int surfaceWidth, int surfaceHeight) {
        // Zero or negative sizes are ignored and the last valid size is kept, which is 1×1 at
        // first.
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            parentSize.set(surfaceWidth, surfaceHeight);
        }
    }

    /**
     * 获取当前 Pip 的索引位置 对不同高度 Pip 类似于 Z 轴坐标
     *
     * @return 当前画中画的索引位置
     */
    @Override
    public VisualM getInsertAtImp() {
        // Returns the bound PAGObject, or null before bindInternalObject is called.
        return bindInternalObject;
    }

    /**
     * 根据当前设置更新
     */
    public void update() {
        //刷新显示
        if (virtualVideo != null) {
            // Does nothing until setVirtualVideo has supplied a host.
            virtualVideo.updatePip(this, false);
        }
    }

    /**
     * 刷新显示
     */
    public void refresh(boolean precise) {
        if (virtualVideo == null) {
            return;
        }
        // Hands this object to the host's addPip with a null second argument and the given precise
        // flag.
        virtualVideo.addPip(this, null, precise);
    }

    /**
     * 以 precise 模式刷新显示
     */
    public void refreshMeasuring() {
        refresh(true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor's read order.
        dest.writeFloat(repeatStart);
        dest.writeFloat(repeatEnd);
        dest.writeString(path);
        dest.writeParcelable(showRectF, flags);
        dest.writeTypedList(sparseTexts);
        dest.writeStringList(sparseImages);
        dest.writeFloat(start);
        dest.writeFloat(end);
        dest.writeInt(angle);
        // A null filterList is written as a null list and read back as null.
        dest.writeTypedList(filterList);
        dest.writeTypedList(keyFrameAnimateList);
        dest.writeFloat(alpha);
    }

    public static final Creator<CaptionPagObject> CREATOR = new Creator<CaptionPagObject>() {
        @Override
        public CaptionPagObject createFromParcel(Parcel source) {
            return new CaptionPagObject(source);
        }

        @Override
        public CaptionPagObject[] newArray(int size) {
            return new CaptionPagObject[size];
        }
    };

    /**
     * copy 新对象
     *
     * @return copy
     */
    public CaptionPagObject copy() {
        return new CaptionPagObject(this);
    }

    public float getStart() {
        return start;
    }

    public void setStart(float start) {
        this.start = start;
    }

    /**
     * 更新时间轴
     *
     * @param start start s
     * @param end   end s
     */
    public void setTimeline(float start, float end) {
        // No check that end comes after start; applyTo passes both to setTimelineRange as they
        // are.
        this.start = start;
        this.end = end;
    }


    /**
     * 获取当前是第几个文本
     *
     * @return int
     */
    public int getIndex() {
        return index;
    }

    /**
     * 需要显示的文本
     *
     * @param index index
     */
    public void setIndex(int index) {
        // An out-of-range index is ignored and the previous value is kept.
        if (index >= 0 && index < this.sparseTexts.size()) {
            this.index = index;
        }
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    /**
     * get Alpha
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * 设置透明度
     *
     * @param alpha
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }


    /**
     * 返回指定的文件路径
     */
    public String getPath() {
        return path;
    }

    /**
     * 获取当前 画中画 的拉伸区域
     *
     * @return 画中画的拉伸区域
     * @see #setShowRectF(RectF)
     */
    public RectF getShowRectF() {
        // Returns a copy, so editing it does not move the layer; use setShowRectF to change it.
        return new RectF(showRectF);
    }

    /**
     * 设置当前 画中画 的展示区域
     *
     * @param rectF 展示区域范围
     */
    public void setShowRectF(RectF rectF) {
        // A null or empty rect, meaning zero or negative width or height, is ignored.
        if (rectF != null && !rectF.isEmpty()) {
            showRectF.set(rectF);
        }
    }

    /**
     * 获取 Position 的倾斜角度
     *
     * @return 倾斜角度 (以 顺时针 0-360 度)
     */
    public int getAngle() {
        return angle;
    }

    /**
     * 设置 当前主体 Pip 的倾斜角度
     *
     * @param angle 倾斜角度(以 顺时针 0-360 度)
     */
    public void setAngle(int angle) {
        // The value is not normalised; applyTo applies it as it is.
        this.angle = angle;
    }

    /**
     * 获取翻转类型
     *
     * @return 翻转类型
     */
    public FlipType getFlipType() {
        return flipType;
    }

    /**
     * 设置翻转类型
     *
     * @param mFlipType mFlipType
     */
    public CaptionPagObject setFlipType(FlipType mFlipType) {
        this.flipType = mFlipType;
        return this;
    }

    /**
     * 获取结束时间
     *
     * @return 结束点，单位秒
     */
    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    /**
     * 获取当前Pip 附带的特效列表
     *
     * @return 特效列表
     * @see #changeFilterList
     */
    public List<VisualFilterConfig> getFilterList() {
        return filterList;
    }

    /**
     * 更改特效列表
     *
     * @param filters Pip 特效列表
     * @throws InvalidArgumentException 非法参数
     */
    public void changeFilterList(List<VisualFilterConfig> filters) throws InvalidArgumentException {
        // Clears in place, and copies share this list instance, so they see the change too.
        if (filterList == null) {
            filterList = new ArrayList<>();
        } else {
            filterList.clear();
        }
        if (filters != null && !filters.isEmpty()) {
            filterList.addAll(filters);
        }
    }

    /**
     * 获取 关键帧动画列表
     *
     * @return 不可修改的关键帧动画列表
     * @see #setKeyAnimate(List)
     */
    public List<AnimationObject> getKeyFrameAnimateList() {
        if (keyFrameAnimateList != null) {
            // Returns a read-only view, or an immutable empty list after setNormalAnimate set the
            // field to null.
            return Collections.unmodifiableList(keyFrameAnimateList);
        }
        return Collections.emptyList();
    }

    /**
     * Same replacement as setAnimationList, without returning this.
     */
    public void setKeyAnimate(List<AnimationObject> list) {
        if (this.keyFrameAnimateList == null) {
            this.keyFrameAnimateList = new ArrayList<>();
        } else {
            this.keyFrameAnimateList.clear();
        }
        if (list != null && !list.isEmpty()) {
            this.keyFrameAnimateList.addAll(list);
        }
    }

    @Deprecated
    public void setNormalAnimate(CaptionAnimation animation) {
        // Sets the key-frame list to null; the getters then yield empty lists, and setKeyAnimate
        // or setAnimationList recreate it.
        keyFrameAnimateList = null;
    }

    /**
     * 返回 动画数据
     *
     * @return 动画列表
     */
    public List<AnimationObject> getAnimationList() {
        // Recreates a null list so applyTo and callers always get a non-null read-only view.
        if (keyFrameAnimateList == null) {
            keyFrameAnimateList = new ArrayList<>();
        }
        return Collections.unmodifiableList(keyFrameAnimateList);
    }

    @Override
    public String toString() {
        return "CaptionPagObject{" +
                "mPath='" + path + '\'' +
                ", mShowRectF=" + showRectF +
                ", mSparseTextSize=" + sparseTexts.size() +
                ", mSparseImageSize=" + sparseImages.size() +
                '}';
    }
}
