/*
 * Abstract base for media objects whose state lives in a native object reached through
 * m_lNativeHandle. Most getters and setters read or write a numbered native slot with
 * native_getInteger, native_getLong, native_setData or the native array calls, packing several
 * small values into one long where needed. Editing methods such as setTimeRange, setTimelineRange
 * and setFadeInOutMax queue op codes in rebuildOpList, and rebuild() hands the queue to the native
 * side in one call. The editor must be initialized before the class loads and before any instance
 * is built. recycle() frees the native object, and isRecycled() is true once the handle is zero.
 * Parcel support copies the core slots, source paths, external properties and tag in a fixed
 * order, and static helpers compute centered aspect-ratio rectangles.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.i.utils.RebuildOpList;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

public abstract class M implements Parcelable {

    /**
     * 无需整理或重建视图的媒体布局模式。
     */
    public static final int MEDIA_LAYOUT_MODE_NONE = 0;
    /**
     * 保持当前显示大小不变的布局模式。
     */
    public static final int MEDIA_LAYOUT_MODE_KEEP = 1;
    /**
     * 使用全屏拉伸的布局模式。
     */
    public static final int MEDIA_LAYOUT_MODE_EXPANDING = 2;

    public static final String TAG = "AlvaZa(MediaObject)";
    public static final int SYNC_DATA_TYPE_SET_TRS = 0;
    public static final int RESET_LEVEL_ALL = -1;
    /**
     * reset treats only native results above this value as success.
     */
    protected static final int RESULT_OK = 0;

    /**
     * Keys for byte-array slots. Source paths use one key per source index, from
     * BYTES_INDEX_MEDIA_SOURCE_PATH0 (100) up to just below 65536. The parameter keys start just
     * above that range, at 65537, so the two sets of keys never overlap.
     */
    protected static final int BYTES_INDEX_MEDIA_SOURCE_BYTES = 0;
    private static final int BYTES_INDEX_MEDIA_SOURCE_PATH_MAX = 65536;
    protected static final int BYTES_INDEX_MEDIA_SOURCE_PATH0 = BYTES_INDEX_MEDIA_SOURCE_BYTES + 100;
    protected static final int BYTES_INDEX_FILTER_PARAMETERS = BYTES_INDEX_MEDIA_SOURCE_PATH_MAX + 1;
    protected static final int BYTES_INDEX_AUDIO_FILTER_PARAMETERS = BYTES_INDEX_MEDIA_SOURCE_PATH_MAX + 2;
    protected static final int BYTES_INDEX_ANIMATION_PARAMETERS = BYTES_INDEX_MEDIA_SOURCE_PATH_MAX + 3;
    protected static final int BYTES_INDEX_BLEND_PARAMETERS = BYTES_INDEX_MEDIA_SOURCE_PATH_MAX + 4;
    protected static final int BYTES_INDEX_SHOW_ANGLE_PARAMETERS = BYTES_INDEX_MEDIA_SOURCE_PATH_MAX + 5;
    protected static final int BYTES_INDEX_KEY_FRAMES_LIST = BYTES_INDEX_MEDIA_SOURCE_PATH_MAX + 6;
    protected static final int BYTES_INDEX_SEO_TEXT_INFO = BYTES_INDEX_MEDIA_SOURCE_PATH_MAX + 7;
    protected static final int BYTES_INDEX_AUDIO_KEY_FRAMES_LIST = BYTES_INDEX_MEDIA_SOURCE_PATH_MAX + 9;
    protected static final int BYTES_INDEX_SPEED_CURVE_LIST = BYTES_INDEX_MEDIA_SOURCE_PATH_MAX + 8;
    protected static final int BYTES_INDEX_GRAY_MASK_CONFIG = BYTES_INDEX_MEDIA_SOURCE_PATH_MAX + 10;
    protected static final int BYTES_INDEX_MAX = BYTES_INDEX_MEDIA_SOURCE_PATH_MAX + 10;

    /**
     * The rebuild-op key is 65536 * 16 = 1048576, far outside both the path and parameter key
     * ranges; BYTES_INDEX_VISUAL_ORDER_BY takes the next key.
     */
    private static final int BYTES_INDEX_REBUILD_OP = BYTES_INDEX_MEDIA_SOURCE_PATH_MAX * 16;
    protected static final int BYTES_INDEX_VISUAL_ORDER_BY = BYTES_INDEX_REBUILD_OP + 1;

    /**
     * Identifiers of the native arrays used with native_setArrayData, native_getArrayData and
     * native_getArrayDataSize; slot 3 holds source times and slot 4 the external properties,
     * including the flag word at EP_INDEX_FLAG.
     */
    protected static final int MO_ARRAY_INDEX_CLIP_LIST = 0;
    protected static final int MO_ARRAY_INDEX_CLIP_TIME_LIST = 1;
    protected static final int MO_ARRAY_INDEX_BIND_DATA = 2;
    protected static final int MO_ARRAY_INDEX_MEDIA_SOURCE_TIME = 3;
    protected static final int MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY = 4;

    protected static final int MO_ARRAY_INDEX_MULTI_QUAD2_LIST = 5;

    protected static final int MO_ARRAY_INDEX_MULTI_QUAD2_TIME_PARAMS_LIST = 6;

    protected static final int MO_ARRAY_INDEX_MAX = 6;

    /**
     * Keys in the 0x1000 and 0x2000 ranges, kept apart from the scalar slots 0 to 26;
     * syncRendererData passes MO_EXTRA_INDEX_RENDERER_DATA_SYNC as the type argument of
     * native_setData.
     */
    protected static int MO_EXTRA_INDEX_GET_POSITION = 0x1000;
    protected static int MO_EXTRA_INDEX_GET_REPLAY_SPEED = 0x1001;
    protected static int MO_EXTRA_INDEX_RENDERER_DATA_SYNC = 0x1002;

    protected static int MO_EXTRA_INDEX_VIDEO_GET_CURVE_PLAY_TIME = 0x2000;


    /**
     * Type codes that subclasses return from getMediaObjectType; the constructors hand them to the
     * native side, the copy constructor by writing slot MO_INDEX_TYPE.
     */
    protected static final int MO_TYPE_TRANSITION = 0;
    protected static final int MO_TYPE_AUDIO = 1;
    protected static final int MO_TYPE_IMAGE = 2;
    protected static final int MO_TYPE_VIDEO = 3;
    protected static final int MO_TYPE_GROUP = 4;
    protected static final int MO_TYPE_SEO = 5;
    protected static final int MO_TYPE_BLEND_VISUAL_OBJECT = 6;
    protected static final int MO_TYPE_ANIMATION_EFFECTS = 7;
    protected static final int MO_TYPE_CUSTOM_DRAW = 8;
    protected static final int MO_TYPE_PARTICLE_EFFECT = 9;
    protected static final int MO_TYPE_DOODLE = 10;
    protected static final int MO_TYPE_PAG = 11;
    /**
     * Scalar slot keys for native_getInteger, native_getLong and native_setData. writeToParcel and
     * readFromParcel copy slots 0 through MO_INDEX_FLIP, which is 22 longs, so slots 22 to 26 are
     * not carried through a Parcel.
     */
    protected static final int MO_INDEX_TYPE = 0;
    protected static final int MO_INDEX_ID = 1;
    protected static final int MO_INDEX_WIDTH_HEIGHT = 2;
    protected static final int MO_INDEX_INTRINSIC_DURATION = 3;
    protected static final int MO_INDEX_VISUAL_FILTER_TYPE = 4;
    protected static final int MO_INDEX_TIME_START = 5;
    protected static final int MO_INDEX_TIME_END = 6;
    protected static final int MO_INDEX_TIMELINE_FROM = 7;
    protected static final int MO_INDEX_TIMELINE_TO = 8;
    protected static final int MO_INDEX_FADE_IN = 9;
    protected static final int MO_INDEX_FADE_OUT = 10;
    protected static final int MO_INDEX_TRANSITION_IN = 11;
    protected static final int MO_INDEX_TRANSITION_OUT = 12;
    protected static final int MO_INDEX_MOVE_CLASS = 13;
    protected static final int MO_INDEX_RC_START = 14;
    protected static final int MO_INDEX_RC_END = 15;
    protected static final int MO_INDEX_RC_CLIP_START = 16;
    protected static final int MO_INDEX_RC_CLIP_END = 17;
    protected static final int MO_INDEX_MIX_FACTOR = 18;
    protected static final int MO_INDEX_SPEED = 19;
    protected static final int MO_INDEX_ANGLE_OR_AUDIO_TYPE = 20;
    protected static final int MO_INDEX_FLIP = 21;
    protected static final int MO_INDEX_AUDIO_FILTER_TYPE = 22;
    protected static final int MO_INDEX_VISUAL_MAX_SIDE_LIMITED = 23;
    protected static final int MO_INDEX_VIEW_WIDTH_HEIGHT = 24;
    protected static final int MO_INDEX_POSITION_SCALE = 25;
    protected static final int MO_INDEX_TILING_CONFIG = 26;
    protected static final int DEFAULT_MEDIA_SOURCE_PATH_INDEX = 0;
    /**
     * 该数值，是关系到视频内容最基本的坐标大小值。不能轻易修改
     */
    protected static float SIZE_COEFF = 1000.0f;
    /**
     * positionScaleToLong stores positions and scale as hundredths, so 1.25 becomes 125 and finer
     * detail is truncated.
     */
    private static float POS_SCALE_COEFF = 100.0f;
    protected static Matrix matrix = new Matrix();

    static {
        // Runs once when the class loads; if AlvaZa is not initialized at that point, the class
        // fails to load.
        if (!EnhanceVideoEditor.isInitialized())
            throw new IllegalStateException("AlvaZa not initialized!");
        /* libAlvaZa must be loaded */
        native_init();
    }

    protected final int EP_INDEX_FLAG = 0;
    /**
     * Collects op codes from editing methods until rebuild() submits them or resetRebuildOps()
     * clears them. Time and timeline changes add 4, and setFadeInOutMax adds 1 when post is true.
     */
    protected RebuildOpList rebuildOpList = new RebuildOpList();
    /**
     * Integer.MIN_VALUE marks an unset weight; isDefaultSortWeight and resetSortWeight rely on
     * that sentinel, so it cannot serve as a real weight.
     */
    private int m_nSortWeight = Integer.MIN_VALUE;
    private String mMime = "*/*";
    private Object m_objTag;
    /**
     * Handle of the native object; zero means none, which recycle() and isRecycled() test.
     */
    protected long m_lNativeHandle;


    /**
     * getMediaObjectType() is called here before subclass constructors run, so subclasses must
     * return a constant that does not depend on their own fields. The id defaults to the Java hash
     * code, and the fade maxima default to 100/100 with blend 0, without queuing a rebuild op.
     */
    public M() {
        if (!EnhanceVideoEditor.isInitialized())
            throw new IllegalStateException("AlvaZa not initialized!");
        native_setup_t(getMediaObjectType());
        setId(hashCode());
        setFadeInOutMax(100, 100, 0, false);
    }

    /**
     * Copies native state from src, then gives this object its own id. It also rewrites the type
     * slot with this class's type, so the type follows the subclass rather than src. The fade
     * defaults of the no-argument constructor are not applied here.
     */
    public M(M src) {
        if (!EnhanceVideoEditor.isInitialized())
            throw new IllegalStateException("AlvaZa not initialized!");
        native_setup(src);
        setId(hashCode());
        native_setData(MO_INDEX_TYPE, getMediaObjectType());
    }

    private static native void native_init();

    /**
     * Rounds toward negative infinity at one decimal through BigDecimal, e.g. 1.57f gives 1.5 and
     * -1.51f gives -1.6. NaN is returned unchanged, while an infinite value makes the BigDecimal
     * constructor throw NumberFormatException.
     */
    public static float floor1(float a) {
        return Float.isNaN(a) ? a : new BigDecimal(a).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
    }

    /**
     * 计算控件大小等比例情况下，预览图片大小
     *
     * @param inW 控件宽度
     * @param inH 控件高度
     * @param wh  要设置的显示宽高比
     * @param out 显示的预览位置大小
     */

    public static void getClipSrcRect(int inW, int inH, float wh, Rect out) {
        getClipSrcRect(inW, inH, wh, out, false);
    }

    /**
     * 计算控件大小等比例情况下，预览图片大小
     *
     * @param inW        控件宽度
     * @param inH        控件高度
     * @param wh         要设置的显示宽高比
     * @param out        显示的预览位置大小
     * @param includeEdg 是否需要包含临边
     */
    public static void getClipSrcRect(int inW, int inH, float wh, Rect out, boolean includeEdg) {
        // Fits a wh-shaped rectangle inside the inW x inH view, centered. When wh is wider than
        // the view, the width is full and the height is derived; when narrower, the reverse; when
        // equal, both are derived. E.g. 1080x1920 with wh 1.0: ratio is 0.5625, pvW is 1080 and
        // pvH is alignValue(1080, 2), giving top (1920 - 1080) / 2 = 420.
        int pvW, pvH;
        float ratio = (float) inW / inH;
        if (wh > ratio) {
            pvW = inW;
        } else {
            pvW = EditorUtils.alignValue((int) Math.floor(inH * wh), 2);
        }
        if (wh < ratio) {
            pvH = inH;
        } else {
            pvH = EditorUtils.alignValue((int) Math.floor(inW / wh), 2);
        }

        // The edge adds 2 to each size while the centering stays, so the rectangle grows by one
        // pixel on every side, e.g. left becomes (1080 - 1082) / 2 = -1.
        int edg = includeEdg ? 2 : 0;
        pvW += edg;
        pvH += edg;
        out.left = (inW - pvW) / 2;
        out.top = (inH - pvH) / 2;
        out.right = out.left + pvW;
        out.bottom = out.top + pvH;
    }

    /**
     * 计算控件大小等比例情况下，预览图片大小
     *
     * @param inW 控件宽度
     * @param inH 控件高度
     * @param w   显示宽度
     * @param h   显示高度
     * @param out 显示的预览位置大小
     */
    public static void getClipSrcRect(int inW, int inH, int w, int h, Rect out) {
        getClipSrcRect(inW, inH, (float) w / h, out);
    }

    /**
     * 根据外框和要截取位置的宽高比，获取适合的矩形外框
     *
     * @param wh          要裁剪视频的宽高比例
     * @param outViewWith 控件的宽
     * @param outViewH    控件的高
     * @param out         构建的矩形
     */
    public static void getClipDstRect(float wh, int outViewWith, int outViewH, Rect out) {
        // Unlike getClipSrcRect, this rectangle covers the view and overflows it on one axis,
        // centered, with no 2-alignment. E.g. 1920x1080 with wh 1.0: ratio is about 1.78, which is
        // above 1, so viewWith is 1920 and viewH is round(1920 / 1.0) = 1920, giving top (1080 -
        // 1920) / 2 = -420.
        int viewWith, viewH;
        float ratio = (float) outViewWith / outViewH;
        if (ratio > wh) {
            viewWith = outViewWith;
        } else {
            viewWith = Math.round(outViewH * wh);
        }
        if (ratio < wh) {
            viewH = outViewH;
        } else {
            viewH = Math.round(outViewWith / wh);
        }
        out.left = (outViewWith - viewWith) / 2;
        out.top = (outViewH - viewH) / 2;
        out.right = out.left + viewWith;
        out.bottom = out.top + viewH;
    }

    /**
     * Frees the native object when the Java object is collected, in case recycle() was never
     * called; super.finalize runs even if recycle throws.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }

    @Override
    public abstract M clone();

    private native void native_finalize();

    /**
     * synchronized so an explicit call and the finalizer thread cannot run native_finalize on the
     * same handle at once; with a zero handle nothing is done.
     */
    public synchronized void recycle() {
        if (m_lNativeHandle != 0) {
            native_finalize();
        }
    }

    public boolean isRecycled() {

        return 0 == m_lNativeHandle;

    }

    private native void native_setup(M src);

    private native void native_setup_t(int objectType);

    /**
     * 重置内部数据。
     *
     * @param level 重置等级，{@link #RESET_LEVEL_ALL} 重置（清除）所有内容。
     */
    private native int native_reset(int level);

    /**
     * 重置全部内部数据。
     **/
    public boolean resetAll() {
        return reset(RESET_LEVEL_ALL);
    }

    /**
     * 重置内部数据。
     *
     * @param level 重置等级，详情请参见 {@link #native_reset(int)}。
     * @return 内核返回值大于 0 时为 true
     */
    public boolean reset(int level) {
        // A native result of exactly 0 gives false, as does any negative result.
        return native_reset(level) > RESULT_OK;
    }

    public Object getTag() {
        return m_objTag;
    }

    public void setTag(Object tag) {
        m_objTag = tag;

    }

    public final native int native_getInteger(int type);

    public final native void native_setData(int type, int data);

    /**
     * 设置 long 型数据。
     *
     * @return 小于 0 出错！
     */
    public final native int native_setData(int type, long data);

    public final native long native_getLong(int type);

    /**
     * 设置 byte 型数据，一般用来文件相关的内容，比如路径等。
     *
     * @return 小于 0 出错！
     */
    public final native int native_setData(int type, byte[] data);

    public final native byte[] native_getByteArray(int type);

    public final native void native_setArrayData(int type, int index, long data);

    public final native long native_getArrayData(int type, int index);

    public final native int native_getArrayDataSize(int type);

    public final native int native_removeArrayData(int type);

    public final native Object native_applyFeature(int type, long para1, long para2, Object para3);

    public long getNativeHandle() {
        return m_lNativeHandle;
    }

    public void setSortWeight(int SortWeight) {
        m_nSortWeight = SortWeight;
    }

    public int getSortWeight() {
        return m_nSortWeight;
    }

    /**
     * 此功能用于判断 SortWeight 是否为默认值
     *
     * @return 是默认值返回true 默认值:Integer.MIN_VALUE
     */
    public boolean isDefaultSortWeight() {
        return m_nSortWeight == Integer.MIN_VALUE;
    }

    /**
     * 重置排序权重为默认值
     */
    public void resetSortWeight() {
        m_nSortWeight = Integer.MIN_VALUE;
    }

    /**
     * The id is kept in native slot MO_INDEX_ID rather than a Java field; both constructors set it
     * to hashCode(), and readFromParcel overwrites it with the parcelled value.
     */
    public void setId(int id) {
        native_setData(MO_INDEX_ID, id);
    }

    public int getId() {
        return native_getInteger(MO_INDEX_ID);
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onStatusUpdated() {

    }

    public void setIntrinsicDuration(int duration) {
        native_setData(MO_INDEX_INTRINSIC_DURATION, duration);
    }

    public int getIntrinsicDuration() {
        return native_getInteger(MO_INDEX_INTRINSIC_DURATION);
    }

    /**
     * 宽度存于高 32 位
     */
    public void setWidth(float w) {
        // Width and height share one native long as thousandths, with width in the high 32 bits
        // and height in the low 32. E.g. setWidth(1.5f) stores 1500 << 32 and keeps the low half;
        // negative values are ignored.
        if (w >= 0) {
            long t = ((long) (w * SIZE_COEFF)) << 32;
            long cur = native_getLong(MO_INDEX_WIDTH_HEIGHT) & 0xFFFFFFFFL;
            native_setData(MO_INDEX_WIDTH_HEIGHT, cur | t);
        }
    }

    public void setHeight(float h) {
        if (h >= 0) {
            long t = ((long) (h * SIZE_COEFF));
            // Keeps the high 32 bits (the width) by shifting right and back left, then ORs in the
            // height as thousandths, e.g. 720f becomes 720000.
            long cur = native_getLong(MO_INDEX_WIDTH_HEIGHT) >> 32 << 32;
            native_setData(MO_INDEX_WIDTH_HEIGHT, cur | t);
        }
    }

    /**
     * Reverses setWidth: the top 32 bits divided by SIZE_COEFF, so 1500 << 32 reads back as 1.5.
     */
    public float getIntrinsicWidthf() {
        return (native_getLong(MO_INDEX_WIDTH_HEIGHT) >> 32) / SIZE_COEFF;
    }

    public float getIntrinsicHeightf() {
        return (native_getLong(MO_INDEX_WIDTH_HEIGHT) & 0xFFFFFFFFL) / SIZE_COEFF;
    }
    /**
     * 结束时间，为 0 时取 getIntrinsicDuration()
     */
    public int getTimeEnd() {

        int end = native_getInteger(MO_INDEX_TIME_END);
        if (end == 0) {
            end = getIntrinsicDuration();
        }
        return end;
    }

    public int getTimeStart() {
        return native_getInteger(MO_INDEX_TIME_START);
    }

    /**
     * 结束时间小于开始时间时返回 0
     */
    public int getDuration(boolean recalculate) {
        // End minus start, floored at 0, with the end taken from getTimeEnd so that a stored end
        // of 0 means the intrinsic duration. E.g. start 2000, stored end 0 and intrinsic 5000 give
        // 3000.
        return Math.max(getTimeEnd() - getTimeStart(), 0);
    }

    public int getDuration() {
        return getDuration(false);
    }

    public int getTimelineFrom() {
        /**
         * 它代表媒体在时间线上的开始时间点。
         */
        return native_getInteger(MO_INDEX_TIMELINE_FROM);
    }

    public int getTimelineTo() {
        /**
         * 它代表媒体在时间线上的结束时间点。
         */
        return native_getInteger(MO_INDEX_TIMELINE_TO);
    }

    /**
     * 设置截取时间范围，超出 getIntrinsicDuration() 部分会被截断。
     */
    public boolean setTimeRange(int start, int end) {
        // Rejects start >= end except for the pair (0, 0): (0, 0) is accepted, while (5, 5) and
        // (10, 3) return false.
        if (start >= end && (start != end || start != 0)) {
            return false;
        }
        int newStart = Math.min(start, getIntrinsicDuration());
        int newEnd = Math.min(end, getIntrinsicDuration());
        // Both bounds are clamped to the intrinsic duration, e.g. (1000, 9000) with duration 6000
        // becomes (1000, 6000). The raw stored end is compared rather than getTimeEnd(), and only
        // an actual change writes the slots and queues op 4.
        int curEnd = native_getInteger(MO_INDEX_TIME_END);
        if (getTimeStart() != newStart || curEnd != newEnd) {
            native_setData(MO_INDEX_TIME_START, newStart);
            native_setData(MO_INDEX_TIME_END, newEnd);
            rebuildOpList.add(4L);
        }
        return true;
    }

    public boolean setTimelineRange(int from, int to) {
        // No range check is made; equal values leave the slots and rebuildOpList untouched, and
        // the result is always true.
        if (getTimelineFrom() != from || getTimelineTo() != to) {
            native_setData(MO_INDEX_TIMELINE_FROM, from);
            native_setData(MO_INDEX_TIMELINE_TO, to);
            rebuildOpList.add(4L);
        }
        return true;
    }

    /**
     * 将矩形编码为 long，每条边占 16 位。
     */
    public long rectToLong(Rect r) {
        if (r == null)
            return 0;

        // Packs left, top, right and bottom into 16 bits each, starting from the low end. A
        // negative edge has 0xFFFF added first, e.g. -5 becomes 65530; edges are expected to fit
        // in that 16-bit range.
        long result = r.left;
        if (result < 0)
            result += 0xFFFF;

        long temp = r.top;
        if (temp < 0)
            temp += 0xFFFF;
        result |= temp << 16;

        temp = r.right;
        if (temp < 0)
            temp += 0xFFFF;
        result |= temp << 32;

        temp = r.bottom;
        if (temp < 0)
            temp += 0xFFFF;
        result |= temp << 48;

        return result;
    }

    public Rect longToRect(long r) {
        Rect rect = new Rect();
        // Each 16-bit field above 0x7FFF is turned negative by subtracting 0xFFFF, the inverse of
        // rectToLong's adjustment, so 65530 reads back as -5.
        rect.left = (int) (r & 0xFFFF);
        if (rect.left > 0x07FFF)
            rect.left -= 0xFFFF;

        rect.top = (int) ((r >> 16) & 0xFFFF);
        if (rect.top > 0x07FFF)
            rect.top -= 0xFFFF;

        rect.right = (int) ((r >> 32) & 0xFFFF);
        if (rect.right > 0x07FFF)
            rect.right -= 0xFFFF;

        rect.bottom = (int) ((r >> 48) & 0xFFFF);
        if (rect.bottom > 0x07FFF)
            rect.bottom -= 0xFFFF;

        return rect;
    }

    /**
     * 设置开始与结束时的显示区域
     */

    public void setShowRectangle(RectF startShowRectangle, RectF endShowRectangle) {

        // A null rectangle is stored as 0. A non-null RectF is rounded edge by edge through
        // rectToLong(RectF), and unlike the Rect overload an empty RectF is still encoded.
        native_setData(MO_INDEX_RC_START, startShowRectangle != null ? rectToLong(startShowRectangle) : 0);
        native_setData(MO_INDEX_RC_END, endShowRectangle != null ? rectToLong(endShowRectangle) : 0);
    }

    public void setShowRectangle(Rect startShowRectangle, Rect endShowRectangle) {
        // Here null and empty rectangles both map to 0, so the stored value does not tell them
        // apart.
        native_setData(MO_INDEX_RC_START,
                startShowRectangle == null || startShowRectangle.isEmpty() ? 0 : rectToLong(startShowRectangle));
        native_setData(MO_INDEX_RC_END,
                endShowRectangle == null || endShowRectangle.isEmpty() ? 0 : rectToLong(endShowRectangle));
    }

    /**
     * x、y 各占 24 位，缩放比例占高 16 位。
     */
    public long positionScaleToLong(PointF center, float scale) {

        // Packs x and y as hundredths into 24 bits each (bits 0 to 23 and 24 to 47) and the scale
        // as hundredths from bit 48; negatives get 0xFFFFFF or 0xFFFF added. E.g. center (1.5,
        // 2.0) with scale 1.0 gives 150 | 200 << 24 | 100 << 48. center must not be null.
        long compoundValue = (long) (center.x * POS_SCALE_COEFF);
        if (compoundValue < 0)
            compoundValue += 0xFFFFFF;
        long ccc = (long) (center.y * POS_SCALE_COEFF);
        if (ccc < 0)
            ccc += 0xFFFFFF;
        compoundValue |= ccc << 24;
        ccc = (long) (scale * POS_SCALE_COEFF);
        if (ccc < 0)
            ccc += 0xFFFF;
        compoundValue |= ccc << 48;

        return compoundValue;
    }

    /**
     * 设置渐入、渐出时间
     */
    public M setFadeInOut(int fadein, int fadeout) {
        // Fade times occupy the low 16 bits of the FADE_IN and FADE_OUT slots, and the higher bits
        // set by setFadeInOutMax are kept. A value outside 0 to 0xFFFE is ignored, and that slot
        // keeps its old time.
        if (fadein >= 0 && fadein < 0xFFFF) {
            long longValue = native_getLong(MO_INDEX_FADE_IN);
            native_setData(MO_INDEX_FADE_IN, ((longValue >> 16) << 16) | fadein);
        }
        if (fadeout >= 0 && fadeout < 0xFFFF) {
            long longValue = native_getLong(MO_INDEX_FADE_OUT);
            native_setData(MO_INDEX_FADE_OUT, ((longValue >> 16) << 16) | fadeout);
        }
        return this;
    }

    /**
     * 设置渐入渐出最大值
     *
     * @param fadein  渐入
     * @param fadeout 渐出
     * @param blend   转场混合值
     * @param post    是否记录重建操作
     */
    public void setFadeInOutMax(int fadein, int fadeout, int blend, boolean post) {

        // In the FADE_IN slot, the blend value sits from bit 24, the fade-in maximum in bits 16 to
        // 23 and the fade-in time in the low 16 bits, while the high 32 bits are preserved. A
        // blend or fade-in outside 0 to 100 falls back to the value already stored.
        long longValue = native_getLong(MO_INDEX_FADE_IN);
        long cur = ((longValue >> 32) << 32);
        if (blend < 0x0 || blend > 100) {
            blend = (int) (longValue >> 24);
        }
        cur |= blend << 24;
        if (fadein < 0x0 || fadein > 100) {
            fadein = (int) ((longValue >> 16) & 0xFF);
        }
        cur |= fadein << 16;
        /* 分开存储首尾 */
        cur |= longValue & 0xFFFF;
        native_setData(MO_INDEX_FADE_IN, cur);

        // The fade-out maximum goes from bit 16 of FADE_OUT, next to its low 16-bit time. An
        // out-of-range fadeout leaves that slot unchanged instead of falling back.
        if (fadeout >= 0x0 && fadeout <= 100) {
            longValue = native_getLong(MO_INDEX_FADE_OUT);
            cur = ((longValue >> 32) << 32);
            cur |= fadeout << 16;
            cur |= longValue & 0xFFFF;
            native_setData(MO_INDEX_FADE_OUT, cur);
        }
        // The constructor passes false, so a new object starts with no pending op from its
        // defaults.
        if (post)
            rebuildOpList.add(1L);
    }

    public int getFadeIn() {
        return (int) (native_getLong(MO_INDEX_FADE_IN) & 0xFFFF);
    }

    public int getFadeOut() {
        return (int) (native_getLong(MO_INDEX_FADE_OUT) & 0xFFFF);
    }

    /**
     * 设置所在文件路径。
     */
    public void setMediaFilePath(String filePath) {

        setMediaSourcePath(0, 0, filePath);
    }

    public String getMediaFilePath() {

        return getMediaSourcePath(0);
    }

    public boolean setMediaSourcePath(int index, long timeAtMs, String d) {

        // An index outside the current source-time array, such as -1 or the current size, is
        // treated as an append. After the time is written, scaled by 1000, the index becomes the
        // new last position so that the path lands beside its time.
        boolean needAppendExternalProperty = index < 0 || index >= native_getArrayDataSize(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME);
        native_setArrayData(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME, index, timeAtMs * 1000);
        if (needAppendExternalProperty) {
            index = native_getArrayDataSize(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME) - 1;
        }
        // The limit is 65536 - 100 = 65436 sources; the check comes after the time is written, so
        // that time entry remains when false is returned.
        if (index >= (BYTES_INDEX_MEDIA_SOURCE_PATH_MAX - BYTES_INDEX_MEDIA_SOURCE_PATH0)) {
            //虽然是支持路径保存扩展，但是并不支持过大的扩展。
            return false;
        }
        d = EditorUtils.getSmartUriPath(EnhanceVideoEditor.getContext(), d);
        // The path goes through EditorUtils.getSmartUriPath with the editor context, and an empty
        // result is stored as null. A negative native result means failure. getBytes uses the
        // platform default charset, as does new String in getMediaSourcePath.
        int result = native_setData(BYTES_INDEX_MEDIA_SOURCE_PATH0 + index, TextUtils.isEmpty(d) ? null : d.getBytes());
        return result >= 0;

    }

    public String getMediaSourcePath(int index) {
        byte[] result = native_getByteArray(BYTES_INDEX_MEDIA_SOURCE_PATH0 + index);
        return result != null ? new String(result) : null;
    }

    public long getMediaSourceTime(int index) {
        long result = native_getArrayData(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME, index);
        // Times are stored scaled by 1000 and divided back here; a negative stored value reads as
        // 0.
        return result >= 0 ? result / 1000 : 0;
    }

    public String getMime() {
        return mMime;
    }

    public M setMime(String mMime) {
        this.mMime = mMime;
        return this;
    }

    public long getExternalProperty(int index) {
        return native_getArrayData(MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY, index);
    }

    public void setExternalProperty(int index, long value) {
        native_setArrayData(MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY, index, value);
    }

    public void resetRebuildOps() {
        rebuildOpList.reset();
    }

    /**
     * 将待处理的重建操作提交给内核。
     */
    public M rebuild(boolean vetoCache) {
        // Submits the queued ops in one native_setData call under BYTES_INDEX_REBUILD_OP; this
        // method itself does not call resetRebuildOps().
        native_setData(BYTES_INDEX_REBUILD_OP, rebuildOpList.readFromParcel(vetoCache));
        return this;
    }

    public long rectToLong(RectF r) {
        // Each edge is rounded with Math.round before the 16-bit packing, e.g. 10.5 to 11 and
        // -10.5 to -10; r must not be null here, unlike in the Rect overload.
        Rect rect = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
        return rectToLong(rect);
    }

    public abstract int getMediaObjectType();

    public boolean syncRendererData(long position) {
        // A negative native result is logged with its code and gives false.
        int ret = native_setData(MO_EXTRA_INDEX_RENDERER_DATA_SYNC, position);
        if (ret < 0) {
            Log.w(TAG, "Sync renderer data failed, error: " + ret);
            return false;
        }
        return true;
    }

    /// Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // Layout: mime, sort weight, 22 scalar slots, the source count with time/path pairs, the
        // external property count with its values, then a tag marker byte. readFromParcel reads in
        // this order, so the two methods must change together.
        out.writeString(mMime);
        out.writeInt(m_nSortWeight);
        for (int i = MO_INDEX_TYPE; i <= MO_INDEX_FLIP; i++) {
            out.writeLong(native_getLong(i));
        }

        int size = native_getArrayDataSize(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME);
        out.writeInt(size);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                out.writeLong(getMediaSourceTime(i));
                out.writeString(getMediaSourcePath(i));
            }
        }
        size = native_getArrayDataSize(MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY);
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            out.writeLong(getExternalProperty(i));
        }
        // Serializable is tested first, so a tag that is both Serializable and Parcelable is
        // written with marker 1. Any other tag, or null, gets marker 0 and is not written.
        if (m_objTag instanceof Serializable) {
            out.writeByte((byte) 1);
            out.writeSerializable((Serializable) m_objTag);
        } else if (m_objTag instanceof Parcelable) {
            out.writeByte((byte) 2);
            out.writeParcelable((Parcelable) m_objTag, flag);
        } else {
            out.writeByte((byte) 0);
        }

    }

    public void readFromParcel(Parcel in) {
        mMime = in.readString();
        m_nSortWeight = in.readInt();
        for (int i = MO_INDEX_TYPE; i <= MO_INDEX_FLIP; i++) {
            // Writes the parcelled slots directly, including type and id, so the values set by the
            // constructor are replaced.
            native_setData(i, in.readLong());
        }
        int size = in.readInt();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Each source goes through setMediaSourcePath, so its path passes through
                // getSmartUriPath again and its time is multiplied by 1000 again.
                setMediaSourcePath(i, in.readLong(), in.readString());
            }
        }
        size = in.readInt();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // 索引 -1 表示追加
                setExternalProperty(-1, in.readLong());
            }
        }
        // Marker 0 or any unknown value leaves m_objTag as it was; Parcelable tags are loaded with
        // this class's class loader.
        byte len = in.readByte();
        if (len == 1) {
            m_objTag = in.readSerializable();
        } else if (len == 2) {
            m_objTag = in.readParcelable(getClass().getClassLoader());
        }
    }


    /// End Parcelable

    /**
     * 使用实例标记。
     */
    public void appendFlag(long flag) {
        // Flags share external property slot 0 as one bit mask, and a negative read is treated as
        // 0 before the OR, e.g. mask 0b100 plus flag 0b001 gives 0b101.
        setExternalProperty(EP_INDEX_FLAG, (Math.max(0L, getExternalProperty(EP_INDEX_FLAG)) | flag));
    }

    public void removeFlag(long flag) {
        setExternalProperty(EP_INDEX_FLAG, (Math.max(0L, getExternalProperty(EP_INDEX_FLAG)) & ~flag));
    }

    public boolean existsFlag(long flag) {
        // True only when every bit of flag is set, e.g. 0b101 against mask 0b100 is false; a flag
        // of 0 is always true.
        return (Math.max(0L, getExternalProperty(EP_INDEX_FLAG)) & flag) == flag;
    }

    @Override
    public String toString() {
        // Formats with the default locale and ends with Object.toString for the class name and
        // hash; a null media path prints as null.
        return String.format(Locale.getDefault(), "Media path:%s,sort weight:%d,clip time(%d,%d),timeline(%d,%d),"
                        + "duration(%d,#%d),%s", getMediaFilePath(), getSortWeight(), getTimeStart(),
                getTimeEnd(), getTimelineFrom(), getTimelineTo(), getDuration(), getIntrinsicDuration(),
                super.toString());
    }

}
