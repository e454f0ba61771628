/*
 * Models a caption built from one or more CaptionItem text items and optional frame-by-frame
 * CaptionLiteObject layers, and turns them into LabelObject, lite and mask objects that are pushed
 * to a BaseVirtual engine. Geometry is held in showRectF (the display rect), originRect (showRectF
 * shrunk by 1/scale around its centre) and parentSize, and RectFHelper.fixShow converts these
 * rects for the labels. refreshSize lays the items out and derives originRect. refresh either
 * rebuilds or reuses the engine objects and then calls updateCaptionExtObject, while
 * fastRefreshRectF only moves and rotates the objects that already exist. Most engine work needs
 * setVirtualVideo to have been called first. State is written to a Parcel under a marker string
 * and version number, and copy() deep-copies items and animations while sharing the engine
 * references.
 */
package com.alvaza.models.caption;

import android.content.BroadcastReceiver;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.annotation.AnimationType;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.ModelBase;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.RectFHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import timeline.BroadcastHub;
import timeline.CaptionLayerBuilder;
import timeline.FilterApplier;

import calviren.CalviRenHelper;
import calviren.MultiItemLayoutHelper;

import common.Copyable;

/**
 * <b>功能描述：</b>高级字幕类，可以对字幕进行旋转、缩放及动画设置<br>
 * <br>
 */
public class CaptionExtObject extends ModelBase implements Parcelable, Copyable<CaptionExtObject>, Pip {
    /**
     * 默认缩放比例
     */
    public static final float DEFAULT_SCALE = 1.0f;
    /**
     * 字幕项列表
     */
    private ArrayList<CaptionItem> captionItems = new ArrayList<CaptionItem>();
    /**
     * 逐帧效果字幕数据
     */
    private ArrayList<CaptionLiteObject> captionLites = new ArrayList<>();

    /**
     * Engine that receives the built objects, assigned by setVirtualVideo and not parcelled.
     * removeListLiteObject, cutoverCaption, refresh and applyZOrderOnTop return early while it is
     * null.
     */
    private transient BaseVirtual virtual;

    /**
     * Scene the caption is placed in. When it is set, timelines are taken from getSceneStart
     * instead of startTimeline and endTimeline.
     */
    private transient Scene applyScene;

    /**
     * Bound internal object returned by getBindObject and used by getInsertAtImp. It is neither
     * parcelled nor copied.
     */
    private transient CaptionSeo internalSeo;
    /**
     * Optional group; when it is non-null, labels are positioned relative to its start rectangle
     * by placeLabelInGroup instead of by placeLabel.
     */
    private transient MGroup childGroup;
    /**
     * 显示区域
     */
    private RectF showRectF = new RectF(0.4f, 0.3f, 0.6f, 0.7f);

    /**
     * Labels rebuilt by createLabelObjects, one for each CaptionItem that yields a label. The list
     * is final, so callers of getLabelObjectList see it refilled in place.
     */
    private final transient ArrayList<LabelObject> labelObjects = new ArrayList<LabelObject>();
    /**
     * 逐帧效果字幕数据
     */
    private ArrayList<FrameInfo> frameInfos = new ArrayList<>();
    /**
     * 逐帧效果时间列表
     */
    private ArrayList<TimeArray> timeArrays = new ArrayList<>();

    /**
     * 九宫格拉伸九宫格框
     */
    private final RectF ninePatch = new RectF();
    /**
     * 九宫格拉伸缩放比例 横向，竖向
     */
    private final float[] ninePatchScale = new float[2];
    /**
     * Fallback reference rect used when an item's original text rect is empty, in refreshSize,
     * computeLabelPadding and recoverFixPaddingLabel. setNinePatch empties it.
     */
    @Deprecated
    private final RectF defaultRect = new RectF();

    /**
     * Working rect for the mask band, rebuilt on every mask update, so it is transient.
     */
    private final transient RectF maskRect = new RectF(0, 0, 1, 1);
    /**
     * 遮罩透明度
     */
    private float maskAlpha = 1f;
    /**
     * 遮罩颜色，Integer.MIN_VALUE 表示无遮罩
     */
    private int maskColor = Integer.MIN_VALUE;

    /**
     * Start of the caption's timeline. endTimeline minus this gives the duration that is added to
     * the scene offset when a scene is applied.
     */
    protected float startTimeline;
    /**
     * Defaults to 1, so a new caption spans 0 to 1 until setTimeline or setEnd changes it.
     */
    protected float endTimeline = 1f;
    /**
     * 旋转角度
     */
    private float rotateCaption;
    /**
     * Mask object created lazily by updateMaskObject. It is reset to null whenever maskColor
     * changes or becomes Integer.MIN_VALUE.
     */
    private transient CaptionLiteObject maskLite;
    /**
     * Unscaled caption rect, meaning showRectF shrunk by 1/scale. For example, a show height of
     * 0.2 at scale 2 gives an origin height of 0.1. refreshShowRectF and correctScale keep these
     * two rects and scale consistent.
     */
    private final RectF originRect = new RectF();
    /**
     * 字幕透明度
     */
    private float alpha = 1f;
    /**
     * Caption zoom relative to originRect. Label size uses it multiplied by parentScale unless
     * autoSize is on.
     */
    private float scale = DEFAULT_SCALE;
    /**
     * 优先显示的width,height
     */
    private Point parentSize = new Point(1, 1);

    /**
     * 是否需要自动适应字幕字体大小
     */
    private boolean autoSize = false;
    /**
     * 0: 不需要，>0:自动换行
     */
    @SerializedName(alternate = {"nLimitMaxWidthF"}, value = "wordWarpSize")
    private float wordWarpSize = 0f;
    /**
     * 是否自动换行 wordWarpSize>0
     */
    private boolean autoWrap = false;
    /**
     * 关键帧动画
     */
    private List<AnimationObject> keyAnimates;
    /**
     * 整体动画，key 为 AnimationType
     */
    private final HashMap<Integer, SimpleAnimation> animations = new HashMap<>();
    /**
     * 当前作用的文字object
     */
    private int index = 0;

    /**
     * Legacy whole-caption animation. It is mutually exclusive with keyAnimates: each setter
     * clears the other, and key frames are applied only while this is null.
     */
    @Deprecated
    private CaptionAnimation normalAnimate;

    /**
     * Ratio of the new preview width to the previous width, computed in setParentSize. It stays 1
     * when centre positioning is on or when scaling is not requested.
     */
    private float parentScale = 1f;

    /**
     * When true, labels are positioned by their centre and item rects come from getActualShowRect;
     * otherwise the top-left corner and item.getShowRect() are used.
     */
    private boolean enableCenterPosition = false;

    /**
     * 平铺配置 null 表示不需要平铺
     */
    private TilingConfig tilingConfig;
    /**
     * Random UUID for each new instance. A parcel of version 2 or later overwrites it, and copy()
     * keeps the source's id.
     */
    private String id = UUID.randomUUID().toString();

    public CaptionExtObject() {
    }

    /**
     * 设置label的旋转角度、旋转中心、透明度及缩放
     */
    private void applyLabelTransform(LabelObject obj, boolean tilingStyle, RectF showAfterTransform, int itemAngle, CaptionItem item, boolean multiItems) {
        // The pivot is the caption centre expressed as a fraction of the item rect. For example,
        // with the caption centre at x=0.5 and an item rect centred at 0.4 with width 0.2:
        // (0.5-0.4)+0.1=0.2, and 0.2/0.2 gives a pivot of 1.0, the item's right edge.
        float pivotX = (showRectF.centerX() - showAfterTransform.centerX()) + showAfterTransform.width() / 2;
        pivotX = pivotX / showAfterTransform.width();
        float pivotY = (showRectF.centerY() - showAfterTransform.centerY()) + showAfterTransform.height() / 2;
        pivotY = pivotY / showAfterTransform.height();
        // When tiling, only the item's own angle is used, because buildTilingGroup receives
        // rotateCaption separately. Otherwise the two angles add and are negated. For example, an
        // item angle of 10 with rotateCaption 30.7 gives (int)(-40.7) = -40.
        final int finalAngle;
        if (tilingStyle) {
            finalAngle = -itemAngle;
        } else {
            finalAngle = (int) (-itemAngle - rotateCaption);
        }
        CaptionLayerBuilder.setAlphaFromFraction(obj, alpha);
        if (autoWrap) {
            //居中/右对齐时按首行背景计算旋转中心
            if (!multiItems) {
                final int alignmentHor = item.getAlignmentHor();
                final int w = obj.getWidth();
                RectF firstLine = item.getIntrinsicRectWithBackground(true);
                if (firstLine != null) {
                    if (alignmentHor == 0) {
                        pivotX = firstLine.centerX() / w;
                    } else if (alignmentHor == 2) {
                        pivotX = 1 - firstLine.centerX() / w;
                    } else {
                        pivotX = .5f;
                    }
                    pivotY = .5f;
                }
            }
            obj.setShowAngle(finalAngle, finalAngle, new PointF(pivotX, pivotY));
        } else {
            obj.setShowAngle(finalAngle, finalAngle, new PointF(pivotX, pivotY));

        }
        // The scale applies after the angle and pivot, and parentScale is ignored when autoSize is
        // on (see getEffectiveScale).
        obj.setScale(getEffectiveScale());
    }

    /**
     * Stores the new scale, then recomputes one side of originRect so that showRectF / scale still
     * equals originRect. This is the inverse of refreshShowRectF.
     */
    public void correctScale(float scale) {
        this.scale = scale;
        // An empty origin or a non-positive scale keeps the new scale but leaves originRect alone,
        // which avoids dividing by zero.
        if (originRect.isEmpty() || scale <= 0) {
            return;
        }
        // With autoSize on, or with no items, the height always follows. For example, a show
        // height of 0.3 and scale 1.5 set the origin height to 0.2. Otherwise the height is
        // adjusted for horizontal text and the width for vertical text.
        if (isAutoSize() || captionItems.isEmpty()) {
            originRect.bottom = originRect.top + showRectF.height() / this.scale;
            return;
        }
        CaptionItem item = captionItems.get(0);
        String content = item.getTextContent();
        if (TextUtils.isEmpty(content)) {
            content = item.getHintContent();
        }
        // If both the text and the hint are empty, the origin is left unchanged.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (item.getVertical() == 0) {
            //横版
            originRect.bottom = originRect.top + showRectF.height() / this.scale;
        } else {
            //竖版
            originRect.right = originRect.left + showRectF.width() / this.scale;
        }
    }

    /**
     * autoSize ignores parentScale. Otherwise, for example, scale 1.5 with parentScale 2 gives 3.
     */
    private float getEffectiveScale() {
        if (autoSize) {
            return scale;
        }
        return scale * parentScale;
    }

    public void setTimeline(float start, float end) {
        this.startTimeline = start;
        this.endTimeline = end;
    }

    /**
     * Resets originRect to empty unless a non-empty source rect is given. showRectF is replaced
     * only by a non-empty rect.
     */
    public void setOriginalRectF(RectF resRectF, RectF showRectF) {
        originRect.set(0, 0, 0, 0);
        if (resRectF != null && !resRectF.isEmpty()) {
            originRect.set(resRectF);
        }
        if (showRectF != null && !showRectF.isEmpty()) {
            this.showRectF.set(showRectF);
        }
    }

    /**
     * @param width       宽
     * @param height      高
     * @param scaleFactor 是否按宽度比例缩放
     */
    public void setParentSize(int width, int height, boolean scaleFactor) {
        // Non-positive sizes are ignored completely, leaving both parentScale and parentSize as
        // they were.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (scaleFactor) {
            if (enableCenterPosition) {
                parentScale = 1f;
            } else {
                // The ratio uses the previous width because parentSize is updated only afterwards.
                // For example, a previous x of 720 and a new width of 1080 give a parentScale of
                // 1.5. The initial parentSize is (1,1).
                parentScale = width * 1f / this.parentSize.x;
            }
        } else {
            parentScale = 1f;
        }
        this.parentSize.set(width, height);
    }

    public void setApplyScene(Scene applyScene) {
        this.applyScene = applyScene;
    }

    public Scene getApplyScene() {
        return applyScene;
    }

    public void addLabel(CaptionItem item) {
        captionItems.add(item);
    }

    /**
     * 按原始显示区域应用各字幕项的字号
     */
    public void applyLabelTextSize() {
        // Font sizes are computed against the pixel width of originRect after fixShowRect, not
        // against the displayed rect.
        if (captionItems != null && !captionItems.isEmpty()) {
            RectF showRect = fixShowRect(originRect);
            for (CaptionItem item : captionItems) {
                item.applyFontSize((int) showRect.width());
            }
        }
    }

    /**
     * 获取当前的CaptionItem
     */
    public CaptionItem getCaptionItem() {
        if (isIndexValid()) {
            return captionItems.get(index);
        }
        return null;
    }

    /**
     * 获取第一个字幕项的label尺寸
     */
    public BaseVirtual.Size getLabelSize() {
        // Reads the label of the first item only, and returns null when there are no items.
        if (!captionItems.isEmpty()) {
            CaptionItem item = captionItems.get(0);
            return new BaseVirtual.Size(item.getLabel().getWidth(), item.getLabel().getHeight());
        } else {
            return null;
        }
    }

    /**
     * 获取所有的CaptionItem
     */
    public ArrayList<CaptionItem> getCaptionAll() {
        // Returns a new list holding the same item objects, so adding to or removing from the list
        // does not affect the caption, but edits to the items do.
        return new ArrayList<CaptionItem>(captionItems);
    }

    /**
     * 是否是逐帧效果字幕
     *
     * @return true 表示存在frameInfos
     */
    public boolean isCaptionLite() {
        return !frameInfos.isEmpty();
    }

    /**
     * 逐帧效果的CaptionLiteObject 列表
     *
     * @param checkLast true 为校验数据的有效性
     */
    public ArrayList<CaptionLiteObject> getCaptionLiteList(boolean checkLast) {
        // Without frame data, the list is returned as is.
        if (frameInfos == null || frameInfos.isEmpty()) {
            return captionLites;
        }
        // With checkLast set, an empty list gets exactly one lite built from frameInfos and
        // timeArrays.
        if (checkLast && captionLites.isEmpty()) {
            CaptionLiteObject lite = CalviRenHelper.createFrameCaption(frameInfos, timeArrays);
            captionLites.add(lite);
        }
        boolean force = false;
        // Lites are re-synchronised by updateLiteObjects if any of them already has a non-empty
        // display rect or if checkLast was requested.
        for (CaptionLiteObject lite : captionLites) {
            if (lite.getShowRectF() != null && !lite.getShowRectF().isEmpty()) {
                force = true;
                break;
            }
        }
        if (force || checkLast) {
            updateLiteObjects(CalviRenHelper.isTilingEnabled(tilingConfig));
        }
        return captionLites;
    }

    public ArrayList<CaptionLiteObject> getCaptionLiteList() {
        return captionLites;
    }

    public void removeListLiteObject() {
        removeListLiteObject(true);
    }

    /**
     * @param refresh 传给底层删除字幕对象时的刷新标志
     */
    public void removeListLiteObject(boolean refresh) {
        // Without an engine, nothing is cleared, including labelObjects and captionLites.
        if (virtual == null) {
            return;
        }
        // The engine delete is skipped when there is nothing to delete, but the local lists are
        // still cleared and rootGroup is dropped.
        if (!labelObjects.isEmpty() || !captionLites.isEmpty()) {
            virtual.deleteSubtitleObject(this, refresh);
        }
        labelObjects.clear();
        captionLites.clear();
        if (rootGroup != null) {
            rootGroup = null;
        }
    }

    public void reset() {
        // removeListLiteObject returns early when there is no engine, so the clears that follow
        // empty the lists in that case as well.
        removeListLiteObject(false);
        labelObjects.clear();
        captionItems.clear();
        captionLites.clear();
        frameInfos.clear();
        timeArrays.clear();
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    /**
     * 旋转角度
     */
    public float getRotateCaption() {
        return rotateCaption;
    }

    /**
     * 旋转角度
     */
    public void setRotateCaption(float rotateCaption) {
        this.rotateCaption = rotateCaption;
    }

    public float getStartTimeline() {
        return startTimeline;
    }

    public float getEndTimeline() {
        return endTimeline;
    }

    public void setStart(float start) {
        startTimeline = start;
    }

    public void setEnd(float end) {
        endTimeline = end;
    }

    /**
     * 设置效果字幕
     *
     * @param frames    帧数据
     * @param imageTime 图片的时间段
     */
    public void setFrameArray(SparseArray<FrameInfo> frames, ArrayList<TimeArray> imageTime) {
        // Replaces the old frame data. SparseArray values are added in ascending key order, and
        // null arguments just leave the corresponding list empty.
        frameInfos.clear();
        timeArrays.clear();
        if (frames != null) {
            final int size = frames.size();
            for (int i = 0; i < size; i++) {
                frameInfos.add(frames.valueAt(i));
            }
        }
        if (imageTime != null) {
            int size = imageTime.size();
            for (int i = 0; i < size; i++) {
                timeArrays.add(imageTime.get(i));
            }
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    //粗略算法，返回字幕的ext宽高
    public float[] getShowExt() {
        // Returns null unless autoSize is on and at least one item exists.
        if (!isAutoSize()) {
            return null;
        }
        if (captionItems.isEmpty()) {
            return null;
        }
        float[] result = new float[]{0, 0};
        // Sums the padding of all items, skipping results that are null or shorter than two
        // values. For example, items padded by (10,4) and (6,2) give (16,6).
        for (CaptionItem item : captionItems) {
            float[] ext = CalviRenHelper.computeBackgroundPadding(item, scale, parentSize, showRectF, captionItems.size() == 1);
            if (ext == null || ext.length <= 1) {
                continue;
            }
            result[0] += ext[0];
            result[1] += ext[1];
        }
        return result;
    }

    /**
     * 是否以中心点定位 默认false
     *
     * @param enable
     */
    public void setEnableCenterPosition(boolean enable) {
        this.enableCenterPosition = enable;
    }

    public boolean isEnableCenterPosition() {
        return enableCenterPosition;
    }

    public void setRootGroup(MGroup rootGroup) {
        this.rootGroup = rootGroup;
    }

    public MGroup getRootGroup() {
        return rootGroup;
    }

    /**
     * Group built for tiling by refresh through CalviRenHelper.buildTilingGroup.
     * removeListLiteObject clears it.
     */
    private transient MGroup rootGroup;

    /**
     * @param childGroup GROUP，允许为空
     */
    public void setChildGroup(MGroup childGroup) {
        this.childGroup = childGroup;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 字幕整体透明度
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * 字幕整体透明度
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * 得到当前字幕项的内容
     *
     * @return text
     */
    public String getText() {
        if (isIndexValid()) {
            CaptionItem item = captionItems.get(index);
            return item.getTextContent();
        }
        return null;
    }

    public void setText(String text) {
        if (isIndexValid()) {
            CaptionItem item = captionItems.get(index);
            item.setTextContent(text);
        }
    }

    /**
     * 设置当前作用的字幕object的index
     *
     * @param index
     */
    public void setIndex(int index) {
        // Out-of-range values are ignored, so index always points at a real item unless items are
        // later removed.
        if (index >= 0 && index < captionItems.size()) {
            this.index = index;
        }
    }

    @Override
    public Object getBindObject() {
        return internalSeo;
    }


    /**
     * 获取当前关键帧动画
     *
     * @return 可能为null
     */
    public List<AnimationObject> getKeyFrameAnimateList() {
        // Returns a new list of the same AnimationObject instances, or null when key frames were
        // never set.
        if (keyAnimates != null) {
            return new ArrayList<>(keyAnimates);
        }
        return null;
    }

    /**
     * @param original true 时重新生成labelObject
     */
    public ArrayList<LabelObject> getLabelObjectList(boolean original) {
        // When original is true, the labels are rebuilt (needUpdate true, measuring false) before
        // the shared list is returned. Otherwise the labels from the last build are returned.
        if (original) {
            RectF textRect = getShowRectF();
            RectF showRect = fixShowRect(textRect);
            createLabelObjects(true, false, CalviRenHelper.isTilingEnabled(tilingConfig), (int) showRect.width(), (int) showRect.height());
        }
        return labelObjects;
    }

    /**
     * 获得当前View显示的Width，height
     *
     * @return width，height
     */
    public float[] getLabelViewSize() {
        float[] size = new float[]{0, 0};
        // Reads only the first child of rootGroup, so the result is (0,0) until a group with
        // children exists.
        if (rootGroup != null && rootGroup.getChildCount() > 0) {
            VisualM obj = rootGroup.getChildAt(0);
            size[0] = obj.getWidth();
            size[1] = obj.getHeight();
        }
        return size;
    }

    /**
     * 九宫格缩放比例,
     * rectF - 九宫格选区
     * wScale,hScale 放大比例
     */
    public void setNinePatch(RectF rectF, float wScale, float hScale) {
        // Both rects are always emptied first. A null selection keeps the previous scale values in
        // ninePatchScale, but the empty ninePatch disables nine-patch in updateLiteObjects.
        ninePatch.setEmpty();
        defaultRect.setEmpty();
        if (rectF != null) {
            ninePatch.set(rectF);
            ninePatchScale[0] = wScale;
            ninePatchScale[1] = hScale;
        }
    }

    @Deprecated
    public void setNinePatch(RectF rectF, RectF defaults, float wScale, float hScale) {
        setNinePatch(rectF, wScale, hScale);
        if (defaults != null) {
            defaultRect.set(defaults);
        }
    }

    public RectF getNinePatch() {
        // Returns a copy, so callers cannot alter the stored selection.
        return new RectF(ninePatch);
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /**
     * 是否自动适应
     */
    public boolean isAutoSize() {
        return autoSize;
    }

    public boolean isAutoWrap() {
        return autoWrap;
    }

    public void refreshMeasuring() {
        // notify is always true. needShare is the inverse of autoSize, so auto-sized captions are
        // re-measured inside refresh.
        refresh(false, !isAutoSize());
    }

    /**
     * 获取原始的字幕屏幕坐标大小
     */
    public RectF getOriginShow() {
        // Returns the live rect itself rather than a copy, so mutating it changes the caption's
        // origin.
        return originRect;
    }

    /**
     * 设置当前字幕的中心点
     *
     * @param pointF
     */
    public void setCenter(PointF pointF) {
        // Moves the rect so that it is centred on the point while keeping its size. For example, a
        // rect centred at (0.5,0.5) moved to (0.6,0.4) shifts by (0.1,-0.1).
        if (pointF == null || showRectF.isEmpty()) {
            return;
        }
        showRectF.offset(pointF.x - showRectF.centerX(), pointF.y - showRectF.centerY());
    }

    /**
     * 自动换行，默认为0，表示不考虑换行
     *
     * @param wordWarpSize
     */
    public void setWordWarpSize(float wordWarpSize) {
        // Any value of 0 or below turns wrapping off. A positive value turns it on and is later
        // used by computeLabelPadding.
        this.autoWrap = wordWarpSize > 0;
        this.wordWarpSize = wordWarpSize;
    }

    public float getWordWarpSize() {
        return wordWarpSize;
    }

    public TilingConfig getTilingConfig() {
        return tilingConfig;
    }

    public void setTilingConfig(TilingConfig tilingConfig) {
        this.tilingConfig = tilingConfig;
    }


    /**
     * @param type AnimationType
     * @param id   动画id
     * @param dur  动画的存在时长
     * @return this
     */
    public CaptionExtObject setAnimation(@AnimationType int type, int id, float dur) {
        // Stored as a range from 0 to dur with no cycle, for example SimpleAnimation(id, 0, dur,
        // false, 0) under key type. The rules in addAnimation apply.
        setAdvanceAnimate(type, id, dur, 0f);
        return this;
    }

    public CaptionExtObject setAnimation(@AnimationType int type, IAnimation animation, float dur) {
        return setAdvanceAnimate(type, animation.getId(), dur, 0f);
    }

    public void cutoverCaption(BroadcastReceiver listener) {
        cutoverCaption(listener, true);
    }

    /**
     * 重新生成当前字幕的label并刷新到底层
     */
    public void cutoverCaption(BroadcastReceiver listener, boolean refresh) {
        if (virtual == null) {
            return;
        }
        // The pip level is read before the objects are deleted and is handed back to
        // updateCaptionExtObject with the rebuilt labels.
        int level = virtual.getPipLevel(this);
        removeListLiteObject(false);
        captionLites.clear();

        RectF origin = fixShowRect(getShowRectF());
        // Labels are regenerated with both update and measuring enabled, and the receiver is
        // registered on the current item before the engine is updated.
        createLabelObjects(true, true, CalviRenHelper.isTilingEnabled(tilingConfig), (int) origin.width(), (int) origin.height());
        registered(listener);
        updateVirtualObject(false, level, refresh);
    }

    public void fixAsp() {
        fixAsp(false);
    }

    /**
     * 非自适应时按内容修正宽高比例
     */
    public void fixAsp(boolean force) {
        // Auto-sized captions are skipped. Otherwise this re-centres (preview true), and force
        // becomes the notify flag passed to refresh.
        if (!isAutoSize()) {
            refreshSize(true, force);
        }
    }

    /**
     * @param start 起始时间
     * @param end   结束时间
     * @return this
     */
    public CaptionExtObject setAnimation(int type, int id, float start, float end) {
        // Unlike setAnimation(type, id, dur), this keeps an explicit start, and end minus start
        // must not be negative.
        return addAnimation(type, id, start, end, 0f);
    }

    @Deprecated
    public CaptionExtObject setAnimationList(final List<AnimationObject> key) {
        return this;
    }

    public CaptionAnimation getNormalAnimate() {
        if (normalAnimate != null) {
            // Returns a copy, so edits do not reach the stored animation.
            return normalAnimate.copy();
        }
        return null;
    }

    @Deprecated
    public void setNormalAnimate(CaptionAnimation normalAnimate) {
        this.normalAnimate = normalAnimate;
        this.keyAnimates = null;
    }

    /**
     * 关键帧动画
     *
     * @param key 只会拷贝
     */
    public void setKeyAnimate(List<AnimationObject> key) {
        // Clears normalAnimate so the key frames take effect. The given list's elements are copied
        // into the caption's own list, and a null or empty argument leaves an empty list rather
        // than null.
        normalAnimate = null;
        if (keyAnimates == null) {
            keyAnimates = new ArrayList<>();
        } else {
            keyAnimates.clear();
        }
        if (key != null && !key.isEmpty()) {
            keyAnimates.addAll(key);
        }
    }

    public void refreshSize() {
        refreshSize(true);
    }

    public void refreshSize(boolean autoSize) {
        refreshSize(autoSize, true);
    }

    /**
     * @see #refreshSize(boolean, boolean, boolean)
     */
    public void refreshSize(boolean preview, boolean refresh) {
        // refreshShow is always true here, so this overload always ends with a refresh.
        refreshSize(preview, refresh, true);
    }

    /**
     * 非自适应时根据内容更新整个字幕范围大小
     *
     * @param preview     true 以中心对齐，false 以左边对齐
     * @param notify      刷新时传给底层的通知标志
     * @param refreshShow 是否刷新
     */
    public void refreshSize(final boolean preview, final boolean notify, final boolean refreshShow) {
        // Without items there is nothing to measure or lay out.
        if (captionItems.isEmpty()) {
            return;
        }
        // Every item is re-measured first, even when auto-sizing; in that case nothing else
        // changes.
        for (CaptionItem item : captionItems) {
            item.afterMeasuring(isAutoSize(), parentSize.x, isEnableCenterPosition());
        }
        if (isAutoSize()) {
            return;
        }
        final int size = captionItems.size();
        // The previous position is saved before layout changes showRectF, so the caption can be
        // re-anchored afterwards.
        RectF parentShow = new RectF(showRectF);
        if (size > 1) {
            CaptionItem item = captionItems.get(0);
            // Multi-item layout runs only once the first item has an intrinsic size, meaning it
            // has been measured.
            if (item.getIntrinsicSize() != null) {
                MultiItemLayoutHelper.layoutMultiItems(autoWrap, captionItems, scale,
                        ninePatchScale, defaultRect, parentSize, showRectF, ninePatch,
                        frameInfos.isEmpty());
            }
        } else {
            CaptionItem item = captionItems.get(0);
            RectF scaleReference = item.getOriginalTextRectF();
            // Falls back to defaultRect when the item has no original text rect.
            if (scaleReference.isEmpty()) {
                scaleReference = defaultRect;
            }
            CalviRenHelper.layoutItemWithSize(item, scale, ninePatchScale
                    , scaleReference, parentSize, showRectF, true, true);
            // The single item decides the new showRectF size through resizeRect.
            showRectF = item.resizeRect(showRectF, scale, parentSize.x,
                    parentSize.y, true);
        }
        // originRect becomes showRectF shrunk by 1/scale around its centre. For example, a show
        // rect of (0.3,0.4,0.7,0.6) at scale 2 gives (0.4,0.45,0.6,0.55).
        Matrix matrix = new Matrix();
        float inverse = 1 / scale;
        matrix.postScale(inverse, inverse, showRectF.centerX(),
                showRectF.centerY());
        matrix.mapRect(originRect, showRectF);
        // In preview the saved centre is kept. Otherwise the saved left edge and vertical centre
        // are kept, so the caption grows to the right.
        if (preview) {
            showRectF.offset(parentShow.centerX() - showRectF.centerX(), parentShow.centerY() - showRectF.centerY());
        } else {
            showRectF.offset(parentShow.left - showRectF.left, parentShow.centerY() - showRectF.centerY());
        }

        if (refreshShow) {
            // needShare is false, so refresh measures the items again before rebuilding.
            refresh(false, false, notify);
        }
    }

    public float getScale() {
        return scale;
    }

    public void setVirtualVideo(final BaseVirtual virtualVideo, final BaseVirtualView previewView) throws InvalidArgumentException {
        // The engine reference is stored before the null check. Preview size is applied with
        // scaling off, which resets parentScale to 1.
        virtual = virtualVideo;
        if (virtualVideo == null || previewView == null) {
            throw new InvalidArgumentException("setVirtualVideo 参数不能为null");
        }
        setParentSize(previewView.getPreviewWidth(), previewView.getPreviewHeight(), false);
    }

    public void setVirtualVideo(final BaseVirtual virtualVideo, int width, int height) throws InvalidArgumentException {
        virtual = virtualVideo;
        if (virtualVideo == null) {
            throw new InvalidArgumentException("setVirtualVideo 参数不能为null");
        }
        setParentSize(width, height, false);
    }

    /**
     * @param preview   true 时重新创建底层对象
     * @param needShare false 时先更新各字幕项的测量数据
     * @param notify    传给底层的通知标志
     */
    public void refresh(boolean preview, boolean needShare, boolean notify) {
        // With needShare false, the items are re-measured first. This still happens when there is
        // no engine.
        if (!needShare) {
            for (CaptionItem item : captionItems) {
                item.afterMeasuring(isAutoSize(), parentSize.x, isEnableCenterPosition());
            }
        }
        if (virtual == null) {
            return;
        }
        boolean reuseFrameObjs = false;
        int pipLevel = -1;

        // Everything is rebuilt when a rebuild is requested, when frame data has no lite yet, or
        // when no labels exist. preview is then forced true so that createLabelObjects regenerates
        // the labels.
        if (preview || (!frameInfos.isEmpty() && captionLites.isEmpty()) || labelObjects.isEmpty()) {
            pipLevel = virtual.getPipLevel(this);
            removeListLiteObject(false);
            captionLites.clear();
            preview = true;
            if (!frameInfos.isEmpty()) {
                CaptionLiteObject lite = CalviRenHelper.createFrameCaption(frameInfos, timeArrays);
                captionLites.add(lite);
            }
        } else {
            // The existing objects are kept, and the engine is told to reuse them with a pipLevel
            // of -1.
            reuseFrameObjs = true;
        }
        RectF origin = fixShowRect(getShowRectF());
        boolean tilingStyle = CalviRenHelper.isTilingEnabled(tilingConfig);
        // Order matters: lites and mask are updated first, then labels are created, and the tiling
        // group is built last because it consumes the new labelObjects.
        updateLiteObjects(tilingStyle);
        updateMaskObject();
        createLabelObjects(preview, needShare, tilingStyle, (int) origin.width(), (int) origin.height());
        if (tilingStyle) {
            int w = getParentSize().x;
            int h = getParentSize().y;
            this.rootGroup = CalviRenHelper.buildTilingGroup(origin, w, h,
                    tilingConfig, labelObjects, rotateCaption, getStartTimeline(),
                    getEndTimeline(), rootGroup, preview);
        }
        updateVirtualObject(reuseFrameObjs, pipLevel, notify);


    }

    public void refresh(boolean preview, boolean needShare) {
        refresh(preview, needShare, true);
    }

    /**
     * 快速刷新显示位置与角度，不重新创建label
     */
    public void fastRefreshRectF() {
        // Repositions and rotates the existing objects without building new labels (needUpdate
        // false), then notifies the engine through fastCaptionExtObject.
        RectF region = new RectF(showRectF);
        for (CaptionLiteObject lite : captionLites) {
            RectF liteRect = new RectF(region);
            lite.setAngle((int) -rotateCaption);
            lite.setShowRectF(new RectF(liteRect));
        }
        if (maskLite != null) {
            // The mask is a thin band through the centre. Vertical text gets the full width and 4
            // units of height; other text gets 4 units of width and the full height.
            if (getCaptionItem().getVertical() == 1) {
                maskRect.set(0f, -2, showRectF.width(), 2);
            } else {
                maskRect.set(-2, 0f, 2, showRectF.height());
            }
            maskRect.offset(showRectF.centerX() - maskRect.centerX(), showRectF.centerY() - maskRect.centerY());
            maskLite.setShowRectF(maskRect);
            maskLite.setAngle((int) -rotateCaption);
        }
        RectF origin = RectFHelper.fixShow(showRectF, parentSize.x, parentSize.y);
        int width = (int) origin.width();
        int height = (int) origin.height();
        boolean tilingStyle = CalviRenHelper.isTilingEnabled(tilingConfig);
        final boolean multiItems = captionItems.size() > 1;
        for (CaptionItem item : captionItems) {
            RectF itemShowRect;
            if (enableCenterPosition) {
                itemShowRect = item.getActualShowRect(showRectF, scale, parentSize.x,
                        parentSize.y, isAutoSize(), captionItems.size() == 1);
            } else {
                itemShowRect = item.getShowRect();
            }
            // Each item's rect is mapped into originRect and converted by fixShowRect to obtain
            // the label's absolute area.
            RectF absoluteRect = fixShowRect(CalviRenHelper.mapRect(originRect, itemShowRect));
            float duration = endTimeline - startTimeline;
            int padding = computeLabelPadding(item);
            LabelObject labelObject = null;
            if (getApplyScene() != null) {
                // In a scene, the start is clamped to 0 and the end is the offset plus the
                // duration. For example, an offset of -1 with a 3-unit caption gives 0 to 2.
                float offset = getSceneStart();
                //-2.1474836E9F 表示无效偏移
                if (offset != -2.1474836E9F) {
                    labelObject = item.getLabelObject(Math.max(0, offset), offset + duration, absoluteRect, autoSize, false, autoWrap, padding, parentSize.x, enableCenterPosition);
                }
            } else {
                labelObject = item.getLabelObject(startTimeline, endTimeline, absoluteRect, autoSize, false, autoWrap, padding, parentSize.x, enableCenterPosition);
            }
            // Items without a label, including the case of an invalid scene offset, are skipped.
            if (labelObject == null) {
                continue;
            }
            RectF showAfterTransform = CalviRenHelper.mapRect(showRectF, itemShowRect);
            applyLabelTransform(labelObject, tilingStyle, showAfterTransform, item.getAngle(), item, multiItems);
            if (childGroup == null) {
                placeLabel(labelObject, showAfterTransform, tilingStyle, itemShowRect, width, height, item, padding, multiItems);
            } else {
                placeLabelInGroup(childGroup, labelObject, showAfterTransform);
            }
        }
        virtual.fastCaptionExtObject(this);
    }

    /**
     * @param rectF      为空时保留上次的showRectF
     * @param refreshBar 是否根据原始区域重新计算缩放比例
     */
    public void refreshShowRectF(RectF rectF, boolean refreshBar) {
        // A null or empty rect leaves everything unchanged.
        if (rectF == null || rectF.isEmpty()) {
            return;
        }
        showRectF.set(rectF);
        // Without refreshBar or a known origin, only the rect is replaced and scale stays as it
        // was.
        if (!refreshBar || originRect.isEmpty()) {
            return;
        }
        if (isAutoSize() || captionItems.isEmpty()) {
            // The scale is the show size over the origin size. For example, a new height of 0.25
            // over an origin height of 0.1 gives 2.5. Vertical text below uses the widths.
            scale = showRectF.height() / originRect.height();
            return;
        }
        CaptionItem item = captionItems.get(0);
        String str = item.getTextContent();
        if (TextUtils.isEmpty(str)) {
            str = item.getHintContent();
        }
        // With no text and no hint, the new rect is kept but scale is not recomputed.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        if (item.getVertical() == 0) {//横版
            scale = showRectF.height() / originRect.height();
        } else {//竖版
            scale = showRectF.width() / originRect.width();
        }
    }

    /**
     * @return 当前字幕项注册的结果，index无效时为null
     */
    public String registered(BroadcastReceiver receiver) {
        // Only the current item registers the receiver; the other items do not.
        if (isIndexValid()) {
            CaptionItem item = captionItems.get(index);
            return item.registered(receiver);
        }
        captionItems.size();
        return null;
    }

    public void unRegistered(final BroadcastReceiver receiver) {
        // Unregistration goes straight to the BroadcastHub singleton rather than through the
        // items.
        BroadcastHub.getInstance().unregister(receiver);
    }

    /***********************************************************************/
    /******************************* 内部方法*********************************/
    /***********************************************************************/

    private boolean isIndexValid() {
        // Guards every access by index, because captionItems can shrink after setIndex.
        return index >= 0 && index < captionItems.size();
    }

    /**
     * 更新遮罩到底层
     */
    private void updateMaskObject() {
        // Needs a current item, since its vertical flag decides the band orientation.
        if (getCaptionItem() == null) {
            return;
        }

        // Integer.MIN_VALUE means no mask, so any existing mask object is dropped.
        if (maskColor == Integer.MIN_VALUE) {
            maskLite = null;
            return;
        }
        if (maskLite == null) {
            // Created lazily. If creation fails, the method stops. A new mask is announced to the
            // engine once.
            maskLite = CalviRenHelper.createMaskCaption(maskColor);
            if (maskLite == null) {
                return;
            }
            if (virtual != null) {
                virtual.updateCaptionMask(this);
            }
        }
        if (getCaptionItem().getVertical() == 1) {
            maskRect.set(0f, -2, showRectF.width(), 2);
        } else {
            maskRect.set(-2, 0f, 2, showRectF.height());
        }
        maskRect.offset(showRectF.centerX() - maskRect.centerX(), showRectF.centerY() - maskRect.centerY());
        maskLite.setShowRectF(maskRect);
        maskLite.setAlpha(maskAlpha);
        // Key-frame animations reach the mask only while normalAnimate is null, and they are
        // adapted to the band by lineRectAnimations.
        if (normalAnimate == null) {
            maskLite.setCaptionAnimation(null);
            maskLite.setAnimationList(CaptionAnimationHelper.lineRectAnimations(keyAnimates, getCaptionItem()));
        }
        maskLite.setAngle((int) -rotateCaption);
        // The timeline rules are the same as for labels: the caption range without a scene, and
        // the clamped scene offset otherwise. The -2.1474836E9F value makes the method skip the
        // update.
        if (getApplyScene() == null) {
            maskLite.setTimelineRange(startTimeline, endTimeline);
            return;
        }
        float offset = getSceneStart();
        if (offset != -2.1474836E9F) {
            maskLite.setTimelineRange(Math.max(0, offset), offset + (endTimeline - startTimeline));
        }
    }

    /**
     * 更新逐帧字幕信息到底层
     */
    private void updateLiteObjects(boolean tilingStyle) {
        // Every lite shares the whole caption rect, copied per lite in applyLiteObject.
        RectF region = new RectF(showRectF);
        for (CaptionLiteObject lite : captionLites) {
            // Nine-patch is cleared when no selection was set or when there are no items to
            // measure.
            if (ninePatch.isEmpty() || captionItems.isEmpty()) {
                lite.setNinePatch(null, 0, 0, 0, 0);
            } else {
                RectF ninePatch = new RectF();
                CaptionItem item = null;
                // Picks the largest first-line background across the items, measured by height for
                // vertical text and by width otherwise. Because of >=, later items win ties. A
                // missing or empty line from any item cancels nine-patch for this lite.
                for (CaptionItem temp : captionItems) {
                    RectF firstLine = temp.getIntrinsicRectWithBackground(captionItems.size() == 1);
                    if (firstLine == null || firstLine.isEmpty()) {
                        ninePatch = null;
                        break;
                    }
                    //取最大的区域
                    if (temp.getVertical() == 1) {
                        if (firstLine.height() >= ninePatch.height()) {
                            ninePatch.set(firstLine);
                            item = temp;
                        }
                    } else {
                        if (firstLine.width() >= ninePatch.width()) {
                            ninePatch.set(firstLine);
                            item = temp;
                        }
                    }
                }
                if (ninePatch == null) {
                    // This skips the whole lite, including applyLiteObject, so its animation,
                    // angle and rect are not updated in this pass.
                    continue;
                }
                if (!ninePatch.isEmpty() && item != null) {
                    boolean vertical = item.getVertical() == 1;
                    // Pixel aspect ratio of the region. For example, 0.4 by 0.2 in a 1000x500
                    // parent gives 400/100 = 4.
                    float ratio = region.width() * this.parentSize.x / (region.height() * this.parentSize.y);
                    CalviRenHelper.applyNinePatch(vertical,
                            item,
                            ratio,
                            this.ninePatch,
                            this.ninePatchScale,
                            lite, ninePatch);
                }
            }
            applyLiteObject(tilingStyle, lite, region);
        }
    }

    /**
     * 设置单个captionLite的动画、角度、透明度、区域及时间线
     *
     * @param noAngle true,子captionObject将不旋转
     */
    private void applyLiteObject(boolean noAngle,
                                 CaptionLiteObject lite,
                                 RectF region) {
        // A whole-caption animation replaces the key-frame list. Otherwise a copy of the key
        // frames is set, so the lite does not share the list.
        CaptionAnimation animate = normalAnimate;
        if (animate != null) {
            lite.setCaptionAnimation(animate);
            lite.setAnimationList(null);
        } else {
            lite.setCaptionAnimation(null);
            lite.setAnimationList(CaptionAnimationHelper.copyAnimations(keyAnimates));
        }
        // Every stored type animation is replayed onto the lite each time.
        if (existsAnimation()) {
            for (Map.Entry<Integer, SimpleAnimation> animation : animations.entrySet()) {
                SimpleAnimation anim = animation.getValue();
                lite.setAnimation(animation.getKey(), anim.getAnimId(), anim.getDuration(), anim.getCycleDuration());
            }
        }
        // noAngle is the tiling flag, because tiled captions are rotated by their group instead.
        if (noAngle) {
            lite.setAngle(0);
        } else {
            lite.setAngle((int) -rotateCaption);
        }
        lite.setAlpha(alpha);
        lite.setShowRectF(new RectF(region));
        if (getApplyScene() == null) {
            lite.setTimelineRange(startTimeline, endTimeline);
            return;
        }
        float offset = getSceneStart();
        // Lites keep their previous range when the scene offset is invalid.
        if (offset != -2.1474836E9F) {
            lite.setTimelineRange(Math.max(0, offset), offset + (endTimeline - startTimeline));
        }

    }

    private RectF fixShowRect(RectF textRect) {
        Point parentSize = getParentSize();
        return RectFHelper.fixShow(textRect, parentSize.x, parentSize.y);
    }

    private PointF computeLabelPosition(CaptionItem item, RectF showRect) {
        // Auto-sized labels sit at the top-left corner. Otherwise an inset scaled by the font size
        // is applied.
        if (isAutoSize()) {
            return new PointF(showRect.left, showRect.top);
        }
        // For example, a render size of 40, a factor of 1 and an effective scale of 1.5 give a
        // font size of 60, so horizontal text is inset by 30 on the left and 15 on top. Vertical
        // text swaps the two insets.
        float fontSize = item.getRenderTextSize() * CaptionItem.getScaleFactor(captionItems.size() == 1) * getEffectiveScale();
        float left;
        float top;
        if (item.getVertical() == 1) {
            left = showRect.left + fontSize * 0.25f;
            top = showRect.top + fontSize * 0.5f;
        } else {
            left = showRect.left + fontSize * 0.5f;
            top = showRect.top + fontSize * 0.25f;
        }
        return new PointF(left, top);
    }

    private int computeLabelPadding(CaptionItem item) {
        int padding = 0;
        // Padding is non-zero only when wrapping, and it uses the same defaultRect fallback as
        // refreshSize.
        if (autoWrap) {
            RectF scaleReference = item.getOriginalTextRectF();
            if (scaleReference.isEmpty()) {
                scaleReference = defaultRect;
            }
            padding = CalviRenHelper.computeEdgeOffset(item.getVertical(),
                    ninePatchScale, scaleReference, parentSize, wordWarpSize);
        }
        return padding;
    }

    private void placeLabelInGroup(MGroup group, LabelObject labelObject, RectF region) {
        // The label's view is the group's start rectangle, and its position is made relative to
        // that rectangle's top-left corner.
        Rect rect = group.getShowRectangleStart();
        labelObject.setViewSize(rect.width(), rect.height());
        RectF showRect = fixShowRect(region);
        PointF pointF;
        if (enableCenterPosition) {
            pointF = new PointF(showRect.centerX() - rect.left, showRect.centerY() - rect.top);
        } else {
            pointF = new PointF(showRect.left - rect.left, showRect.top - rect.top);
        }
        labelObject.setPosition(pointF);
    }

    private void placeLabel(LabelObject labelObject,
                            RectF showRect,
                            boolean tilingEnabled,
                            RectF textRect,
                            int width,
                            int height,
                            CaptionItem item,
                            int padding,
                            boolean multiItems) {
        final RectF showAfterTransform;
        // With tiling, the item's own rect is converted against the passed width and height, which
        // also become the view size. Otherwise the view size is 0 by 0.
        if (tilingEnabled) {
            showAfterTransform = RectFHelper.fixShow(textRect, width, height);
            labelObject.setViewSize(width, height);
        } else {
            showAfterTransform = fixShowRect(showRect);
            labelObject.setViewSize(0, 0);

        }
        if (enableCenterPosition) {
            // Multi-item or unwrapped captions are always centred. A single wrapped item is
            // shifted by half the difference between the label width and the first line, times
            // scale.
            if (!autoWrap || multiItems) {
                labelObject.setPosition(new PointF(showAfterTransform.centerX(), showAfterTransform.centerY()));
            } else {
                final int gravity = item.getAlignmentHor();
                final int w = labelObject.getWidth();
                RectF firstLinePolicy = item.getIntrinsicRectWithBackground(true);
                if (firstLinePolicy == null) {
                    labelObject.setPosition(new PointF(showAfterTransform.centerX(), showAfterTransform.centerY()));
                } else
                if (gravity == 0) {
                    //左对齐，向右偏移
                    labelObject.setPosition(new PointF(showAfterTransform.centerX()
                            + scale * (w - firstLinePolicy.width()) / 2, showAfterTransform.centerY()));
                } else if (gravity == 2) {
                    // Right alignment shifts left. For example, a label width of 300 with a first
                    // line of 200 at scale 1.5 gives a shift of 75.
                    labelObject.setPosition(new PointF(showAfterTransform.centerX()
                            - scale * (w - firstLinePolicy.width()) / 2, showAfterTransform.centerY()));
                } else {
                    labelObject.setPosition(new PointF(showAfterTransform.centerX(), showAfterTransform.centerY()));
                }
            }
        } else {
            labelObject.setPosition(computeLabelPosition(item, showAfterTransform));
        }
    }

    private void createLabelObjects(boolean needUpdate, boolean measuring, boolean tilingStyle, int width, int height) {
        // The list is cleared even when there are no items, so stale labels never survive a
        // rebuild.
        labelObjects.clear();
        if (captionItems.isEmpty()) {
            return;
        }
        final boolean multiItems = captionItems.size() > 1;
        for (CaptionItem item : captionItems) {
            RectF itemShowRect;
            if (enableCenterPosition) {
                itemShowRect = item.getActualShowRect(showRectF, scale, parentSize.x,
                        parentSize.y, isAutoSize(), captionItems.size() == 1);
            } else {
                itemShowRect = item.getShowRect();
            }

            // Each item's rect is mapped into originRect, so the label area follows the unscaled
            // geometry.
            RectF absoluteRect = fixShowRect(CalviRenHelper.mapRect(originRect, itemShowRect));
            LabelObject labelObject = null;
            float duration = endTimeline - startTimeline;
            int padding = computeLabelPadding(item);
            if (getApplyScene() != null) {
                float offset = getSceneStart();
                // An invalid scene offset leaves the item without a label.
                if (offset != -2.1474836E9F) {
                    labelObject = item.getLabelObject(Math.max(0, offset), offset + duration, absoluteRect, autoSize, needUpdate, autoWrap, padding, parentSize.x, enableCenterPosition);
                }
            } else {
                labelObject = item.getLabelObject(startTimeline, endTimeline, absoluteRect, autoSize, needUpdate, autoWrap, padding, parentSize.x, enableCenterPosition);
            }
            if (labelObject == null) {
                continue;
            }
            labelObject.enableCenterPosition(enableCenterPosition);
            RectF showAfterTransform = CalviRenHelper.mapRect(showRectF, itemShowRect);
            applyLabelTransform(labelObject, tilingStyle, showAfterTransform, item.getAngle(), item, multiItems);
            // Type animations become filters on the item's filter list, with the duration passed
            // through MiscUtils.s2ms.
            if (existsAnimation()) {
                ArrayList<VisualM.FilterParameters> filter = item.getFilterList();
                FilterApplier.addAnimationFilters(filter, this, MiscUtils.s2ms(duration), true);
                labelObject.setFilterType(filter);
            }
            if (normalAnimate == null) {
                // Key frames are built from item.getShowRect() even in centre-position mode, and
                // only when no whole-caption animation is set.
                labelObject.setKeyFrames(CaptionAnimationHelper.toKeyFrames(keyAnimates, item.getShowRect(), -item.getAngle(), enableCenterPosition, autoSize,
                        parentScale, parentSize));
            }
            labelObject.enableMeasuring(measuring);
            labelObject.enableMaskForVisualM(childGroup);
            if (childGroup == null) {
                placeLabel(labelObject, showAfterTransform, tilingStyle, itemShowRect, width, height, item, padding, multiItems);
            } else {
                placeLabelInGroup(childGroup, labelObject, showAfterTransform);
            }
            labelObjects.add(labelObject);
        }
    }

    private void updateVirtualObject(boolean catchPip, int pipLevel, boolean notify) {
        // catchPip is true when the existing engine objects were kept. pipLevel is -1 unless a
        // rebuild captured a level.
        virtual.updateCaptionExtObject(this, catchPip, pipLevel, notify);
    }

    /**
     * 重新计算字号
     *
     * @return false 表示存在未刷新的字幕项
     */
    public boolean refreshFontSize() {
        if (captionItems.isEmpty()) {
            return false;
        }
        // Every item is processed even after one fails. The result is false when any item reports
        // false or when there are no items.
        boolean needRefresh = true;
        for (CaptionItem item : captionItems) {
            if (!item.applyFontSize(parentSize.x)) {
                needRefresh = false;
            }
        }
        return needRefresh;
    }

    @Override
    public boolean existsAnimation() {
        return !animations.isEmpty();
    }

    public CaptionExtObject setAdvanceAnimate(@AnimationType int type, int id, float duration, float cycle) {
        return addAnimation(type, id, 0f, duration, cycle);
    }

    @Override
    public SimpleAnimation getAnimation(int type) {
        return animations.get(type);
    }

    private CaptionExtObject addAnimation(@AnimationType int type, int id, float start, float end, float cycle) {
        // Only types 1, 2 and 3 are accepted. An id of 0 or less removes that type's entry, and a
        // negative length is ignored.
        if (type != 1 && type != 2 && type != 3) {
            return this;
        }
        if (id <= 0) {
            animations.remove(type);
            return this;
        }
        if (end - start < 0) {
            return this;
        }
        // Replaces any earlier animation of the same type.
        animations.put(type, new SimpleAnimation(id, start, end, false, cycle));
        return this;
    }

    /**
     * 设置字幕maskColor，颜色改变时移除原遮罩
     *
     * @param maskColor
     */
    public void setMaskColor(int maskColor) {
        // A changed colour removes the old mask from the engine and drops the object, so
        // updateMaskObject recreates it with the new colour.
        if (maskColor != this.maskColor) {
            if (virtual != null) {
                virtual.deleteCaptionMask(this);
            }
            maskLite = null;
        }
        this.maskColor = maskColor;
    }

    public void setMaskAlpha(float alpha) {
        this.maskAlpha = alpha;
    }

    public int getMaskColor() {
        return maskColor;
    }


    public float getMaskAlpha() {
        return maskAlpha;
    }

    public CaptionLiteObject getMaskLiteObject(boolean refresh) {
        // With refresh true, the mask is rebuilt or updated first, so the result can still be null
        // when no mask colour is set.
        if (refresh) {
            updateMaskObject();
        }
        return maskLite;
    }

    /**
     * 返回当前字幕在场景中的偏移值
     */
    private float getSceneStart() {
        // The offset of startTimeline within the applied scene. Callers treat -2.1474836E9F as an
        // invalid offset.
        return CalviRenHelper.getSceneOffset(getApplyScene(), startTimeline);
    }

    public void measureImmediately() {
        // Asks each built label to measure. Nothing happens before the labels have been created.
        if (labelObjects.isEmpty()) {
            return;
        }
        final int size = labelObjects.size();
        for (int i = 0; i < size; i++) {
            LabelObject labelObject = labelObjects.get(i);
            labelObject.measureImmediately();
        }
    }

    public void measureImmediatelySync() {
        if (labelObjects.isEmpty()) {
            return;
        }
        // Walks the items rather than labelObjects. After each synchronous measure, afterMeasuring
        // updates the item from the fresh result. The early return still depends on labelObjects
        // being non-empty.
        final int size = captionItems.size();
        for (int i = 0; i < size; i++) {
            CaptionItem item = captionItems.get(i);
            LabelObject labelObject = item.getLabel();
            if (labelObject == null) {
                continue;
            }
            labelObject.measureImmediatelySync();
            item.afterMeasuring(isAutoSize(), parentSize.x, isEnableCenterPosition());
        }
    }


    @Override
    public VisualM getInsertAtImp() {
        return internalSeo == null ? null : internalSeo.getInsertAt();
    }

    public CaptionExtObject(Parcel in) {
        // The position is saved so that the marker read can be undone when the parcel is not in
        // this format.
        int dataPosition = in.dataPosition();
        if ("210613NewObject".equals(in.readString())) {
            // Fields are read in the same order writeToParcel writes them. Fields newer than the
            // stored version are skipped and keep their defaults, so a version 3 parcel leaves
            // wordWarpSize, tilingConfig, enableCenterPosition and autoWrap at their initial
            // values.
            int version = in.readInt();
            if (version >= 7) {
                wordWarpSize = in.readFloat();
            }
            if (version >= 6) {
                tilingConfig = in.readParcelable(TilingConfig.class.getClassLoader());
            }
            if (version >= 5) {
                enableCenterPosition = in.readByte() != 0;
            }
            if (version >= 4) {
                autoWrap = in.readByte() != 0;
            }
            if (version >= 3) {
                maskColor = in.readInt();
                maskAlpha = in.readFloat();
            }
            if (version >= 2) {
                id = in.readString();
            } else {
                id = UUID.randomUUID().toString();
            }
            RectF r = in.readParcelable(RectF.class.getClassLoader());
            if (r != null) {
                originRect.set(r);
            }
            // The default rect is read before the nine-patch scale and rect, matching the write
            // order. The rect inside the setNinePatch call is read as that call's first argument.
            RectF savedDefaultRect = in.readParcelable(RectF.class.getClassLoader());
            in.readFloatArray(ninePatchScale);
            setNinePatch(
                    (RectF) in.readParcelable(RectF.class.getClassLoader()),
                    savedDefaultRect,
                    ninePatchScale[0], ninePatchScale[1]
            );
            normalAnimate = in.readParcelable(CaptionAnimation.class.getClassLoader());
            keyAnimates = in.createTypedArrayList(AnimationObject.CREATOR);
            in.readMap(animations, getClass().getClassLoader());
            // This rect is read only to advance past the fixed rect that writeToParcel stores in
            // this position.
            in.readParcelable(RectF.class.getClassLoader());
            autoSize = in.readByte() == 1;
            showRectF = in.readParcelable(RectF.class.getClassLoader());
            captionItems = in.createTypedArrayList(CaptionItem.CREATOR);
            captionLites = in.createTypedArrayList(CaptionLiteObject.CREATOR);
            frameInfos = in.createTypedArrayList(FrameInfo.CREATOR);
            timeArrays = in.createTypedArrayList(TimeArray.CREATOR);
            rotateCaption = in.readFloat();
            parentSize = in.readParcelable(Point.class.getClassLoader());
            startTimeline = in.readFloat();
            endTimeline = in.readFloat();
            scale = in.readFloat();
            alpha = in.readFloat();
            return;
        }
        // Without the marker, the stream is rewound and the object keeps its field defaults with a
        // fresh id.
        in.setDataPosition(dataPosition);
        id = UUID.randomUUID().toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("210613NewObject");
        // The version is fixed at 7, so every conditional block below is written. The reader's
        // checks decide which of them an older parcel contains.
        int version = 7;
        dest.writeInt(version);
        if (version >= 7) {
            dest.writeFloat(wordWarpSize);
        }
        if (version >= 6) {
            dest.writeParcelable(tilingConfig, flags);
        }
        if (version >= 5) {
            dest.writeByte((byte) (enableCenterPosition ? 1 : 0));
        }
        if (version >= 4) {
            dest.writeByte((byte) (autoWrap ? 1 : 0));
        }
        if (version >= 3) {
            dest.writeInt(maskColor);
            dest.writeFloat(maskAlpha);
        }
        dest.writeString(id);
        dest.writeParcelable(originRect, flags);
        dest.writeParcelable(defaultRect, flags);
        dest.writeFloatArray(ninePatchScale);
        dest.writeParcelable(ninePatch, flags);
        dest.writeParcelable(normalAnimate, flags);
        dest.writeTypedList(keyAnimates);
        dest.writeMap(animations);
        // This fixed rect keeps the reader's field order aligned; the reader discards it.
        dest.writeParcelable(new RectF(0, 0, 1, 1), flags);
        dest.writeByte((byte) (autoSize ? 1 : 0));
        dest.writeParcelable(showRectF, flags);
        dest.writeTypedList(captionItems);
        dest.writeTypedList(captionLites);
        dest.writeTypedList(frameInfos);
        dest.writeTypedList(timeArrays);
        dest.writeFloat(rotateCaption);
        dest.writeParcelable(parentSize, flags);
        dest.writeFloat(startTimeline);
        dest.writeFloat(endTimeline);
        dest.writeFloat(scale);
        dest.writeFloat(alpha);
    }

    public static final Creator<CaptionExtObject> CREATOR = new Creator<CaptionExtObject>() {
        @Override
        public CaptionExtObject createFromParcel(Parcel in) {
            return new CaptionExtObject(in);
        }

        @Override
        public CaptionExtObject[] newArray(int size) {
            return new CaptionExtObject[size];
        }
    };

    @Override
    public String toString() {
        return "CaptionExtObject{" +
                ", hash=" + hashCode() +
                ", mShowRectF=" + showRectF +
                '}';
    }

    public Point getParentSize() {
        return parentSize;
    }

    public void bindInternalObject(CaptionSeo seo) {
        this.internalSeo = seo;
    }

    public CaptionSeo getBindInternalObject() {
        return internalSeo;
    }

    /**
     * 拷贝，不拷贝{@link #internalSeo}
     *
     * @return CaptionExtObject
     */
    public CaptionExtObject copy() {
        return new CaptionExtObject(this);
    }

    public CaptionExtObject(CaptionExtObject ext) {
        enableCenterPosition = ext.enableCenterPosition;
        id = ext.id;
        // The engine, scene and child group are shared by reference. labelObjects, rootGroup and
        // internalSeo start empty or null in the copy.
        virtual = ext.virtual;
        applyScene = ext.applyScene;

        childGroup = ext.childGroup;
        showRectF.set(ext.getShowRectF());
        captionItems.clear();
        if (!ext.captionItems.isEmpty()) {
            // Items and lites are deep-copied, but frameInfos and timeArrays share their elements.
            for (CaptionItem item : ext.captionItems) {
                captionItems.add(item.copy());
            }
        }
        for (CaptionLiteObject lite : ext.captionLites) {
            captionLites.add(lite.copy());
        }
        frameInfos.addAll(ext.frameInfos);
        timeArrays.addAll(ext.timeArrays);
        rotateCaption = ext.getRotateCaption();
        parentSize.set(ext.parentSize.x, ext.parentSize.y);
        setTimeline(ext.getStartTimeline(), ext.getEndTimeline());
        scale = ext.scale;
        alpha = ext.alpha;
        if (ext.normalAnimate != null) {
            normalAnimate = ext.normalAnimate.copy();
        }
        // An empty key-frame list in the source leaves keyAnimates null in the copy rather than
        // empty.
        if (ext.keyAnimates != null && !ext.keyAnimates.isEmpty()) {
            keyAnimates = new ArrayList<>();
            for (AnimationObject a : ext.keyAnimates) {
                keyAnimates.add(a.copy());
            }
        }
        if (!ext.animations.isEmpty()) {
            for (Map.Entry<Integer, SimpleAnimation> animation : ext.animations.entrySet()) {
                animations.put(animation.getKey(), animation.getValue().copy());
            }
        }
        autoSize = ext.autoSize;
        autoWrap = ext.autoWrap;
        index = ext.index;
        wordWarpSize = ext.wordWarpSize;
        // Going through setNinePatch empties and refills both rects and copies the scale pair.
        setNinePatch(ext.ninePatch, ext.defaultRect, ext.ninePatchScale[0], ext.ninePatchScale[1]);
        originRect.set(ext.originRect);
        parentScale = ext.parentScale;
        if (ext.maskLite != null) {
            maskLite = ext.maskLite.copy();
        }
        maskRect.set(ext.maskRect);
        maskColor = ext.getMaskColor();
        maskAlpha = ext.getMaskAlpha();
        tilingConfig = ext.tilingConfig == null ? null : ext.tilingConfig.copy();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void clearOtherCaptionItem() {
        // Keeps only the item identical to the current one and resets index to 0. When index is
        // out of range, target is null, so every non-null item is removed.
        CaptionItem target = getCaptionItem();
        for (int i = 0; i < captionItems.size(); i++) {
            // After a removal, i is decremented so that the item shifted into slot i is not
            // skipped.
            if (captionItems.get(i) != target) {
                captionItems.remove(i);
                i--;
            }
        }
        index = 0;
    }

    /**
     * 是否存在遮罩字幕项
     *
     * @return true 有任一字幕项为遮罩
     */
    public boolean isTransparent() {
        // Returns at the first item flagged as a mask, and returns false for an empty list.
        for (CaptionItem item : captionItems) {
            if (item.isMask()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finalize() throws Throwable {
        // Drops the engine, group and scene references before the superclass finalizer runs.
        virtual = null;
        childGroup = null;
        applyScene = null;
        super.finalize();
    }

    @Deprecated
    public void applyZOrderOnTop() {
        if (virtual == null) {
            return;
        }
        // Pushes the current objects with no kept pip objects and a pip level of -1.
        updateVirtualObject(false, -1, true);
    }

    public void moveToDraft(String targetPath) {
        // Each lite is replaced by the result of its moveToDraft. The old file is deleted only
        // when the old path was non-empty, the result is non-null and the path has changed.
        final int size = captionLites.size();
        for (int index = 0; index < size; index++) {
            CaptionLiteObject item = captionLites.get(index);
            String psth = item.getPath();
            item = item.moveToDraft(targetPath);
            captionLites.set(index, item);
            if (TextUtils.isEmpty(psth) || item == null || psth.equals(item.getPath())) {
                continue;
            }
            FileUtils.deleteAll(psth);
        }

    }

    @Deprecated
    public void recoverFixPaddingLabel(float paddingLeftTop) {
        // Auto-sized captions are left alone. Otherwise the current item is laid out with the
        // given padding, against its original text rect or defaultRect.
        if (isAutoSize()) {
            return;
        }
        CaptionItem item = getCaptionItem();
        RectF result = item.getOriginalTextRectF();
        if (result.isEmpty()) {
            result = defaultRect;
        }

        CalviRenHelper.layoutItem(item, paddingLeftTop, this.ninePatchScale, result, this.parentSize, showRectF, !isAutoSize());
    }
}
