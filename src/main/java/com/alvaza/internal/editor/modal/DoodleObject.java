/*
 * Records drawing commands and brush settings for a drawing-board visual object and hands them to
 * native storage as serialized byte blobs. Each public setter or paint call packs its arguments
 * into a ParcelEx. It then wraps them in a type-tagged envelope and sends the result to one native
 * data key. The getters read back per-type blobs from a key built from the same tag. The nested
 * brush classes flatten their settings into nested maps, and the DoodleOp classes serialize
 * standalone commands for batches and fills. A stroke is driven as startPaint, then any number of
 * painting calls, then endPaint.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.graphics.Path;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Visual object whose pixels come from doodle commands. The inherited features it cannot support
 * (quads, filters, show or clip rectangles, time ranges, main media) are overridden to only log,
 * and they leave state unchanged.
 */
public final class DoodleObject extends VisualM {
    /**
     * Bit in the inherited flag set, toggled by setPressureDisabled and tested by
     * isPressureDisabled; the constructor clears it, so pressure counts by default.
     */
    private static final long EP_FLAG_PRESSURE_DISABLED = 1;
    /**
     * Stroke phase codes, written as the first int of every DATA_TYPE_PAINTING payload; a stroke
     * is expected to go START, then ING repeated, then END.
     */
    private static final int PAINT_OP_START = 1;
    private static final int PAINT_OP_ING = 2;
    private static final int PAINT_OP_END = 3;
    /**
     * Native key for all doodle commands: (1 << 20) | 2 = 0x100002. getDoodleData ORs a type tag
     * shifted by 20 onto it to address the stored value of that type.
     */
    private static final int BYTES_INDEX_DOODLE_DATA = (0x01 << 20) | 2;
    /**
     * Type tags written as the first int of each setDoodleData envelope; the same values, shifted
     * left by 20, select which stored value getDoodleData reads back.
     */
    private static final byte DATA_TYPE_BRUSH_SET = 1;
    private static final byte DATA_TYPE_PAINTING = 2;
    private static final byte DATA_TYPE_PAINT_SIZE = 3;
    private static final byte DATA_TYPE_PAINT_COLOR = 4;
    private static final byte DATA_TYPE_ANGLE = 5;
    private static final byte DATA_TYPE_SPACING = 6;
    private static final byte DATA_TYPE_AUTO_SPACING = 7;
    private static final byte DATA_TYPE_OPACITY = 8;
    private static final byte DATA_TYPE_BATCH_OP = 9;
    private static final byte DATA_TYPE_CLEAR = 10;
    private static final byte DATA_TYPE_DOODLE_FILL = 11;
    private static final byte DATA_TYPE_DOODLE_STATUS = 12;
    /**
     * Separate native key, (1 << 16) | 0x0B = 0x1000B, used only by setBuildBatchOps; its payload
     * is written without a type envelope.
     */
    private static final int BYTES_INDEX_DOODLE_DATA_BUILD = (0x01 << 16) | 0x0B;

    /**
     * Only the copy constructor touches this list in the shown code; it copies the references into
     * a new list.
     */
    private ArrayList<VisualM.KeyFrame> mKeyFrames;

    /**
     * Last position and scale sent to native; setPositionAndScale compares against them to skip
     * redundant writes, and mPosition is final, so it is updated in place.
     */
    private final PointF mPosition = new PointF();
    private float mScale;

    /**
     * Construct a drawing board object instance.
     * 构建一个绘制版对象实例。
     */

    public DoodleObject() {
        // mScale starts at 0, so even though mPosition already equals (0, 0) the scale differs
        // from 1.0, the early return is not taken, and native keys 14 and 15 get their initial
        // values.
        removeFlag(EP_FLAG_PRESSURE_DISABLED);
        setPositionAndScale(new PointF(0, 0), 1.0f);
    }

    @Override
    public void addShowQuad2AndTime(Quad2 quad2, int ms) {
        // Quads are not supported here; the call only logs and stores nothing.
        Log.e("AlvaZa(MediaObject)", "DoodleObject quad2 not support!");
    }

    /**
     * Clear the drawing board.
     * 清除绘制版。
     *
     * @return The current drawing object.
     * 当前绘制对象
     */
    public DoodleObject clear() {
        // 0 is the int value of Color.TRANSPARENT, so this clears to fully transparent.
        return clear(0);
    }

    @Override
    public M clone() {
        // Goes through the copy constructor, which adds key frames, position and scale on top of
        // what the superclass copy does.
        return new DoodleObject(this);
    }

    /**
     * Fill the specified color.
     * 填充指定的颜色。
     *
     * @param x   Start filling the x position of the point.
     *            开始填充的点的x位置。
     * @param y   Start filling the y position of the point.
     *            开始填充的点的y位置。
     * @param clr Fill colors。
     *            填充颜色。
     * @return The current drawing object.
     * 当前绘制对象
     */
    public DoodleObject fillColor(float x, float y, int clr) {
        // Uses the default tolerance 0.15 and no excluded points.
        return fillColor(x, y, clr, 0.15f, null);
    }

    /**
     * Continue painting with pressure 1.
     * 继续绘制。默认带力度值1
     *
     * @param x x position
     *          x位置。
     * @param y y position
     *          y位置。
     * @return The current drawing object.
     * 当前绘制对象
     */
    public DoodleObject painting(float x, float y) {
        // A fixed pressure of 1.0 is sent; the native side may ignore it when the
        // pressure-disabled flag is set.
        return painting(x, y, 1.0f);
    }

    @Override
    public DoodleObject setKeyFrames(List<KeyFrame> keyFrames) {
        // Narrows the return type so calls can keep chaining DoodleObject methods.
        super.setKeyFrames(keyFrames);
        return this;
    }

    @Override
    public void setShowRectangle(Rect dstRect, Rect lookRect) {
        // Show rectangles are not applied to this object; placement goes through
        // setPositionAndScale instead.
        Log.w("AlvaZa(MediaObject)", "DoodleObject not support setShowRectangle");
    }

    @Override
    public void setShowRectangle(RectF dstRect, RectF lookRect) {
        Log.w("AlvaZa(MediaObject)", "DoodleObject not support setShowRectangle");
    }

    /**
     * Start painting.with 1.0f pressure
     * 开始绘制。
     *
     * @param x x position
     *          x位置。
     * @param y y position
     *          y位置。
     * @return The current drawing object.
     * 当前绘制对象
     */

    public DoodleObject startPaint(float x, float y) {
        // Starts a stroke with the default pressure of 1.0.
        return startPaint(x, y, 1.0f);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match readFromParcel: the superclass fields first, then the whole
        // native blob read from key 0.
        super.writeToParcel(dest, flags);
        dest.writeByteArray(native_getByteArray(0));
    }

    /**
     * Used only by CREATOR; it restores the object through readFromParcel rather than through the
     * public constructor defaults.
     */
    private DoodleObject(Parcel src) {
        readFromParcel(src);
    }

    @Override
    public void addShowQuad2AndTime(Quad2 quad2, int startMs, int endMs) {
        // Quads are not supported here; the call only logs and stores nothing.
        Log.e("AlvaZa(MediaObject)", "DoodleObject quad2 not support!");
    }

    /**
     * Clear the drawing board.
     * 清除绘制版。
     *
     * @param clr Clear color.
     *            清除颜色。
     * @return The current drawing object.
     * 当前绘制对象。
     * @see Color
     */
    public DoodleObject clear(int clr) {
        // Serializes a ClearColor op (opDef 1, opSubDef 0, then the color int) and sends it under
        // DATA_TYPE_CLEAR, so the clear is queued like any other command.
        final ParcelEx src = ParcelEx.obtain();
        try {
            final DoodleOp.ClearColor clearColor = new DoodleOp.ClearColor(clr);
            setDoodleData(DATA_TYPE_CLEAR, clearColor.marshall());
        } finally {
            src.recycle();
        }
        return this;
    }

    /**
     * Fill the specified color.
     * 填充指定的颜色。
     *
     * @param x         Starting point (x) of color filling。
     *                  开始颜色填充的起始位置（x）。
     * @param y         Starting point (y) of color filling。
     *                  开始颜色填充的起始位置（y）。
     * @param clr       Fill colors。
     *                  填充颜色。
     * @param threshold This parameter controls how close the color is to the color at the starting point and is replaced。Range 0.004 to 1 。
     *                  此参数控制与起始点的颜色接近的颜色登是被替换。范围 0.004~1 。
     * @return The current drawing object.
     * 当前绘制对象
     * @see Color
     */
    public DoodleObject fillColor(float x, float y, int clr, float threshold) {
        // Threshold is clamped by FillColor to 0.004..1 before it is sent.
        return fillColor(x, y, clr, threshold, null);
    }

    /**
     * Start painting.
     * 开始绘制。
     *
     * @param x        x position
     *                 x位置。
     * @param y        y position
     *                 y位置。
     * @param pressure pressure value
     *                 力度值
     * @return The current drawing object.
     * 当前绘制对象
     */
    public DoodleObject startPaint(float x, float y, float pressure) {
        // Sends the START phase with the given point and pressure; painting calls should follow,
        // and endPaint closes the stroke.
        performPaintOp(PAINT_OP_START, x, y, pressure);
        return this;
    }

    /**
     * Continue painting.(Pressure values can be adjusted)
     * 继续绘制。
     *
     * @param x        x position
     *                 x位置。
     * @param y        y position
     *                 y位置。
     * @param pressure pressure value
     *                 力度值
     * @return The current drawing object.
     * 当前绘制对象
     */
    public DoodleObject painting(float x, float y, float pressure) {
        // Sends an ING phase point; the native side is handed each point as a separate command.
        performPaintOp(PAINT_OP_ING, x, y, pressure);
        return this;
    }

    /**
     * Fill In Color Advanced Version.
     * 填充颜色高级版。
     *
     * @param x             Starting point (x) of color filling。
     *                      开始颜色填充的起始位置（x）。
     * @param y             Starting point (y) of color filling。
     *                      开始颜色填充的起始位置（y）。
     * @param clr           Fill colors。
     *                      填充颜色。
     * @param threshold     This parameter controls how close the color is to the color at the starting point and is replaced。Range 0.004 to 1 。
     *                      此参数控制与起始点的颜色接近的颜色登是被替换。范围 0.004~1 。
     * @param ignorePtFrLst Unfilled areas
     *                      不填充区域
     * @return The current drawing object.
     * 当前绘制对象
     */
    public DoodleObject fillColor(float x, float y, int clr, float threshold, List<PointF> ignorePtFrLst) {
        // FillColor clamps the threshold, for example 2.0 becomes 1.0 and 0 becomes 0.004, and it
        // copies the ignore list. The marshalled op carries opDef 2 and opSubDef FILL_COLOR and is
        // sent under DATA_TYPE_DOODLE_FILL.
        final ParcelEx src = ParcelEx.obtain();
        try {
            final DoodleOp.FillColor fillColor = new DoodleOp.FillColor(x, y, clr, threshold, ignorePtFrLst);
            setDoodleData(DATA_TYPE_DOODLE_FILL, fillColor.marshall());
        } finally {
            src.recycle();
        }
        return this;
    }

    /**
     * Construct a drawing board object instance from DoodleObject。
     * 从DoodleObject中构建一个绘制版对象实例。
     */
    public DoodleObject(DoodleObject Obj) {
        // The key-frame list is copied into a new list, so adding or removing frames on the copy
        // leaves the source list alone, though both share the same KeyFrame objects.
        super(Obj);
        if (Obj.mKeyFrames != null) {
            mKeyFrames = new ArrayList<VisualM.KeyFrame>();
            mKeyFrames.addAll(Obj.mKeyFrames);
        }
        // set() copies the coordinates, because mPosition is final and must not alias the source's
        // PointF.
        mPosition.set(Obj.mPosition);
        mScale = Obj.mScale;
    }

    /**
     * Fill in color advanced version。
     * 填充颜色高级版。
     *
     * @param x             The starting point (x) of color fill.
     *                      开始颜色填充的起始位置（x）。
     * @param y             The starting point (y) of color fill.
     *                      开始颜色填充的起始位置（y）。
     * @param clr           Fill color
     *                      填充颜色。
     * @param ignorePtFrLst Unfilled Area
     *                      不填充区域。
     * @return The current drawing object.
     * 当前绘制对象
     */
    public DoodleObject fillColor(float x, float y, int clr, List<PointF> ignorePtFrLst) {
        // Same as the four-argument overload with the default threshold 0.15.
        return fillColor(x, y, clr, 0.15f, ignorePtFrLst);
    }

    /**
     * Key for reading one stored value: type << 20 ORed onto the command key. For
     * DATA_TYPE_OPACITY (8) this gives 0x800000 | 0x100002 = 0x900002; for DATA_TYPE_DOODLE_STATUS
     * (12) it gives 0xD00002.
     */
    private byte[] getDoodleData(byte type) {
        return native_getByteArray((type << 20) | BYTES_INDEX_DOODLE_DATA);
    }

    /**
     * Returns 0 when native has no bytes or the parcel is empty, so an unset value and a real 0
     * look the same to callers; otherwise it reads the leading float.
     */
    private float getDoodleFloatData(byte type) {
        final byte[] bytes = getDoodleData(type);
        float ret = 0.0f;
        if (bytes != null) {
            final ParcelEx src = ParcelEx.obtain();
            try {
                // The parcel must be loaded and rewound before reading, or readFloat would start
                // past the data.
                src.unmarshallAndReset(bytes, 0, bytes.length);
                if (src.dataAvail() > 0)
                    ret = src.readFloat();
            } finally {
                src.recycle();
            }
        }
        return ret;
    }

    /**
     * Payload layout is int phase, then float x, y and pressure; writeFloat returns the parcel, so
     * the three writes chain.
     */
    private void performPaintOp(int op, float x, float y, float pressure) {
        final ParcelEx src = ParcelEx.obtain();
        try {
            src.writeInt(op);
            src.writeFloat(x).writeFloat(y).writeFloat(pressure);
            setDoodleData(DATA_TYPE_PAINTING, src.marshall());
        } finally {
            src.recycle();
        }
    }

    /**
     * Every command goes to the same native key, wrapped as int type followed by the payload byte
     * array; the type int is what lets the receiver tell one command kind from another. setBrush
     * passes null data here to send an empty brush.
     */
    private void setDoodleData(int type, byte[] data) {
        final ParcelEx dst = ParcelEx.obtain();
        try {
            dst.writeInt(type);
            dst.writeByteArray(data);
            native_setData(BYTES_INDEX_DOODLE_DATA, dst.marshall());
        } finally {
            dst.recycle();
        }
    }

    @Override
    public VisualM addFilterType(int type, FilterParameters params, boolean needUIThread) {
        Log.e("AlvaZa(MediaObject)", "DoodleObject not support!");
        return this;
    }

    @Override
    public VisualM addFilterTypeFinished(boolean needUIThread) {
        Log.e("AlvaZa(MediaObject)", "DoodleObject not support!");
        return this;
    }

    @Override
    public void applyOutputRectangle(int w, int h, EnhanceVideoEditor editor) {
        if (getIntrinsicWidth() != 0 && getIntrinsicHeight() != 0)
            return;
        setWidth(w);
        setHeight(h);
    }

    @Override
    public void enableMainMedia(boolean enabled) {
        // Main-media mode does not apply; the call only logs.
        Log.w("AlvaZa(MediaObject)", "enableMainMedia not support. ");
    }

    /**
     * End of the brush stroke.
     * 笔划结束。
     *
     * @return The current drawing object.
     * 当前绘制对象
     */
    public DoodleObject endPaint() {
        // The END phase carries no coordinates, so zeros fill the payload slots to keep the layout
        // the same as the other phases.
        performPaintOp(PAINT_OP_END, 0, 0, 0);
        // Queues an entry in the inherited rebuild list after the stroke ends; setPositionAndScale
        // queues a different value there.
        rebuildOpList.add(8L);
        return this;
    }

    /**
     * Implement image filling.
     * 实现图片填充。
     *
     * @param op reference{@link DoodleOp.FillImage}
     *           请参考{@link DoodleOp.FillImage}
     * @return The current drawing object.
     * 当前绘制对象
     */
    public DoodleObject fillImage(DoodleOp.FillImage op) {
        // Image fills share the DATA_TYPE_DOODLE_FILL tag with color fills; their payloads differ
        // in the opSubDef written second (FILL_IMAGE or FILL_VISUAL_GROUP versus FILL_COLOR).
        final ParcelEx src = ParcelEx.obtain();
        try {
            setDoodleData(DATA_TYPE_DOODLE_FILL, op.marshall());
        } finally {
            src.recycle();
        }
        return this;
    }

    /**
     * Get the status of the current DoodleObject.
     * 获取DoodleObject当前的状态。
     *
     * @return current status of the operation.
     * 操作的当前状态。
     */
    public DoodleOp.Status getLastStatus() {
        // When native returns null or empty bytes, Status reports UNKNOWN_DOODLEOP for both defs
        // and status 0 instead of failing.
        return new DoodleOp.Status(getDoodleData(DATA_TYPE_DOODLE_STATUS));
    }

    @Override
    public int getMediaObjectType() {
        // Fixed type code reported to the base class for this kind of object.
        return 10;
    }

    /**
     * Get the current opacity value of the drawing board.
     * 获取绘制版当前的透明度函数值。
     *
     * @return Current opacity value.
     * 当前的透明度函数值。
     */
    public float getOpacityValue() {
        // Reads the stored opacity float; it returns 0 when nothing has been stored.
        return getDoodleFloatData(DATA_TYPE_OPACITY);
    }

    /**
     * Get the current size of the paintbrush.
     * 获取画笔当前的大小。
     *
     * @return Current brush size.
     * 当前的画笔大小。
     */
    public float getPaintSize() {
        // Reads the stored size float; it returns 0 when nothing has been stored, even though
        // setPaintSize never sends less than 1.
        return getDoodleFloatData(DATA_TYPE_PAINT_SIZE);
    }

    /**
     * Determine whether the drawing operation disregards the pressure value.
     * 判断绘制操作是否忽略压力值。
     *
     * @return If true, the pressure value is ignored.
     * 如果为true，则忽略压力值。
     */
    public boolean isPressureDisabled() {
        // Reads the flag that setPressureDisabled toggles and the constructor clears.
        return existsFlag(EP_FLAG_PRESSURE_DISABLED);
    }

    @Override
    public void readFromParcel(Parcel dest) {
        // Mirror of writeToParcel: the superclass fields are read first, and the following byte
        // array replaces the native blob at key 0.
        super.readFromParcel(dest);
        native_setData(0, dest.createByteArray());
    }

    /**
     * Set the angle of the paintbrush.
     * 设置画笔的角度。
     *
     * @param angle drawing angle in degrees。
     *              绘制角度。
     * @return The current drawing object.
     * 当前绘制对象
     */
    public DoodleObject setAngle(float angle) {
        // Callers pass degrees; the value is converted to radians here, so the native side
        // receives radians.
        final ParcelEx parcel = ParcelEx.obtain();
        parcel.writeFloat(EditorUtils.degreesToRadians(angle));
        setDoodleData(DATA_TYPE_ANGLE, parcel.marshall());
        parcel.recycle();
        return this;
    }

    /**
     * Set automatic spacing for brushes.
     * 设置画笔的自动间距。
     *
     * @param enabled true Turn on automatic spacing；false Turn off automatic spacing。
     *                true 开启自动间距；false 关闭自动间距。
     * @param coeff   Automatic spacing coefficient, at least 0.01.
     *                自动间距系数，最小为0.01。
     * @return The current drawing object.
     * 当前绘制对象
     */
    public DoodleObject setAutoSpacing(boolean enabled, float coeff) {
        // Payload is a boolean followed by the coefficient, which has a floor of 0.01; for
        // example, 0 or a negative value is sent as 0.01.
        final ParcelEx parcel = ParcelEx.obtain();
        parcel.writeBoolean(enabled);
        parcel.writeFloat(Math.max(0.01f, coeff));
        setDoodleData(DATA_TYPE_AUTO_SPACING, parcel.marshall());
        parcel.recycle();
        return this;
    }

    /**
     * Immediately execute a batch of draw commands.
     * 立即执行一批绘制命令。
     *
     * @param ops list of drawing commands
     *            绘制指令列表
     * @see DoodleOp
     */
    public DoodleObject setBatchOps(List<DoodleOp> ops) {
        // Payload is a count followed by each op's fields back to back, with no per-op length. A
        // reader must parse each op fully, from the opDef and opSubDef at its head, to find the
        // next one. A null or empty list sends just a count of 0.
        final ParcelEx src = ParcelEx.obtain();
        try {
            src.writeInt(ops != null ? ops.size() : 0);
            if (ops != null && ops.size() > 0) {
                for (DoodleOp op : ops)
                    op.writeToParcel(src);
            }
            setDoodleData(DATA_TYPE_BATCH_OP, src.marshall());
        } finally {
            src.recycle();
        }
        return this;
    }

    /**
     * Set the current paintbrush.
     * 设置当前画笔。
     *
     * @param brush paintbrush
     *              画笔
     * @return The current drawing object.
     * 当前绘制对象
     * @see BrushConfig
     */
    public DoodleObject setBrush(BrushConfig brush) {
        // A null brush is ignored and the current brush stays. With the shown BrushConfig.toParcel
        // the map is never empty, because blendFunc and the other fixed keys are always put, so
        // the null-data branch is not reached through it.
        if (brush != null) {
            final Map<String, Object> objMap = new HashMap<String, Object>();
            brush.toParcel(objMap);
            if (objMap.size() > 0) {
                final ParcelEx src = ParcelEx.obtain();
                src.writeMap(objMap);
                setDoodleData(DATA_TYPE_BRUSH_SET, src.marshall());
                src.recycle();
            } else
                setDoodleData(DATA_TYPE_BRUSH_SET, null);
        }
        return this;
    }

    /**
     * Execute a batch of draw commands, but the command list takes effect during the build phase.
     * 执行一批绘制命令，但命令列表在build阶段生效。
     *
     * @param ops list of drawing commands
     *            绘制指令列表
     * @see DoodleOp
     */

    public DoodleObject setBuildBatchOps(List<DoodleOp> ops) {
        // Same count-then-ops layout as setBatchOps, but written straight to the build key without
        // a type envelope; the ops apply in the build phase rather than immediately.
        final ParcelEx src = ParcelEx.obtain();
        try {
            src.writeInt(ops != null ? ops.size() : 0);
            if (ops != null && ops.size() > 0) {
                for (DoodleOp op : ops)
                    op.writeToParcel(src);
            }
            native_setData(BYTES_INDEX_DOODLE_DATA_BUILD, src.marshall());
        } finally {
            src.recycle();
        }
        return this;
    }

    @Override
    public void setClipRectangle(Rect clipRect, Rect outRect) {
        // Clip rectangles are not applied to this object; the call only logs.
        Log.w("AlvaZa(MediaObject)", "DoodleObject not support setClipRectangle");
    }

    /**
     * Set the opacity of the current drawing board.
     * 设置当前绘制版的透明度数值。
     *
     * @param op Opacity value.
     *           透明度数值。
     * @see #getOpacityValue()
     */
    public DoodleObject setOpacityValue(float op) {
        // The opacity is sent as given, with no clamping, unlike paint size and spacing.
        final ParcelEx src = ParcelEx.obtain();
        src.writeFloat(op);
        setDoodleData(DATA_TYPE_OPACITY, src.marshall());
        src.recycle();
        return this;
    }

    /**
     * Set the current brush color.
     * 设置当前画笔颜色。
     *
     * @param clr brush colors
     *            画笔颜色
     */
    public DoodleObject setPaintColor(int clr) {
        // The color int is sent as is, in the packed ARGB form of android.graphics.Color.
        final ParcelEx src = ParcelEx.obtain();
        src.writeInt(clr);
        setDoodleData(DATA_TYPE_PAINT_COLOR, src.marshall());
        src.recycle();
        return this;
    }

    /**
     * Set the current paintbrush size.
     * 设置当前画笔大小。
     *
     * @param size brush size, at least 1
     *             画笔大小，最小为1
     * @see #getPaintSize()
     */
    public DoodleObject setPaintSize(float size) {
        // Math.max with an int and a float yields a float with a floor of 1, for example 0.5
        // becomes 1.0.
        final ParcelEx src = ParcelEx.obtain();
        src.writeFloat(Math.max(1, size));
        setDoodleData(DATA_TYPE_PAINT_SIZE, src.marshall());
        src.recycle();
        return this;
    }

    @Override
    public void setPosition(PointF pos) {
        // Keeps the current scale; the early return in setPositionAndScale skips the native write
        // when the point is unchanged.
        setPositionAndScale(pos, mScale);
    }

    /**
     * Set the position and scaling of the display。
     * 设置显示的位置和缩放。
     *
     * @param pos   显示的位置
     * @param scale 显示的缩放比例，默认为1
     */
    @Override
    public void setPositionAndScale(PointF pos, float scale) {
        // Skips the native write and the rebuild entry when nothing changed. A null pos never
        // equals mPosition, so it falls through and resets the position to the origin.
        if (mPosition.equals(pos) && mScale == scale)
            return;
        if (pos != null)
            mPosition.set(pos.x, pos.y);
        else
            mPosition.set(0.0f, 0.0f);
        // The cap keeps 1000 * scale inside int range for Math.round: 1000000 * 1000 = 1e9, below
        // the int maximum of about 2.1e9.
        mScale = Math.min(1000000, scale);

        // The right and bottom fields hold the scale times 1000, not a corner; for example, scale
        // 1.5 gives right = bottom = 1500.
        final Rect rc = new Rect(Math.round(mPosition.x),
                Math.round(mPosition.y),
                Math.round(1000 * mScale),
                Math.round(1000 * mScale));

        // negative values are stored offset by MOD, two 32-bit halves packed into one long
        final long MOD = 0x0FFFFFFF;
        // Clamping to -134217727 keeps MOD + x at 134217728 or more, so an encoded negative stays
        // positive and within the low 32 bits.
        long x = Math.max(-134217727, rc.left);
        long y = Math.max(-134217727, rc.top);
        long data;
        // Example: position (-10, 20) gives a low half of 268435455 - 10 = 268435445 and a high
        // half of 20, so data = (20L << 32) | 268435445.
        data = x < 0 ? (MOD + x) : x;
        data |= (y < 0 ? (MOD + y) : y) << 32;
        // Native key 14 receives the packed position, and key 15 below receives the packed scale
        // pair.
        native_setData(14, data);

        x = Math.max(-134217727, rc.right);
        y = Math.max(-134217727, rc.bottom);
        data = x < 0 ? (MOD + x) : x;
        data |= (y < 0 ? (MOD + y) : y) << 32;
        native_setData(15, data);

        // Queues a rebuild entry so the new placement is picked up.
        rebuildOpList.add(1L);
    }

    /**
     * Set whether the drawing operation disregards the pressure value.
     * 设置绘制操作是否忽略压力值。
     *
     * @param disabled Set to true and ignore the pressure value。Set to false and count the pressure value（default）。
     *                 设置为true，则忽略压力值。设置为false，则计入压力值（默认）。
     */
    public DoodleObject setPressureDisabled(boolean disabled) {
        // Only the inherited flag changes; nothing is sent to the doodle command key.
        if (disabled) {
            appendFlag(EP_FLAG_PRESSURE_DISABLED);
        } else {
            removeFlag(EP_FLAG_PRESSURE_DISABLED);
        }
        return this;
    }

    @Override
    public void setScale(float scale) {
        // Passing mPosition itself makes the position part of the equality check always match, so
        // only a changed scale triggers a native write.
        setPositionAndScale(mPosition, scale);
    }

    /**
     * Set the spacing for brushes.
     * 设置画笔的间距。
     *
     * @param spacing Spacing coefficient, at least 0.01.
     *                间距系数，最小为0.01。
     */
    public DoodleObject setSpacing(float spacing) {
        final ParcelEx src = ParcelEx.obtain();
        // Spacing has a floor of 0.01 before it is sent; for example, 0 becomes 0.01.
        src.writeFloat(Math.max(0.01f, spacing));
        setDoodleData(DATA_TYPE_SPACING, src.marshall());
        src.recycle();
        return this;
    }

    @Override
    public boolean setTimeRange(int startMS, int endMS) {
        // Time ranges cannot be set on this object; it reports failure by returning false.
        Log.e("AlvaZa(MediaObject)", "Not support!");
        return false;
    }

    /**
     * Rebuilds instances through the private Parcel constructor, which reads the superclass fields
     * and then the native blob.
     */
    public static final Parcelable.Creator<DoodleObject>
            CREATOR = new Parcelable.Creator<DoodleObject>() {

        @Override
        public DoodleObject createFromParcel(Parcel source) {
            return new DoodleObject(source);
        }

        @Override
        public DoodleObject[] newArray(int size) {
            return new DoodleObject[size];
        }
    };

    /**
     * Collects brush settings; toParcel flattens them into a string-keyed map, with nested maps
     * for the definition, texture and options, that setBrush and PaintBrush serialize with
     * writeMap.
     */
    public static class BrushConfig {
        public static final int SHAPE_MODE_LINE = 0x00;
        public static final int SHAPE_MODE_TRIANGLE = 0x01;
        public static final int SHAPE_MODE_RECT = 0x02;
        public static final int SHAPE_MODE_OVAL = 0x03;
        public static final int SHAPE_MODE_HEXAGON = 0x04; // 六边形
        public static final int SHAPE_MODE_PATH = 0x05;    // 路径模式
        public static final int STROKE_MASK_NONE = 0x00;   // 原样显示
        public static final int STROKE_MASK_MOSAIC = 0x01; // 马赛克
        public static final int STROKE_MASK_TRIANGLE_PIXELATION = 0x02; // 三角形像素效果
        public static final int STROKE_MASK_HEXAGON_PIXELATION = 0x03;  // 六边形像素效果
        public static final int STROKE_MASK_BLUR_GAUSSIAN = 0x04; // 模糊笔刷
        public static final int STROKE_MASK_BLUR_MOTION = 0x05;   // 运动模糊笔刷
        public static final int STROKE_MASK_WATERCOLOR = 0x06;    // 水彩笔刷
        public static final int STROKE_MASK_CUSTOM = 1000;
        /**
         * Keyed by option name, so putting a second option with the same name replaces the first.
         */
        private final Map<String, Option> mOptionMap = new HashMap<String, DoodleObject.Option>();
        private float mOpacityValue = 1f;
        private int mBlendFunc = 0;
        /**
         * Set only by setShapeMode; while null or empty, toParcel leaves out paintOp and its
         * sub-values.
         */
        private String mPaintOp;
        private int mPaintOpSub;
        /**
         * Holds the native pointer of the shape Path, or 0 when none was given; the Path object
         * itself is not kept.
         */
        private long mPaintOpSub1;
        private GrainTexture mGrainTexture;
        private BrushDefinition mBrushDefinition;
        private int mStrokeMaskType = STROKE_MASK_NONE;
        private int mStrokeMaskCustomId;
        private boolean mUsePaintedColor = false;
        /**
         * Only the native handle is serialized, as "maskSource", and 0 is written when no source
         * is set.
         */
        private MGroup mMaskSource;

        public BrushConfig setShapeMode(int shapeMode) {
            // Shape mode without a path; paintOpSub1 becomes 0.
            return setShapeMode(shapeMode, null);
        }

        /**
         * strokeMaskType
         */
        public BrushConfig setStrokeMask(int strokeMaskType) {
            // Uses custom id 0; the id matters only for STROKE_MASK_CUSTOM.
            return setStrokeMask(strokeMaskType, 0);
        }

        /**
         * 画笔形状
         *
         * @param shapeMode 形状模式
         * @param path      路径，仅用于路径模式
         * @return 当前对象
         * @see #SHAPE_MODE_LINE
         * @see #SHAPE_MODE_TRIANGLE
         * @see #SHAPE_MODE_RECT
         * @see #SHAPE_MODE_OVAL
         * @see #SHAPE_MODE_HEXAGON
         * @see #SHAPE_MODE_PATH
         */
        public BrushConfig setShapeMode(int shapeMode, Path path) {
            // Selecting a shape also switches the paint op to "paintbrush_shape", which is the
            // only value toParcel treats as carrying sub-values.
            mPaintOp = "paintbrush_shape";
            mPaintOpSub = shapeMode;
            mPaintOpSub1 = (path != null) ? path.nativePtr : 0;
            return this;
        }

        public BrushConfig setStrokeMask(int strokeMaskType, int strokeMaskCustomId) {
            // Neither value is range-checked; they are written to the map as given.
            mStrokeMaskType = strokeMaskType;
            mStrokeMaskCustomId = strokeMaskCustomId;
            return this;
        }

        /**
         * Removes all options; an empty option map adds no option keys to toParcel's output.
         */
        public BrushConfig clearOptions() {
            mOptionMap.clear();
            return this;
        }

        /**
         * 获取混合模式
         */
        public int getBlendFunc() {
            return mBlendFunc;
        }

        /**
         * 获取纹理
         */
        public GrainTexture getGrainTexture() {
            return mGrainTexture;
        }

        /**
         * 获取透明度
         */
        public float getOpacityValue() {
            return mOpacityValue;
        }

        /**
         * 添加参数
         */
        public BrushConfig putOption(Option option) {
            // A null option is ignored; an option with a name already present replaces the old
            // one.
            if (option != null)
                mOptionMap.put(option.name, option);
            return this;
        }

        /**
         * 画笔混合模式
         *
         * @param blendFunc 画笔混合模式
         * @return 当前对象
         * @see #getBlendFunc()
         */
        public BrushConfig setBlendFunc(int blendFunc) {
            // The blend mode is stored as given and written as "blendFunc".
            mBlendFunc = blendFunc;
            return this;
        }

        /**
         * 设置笔刷定义
         */
        public BrushConfig setBrushDefinition(BrushDefinition brushDefinition) {
            // Affects setUsePaintedColor, which checks the definition at its own call time, so set
            // the definition first.
            mBrushDefinition = brushDefinition;
            return this;
        }

        /**
         * 设置纹理
         */
        public BrushConfig setGrainTexture(GrainTexture grainTexture) {
            // A null texture leaves out the "grainTexture" key.
            mGrainTexture = grainTexture;
            return this;
        }

        /**
         * 设置遮罩源对象。
         *
         * @return 当前对象
         */
        public BrushConfig setMaskSource(MGroup mMediaObjectSource) {
            // Turns caching on for the new source group; setting null later does not turn caching
            // off on a previously set group.
            mMaskSource = mMediaObjectSource;
            if (null != mMaskSource) {
                mMaskSource.enableCached(true);
            }
            return this;
        }

        /**
         * 透明度
         * @param op Brush opacity.
         *           画笔的不透明度。
         * @see #getOpacityValue()
         */
        public BrushConfig setOpacityValue(float op) {
            mOpacityValue = op;
            return this;
        }

        /**
         * Use the color selected by the brush, not the color set in the interface.
         * 使用画笔选中的颜色，而不是界面中设置的颜色。
         *
         * @param usePaintedColor whether use the choosen brush color or not
         *                        是否使用画笔本身的颜色。
         * @return current object
         * 当前对象
         */
        public BrushConfig setUsePaintedColor(boolean usePaintedColor) {
            // The flag is kept only for a ResourceBrush whose application is ALPHAMASK_BRUSH, the
            // default, so an AutoBrush or a brush set to IMAGESTAMP_BRUSH always ends with false.
            // Changing the definition afterwards does not re-run this check.
            if ((mBrushDefinition instanceof ResourceBrush)
                    && mBrushDefinition.brushApplication == BrushDefinition.ALPHAMASK_BRUSH
                    && usePaintedColor)
                mUsePaintedColor = usePaintedColor;
            else
                mUsePaintedColor = false;
            return this;
        }

        /**
         * Writes optional keys only when set, then always writes blend, opacity, stroke mask,
         * painted-color and mask-source keys; each option goes under its name plus "Option", for
         * example "RotationOption".
         */
        public void toParcel(Map<String, Object> map) {
            if (!TextUtils.isEmpty(mPaintOp)) {
                map.put("paintOp", mPaintOp);
                // paintOpSub and paintOpSub1 mean something only for shape mode, so they are
                // written only then.
                if ("paintbrush_shape".equals(mPaintOp)) {
                    map.put("paintOpSub", mPaintOpSub);
                    map.put("paintOpSub1", mPaintOpSub1);
                }
            }
            if (mBrushDefinition != null) {
                final Map<String, Object> childMap = new HashMap<String, Object>();
                mBrushDefinition.toParcel(childMap);
                map.put("brushDefinition", childMap);
            }
            if (mGrainTexture != null) {
                final Map<String, Object> childMap = new HashMap<String, Object>();
                mGrainTexture.toParcel(childMap);
                map.put("grainTexture", childMap);
            }
            map.put("blendFunc", mBlendFunc);
            map.put("OpacityValue", mOpacityValue);
            map.put("strokeMaskType", mStrokeMaskType);
            map.put("strokeMaskCustomId", mStrokeMaskCustomId);
            map.put("usePaintedColor", mUsePaintedColor);
            // The ternary widens 0 to long, so the value is a long either way.
            map.put("maskSource", mMaskSource != null ? mMaskSource.m_lNativeHandle : 0);
            for (Map.Entry<String, DoodleObject.Option> pair : mOptionMap.entrySet()) {
                final Map<String, Object> childMap = new HashMap<String, Object>();
                pair.getValue().toParcel(childMap);
                map.put(pair.getValue().getNameWidthOption(), childMap);
            }
        }
    }

    /**
     * Base of the brush tip definitions: the type string passed in by subclasses picks the brush
     * kind, and the shared spacing, angle and scale fields are written by toParcel.
     */
    public abstract static class BrushDefinition {
        public static final int ALPHAMASK_BRUSH = 0x00;
        public static final int IMAGESTAMP_BRUSH = 0x01;
        public static final int LIGHTNESSMAP_BRUSH = 0x02;
        private final String type;
        /**
         * Protected so ResourceBrush.setBrushApplication can change it;
         * BrushConfig.setUsePaintedColor also reads it.
         */
        protected int brushApplication = ALPHAMASK_BRUSH;
        /**
         * Written as the string "2" under "BrushVersion" in every definition map.
         */
        private String BrushVersion = "2";
        private boolean useAutoSpacing = true;
        private float autoSpacingCoeff = 1f;
        private float spacing = 1f;
        private float angle;
        private float scale = 1f;

        /**
         * The type string becomes the "type" entry; in the shown subclasses it is fixed per class.
         */
        public BrushDefinition(String type) {
            this.type = type;
        }

        /**
         * 画笔的角度。 angle 角度值
         */
        public BrushDefinition setAngle(float angle) {
            // Degrees here; toParcel converts to radians.
            this.angle = angle;
            return this;
        }

        /**
         * 设置自动间距
         *
         * @param useAutoSpacing 是否使用自动间距
         * @param coeff          间距系数
         * @return BrushDefinition
         */
        public BrushDefinition setAutoSpacing(boolean useAutoSpacing, float coeff) {
            this.useAutoSpacing = useAutoSpacing;
            // Coefficient has a floor of 0.01, matching DoodleObject.setAutoSpacing.
            this.autoSpacingCoeff = Math.max(0.01f, coeff);
            return this;
        }

        /**
         * 缩放
         * 笔刷粒子的缩放比例 scale
         */
        public BrushDefinition setScale(float scale) {
            // Not clamped; written as given.
            this.scale = scale;
            return this;
        }

        /**
         * 设置间距
         *
         * @param spacing 间距系数
         * @return BrushDefinition
         */
        public BrushDefinition setSpacing(float spacing) {
            // Floor of 0.01; for example, 0.001 becomes 0.01.
            this.spacing = Math.max(0.01f, spacing);
            return this;
        }

        /**
         * The angle is converted from degrees to radians only at this point, so the getters and
         * fields stay in degrees.
         */
        public void toParcel(Map<String, Object> map) {
            map.put("BrushVersion", BrushVersion);
            map.put("type", type);
            map.put("useAutoSpacing", useAutoSpacing);
            map.put("autoSpacingCoeff", autoSpacingCoeff);
            map.put("spacing", spacing);
            map.put("angle", EditorUtils.degreesToRadians(angle));
            map.put("scale", scale);
            map.put("brushApplication", brushApplication);
        }
    }

    /**
     * Procedural brush: the mask shape and the optional glow or outline effect are written into a
     * nested "MaskGenerator" map beside the base definition keys.
     */
    public static class AutoBrush extends BrushDefinition {
        public static final String CIRCLE = "circle";
        public static final String RECT = "rect";
        /**
         * Parameters accumulate across effect setters: calling setGlow and then setOutline leaves
         * "glowCenterColor" in the map while the effect becomes 2.
         */
        private final Map<String, Object> mExtraEffectParams = new HashMap<String, Object>();
        private int mExtraEffect;
        private String maskType;
        private float diameter;
        private float fade;
        private float ratio;
        private float randomness;
        private float density;

        public AutoBrush() {
            super("auto_brush");
        }

        /**
         * Sets the effect code without touching the parameter map.
         */
        public AutoBrush setExtraEffect(int effect) {
            mExtraEffect = effect;
            return this;
        }

        public AutoBrush setGlow() {
            // 0xFFFFFFFF is opaque white in ARGB.
            return setGlow(0xFFFFFFFF);
        }

        public AutoBrush setGlow(int centerColor) {
            // Effect code 1 pairs with the glowCenterColor parameter.
            mExtraEffect = 1;
            mExtraEffectParams.put("glowCenterColor", centerColor);
            return this;
        }

        public AutoBrush setOutline(float size, int color) {
            // Effect code 2 pairs with outline parameters; the size is clamped to 0..1, for
            // example 1.5 becomes 1 and -0.2 becomes 0.
            mExtraEffect = 2;
            mExtraEffectParams.put("outlineColor", color);
            mExtraEffectParams.put("outlineSize", Math.min(1.f, Math.max(0.f, size)));
            return this;
        }

        /**
         * 设置掩膜
         * type 为 CIRCLE 或 RECT，diameter 笔刷直径，fade 边缘淡化
         *
         * @return AutoBrush
         */
        public AutoBrush setMask(String type, float diameter, float fade) {
            // Fills in ratio 1, randomness 0 and density 1.
            return setMask(type, diameter, fade, 1f, 0f, 1f);
        }

        /**
         * 设置掩膜
         *
         * @param type       掩模类型
         * @param diameter   笔刷直径
         * @param fade       边缘淡化
         * @param ratio      比例
         * @param randomness 随机度
         * @param density    密度
         * @return AutoBrush
         */
        public AutoBrush setMask(String type, float diameter, float fade, float ratio, float randomness, float density) {
            // No value is checked here; the type is expected to be CIRCLE or RECT.
            maskType = type;
            this.diameter = diameter;
            this.fade = fade;
            this.ratio = ratio;
            this.randomness = randomness;
            this.density = density;
            return this;
        }

        @Override
        public void toParcel(Map<String, Object> map) {
            // Base keys go first into the outer map; the mask and effect values go under the
            // single "MaskGenerator" key.
            super.toParcel(map);
            final Map<String, Object> childMap = new HashMap<String, Object>();
            childMap.put("diameter", diameter);
            childMap.put("type", maskType);
            childMap.put("fade", fade);
            childMap.put("ratio", ratio);
            childMap.put("randomness", randomness);
            childMap.put("density", density);

            childMap.put("extraEffect", mExtraEffect);
            childMap.put("extraEffectParams", mExtraEffectParams);
            map.put("MaskGenerator", childMap);
        }
    }

    /**
     * Resource brush whose type string is "gih_brush".
     */
    public static class GihBrush extends ResourceBrush {
        public GihBrush() {
            super("gih_brush");
        }
        public GihBrush(String filename) {
            super("gih_brush", filename);
        }
    }

    /**
     * Resource brush whose type string is "gbr_brush".
     */
    public static class GbrBrush extends ResourceBrush {
        public GbrBrush() {
            super("gbr_brush");
        }
        public GbrBrush(String filename) {
            super("gbr_brush", filename);
        }
    }

    /**
     * Brush tip loaded from a file; it adds file, inversion, brightness or contrast and an
     * optional distance mask on top of the base definition keys.
     */
    public static class ResourceBrush extends BrushDefinition {
        private String filename;
        private boolean revert;
        private boolean autoAdjustMidPoint;
        private int adjustmentMidPoint;
        private float brightnessAdjustment;
        private float contrastAdjustment;
        private boolean colorAsMask;
        /**
         * The distance mask is written only when the path is non-empty; the fade goes with it.
         */
        private String mDistMaskPath;
        private float mDiskMaskFade;

        public ResourceBrush(String type) {
            super(type);
        }

        public ResourceBrush(String type, String filename) {
            super(type);
            this.filename = filename;
        }

        /**
         * Clearing the path is enough to drop both distance-mask keys from toParcel.
         */
        public ResourceBrush disableDistMask() {
            mDistMaskPath = null;
            mDiskMaskFade = 1;
            return this;
        }

        public ResourceBrush enableDistMask(String distMask, float disFade) {
            // A distance mask forces the alpha-mask application, which overrides any earlier
            // setBrushApplication call.
            setBrushApplication(BrushDefinition.ALPHAMASK_BRUSH);
            mDistMaskPath = distMask;
            mDiskMaskFade = disFade;
            return this;
        }

        public String getFilename() {
            return filename;
        }

        /**
         * Returns the base type, so chaining ResourceBrush-only setters directly after this call
         * needs a cast.
         */
        public BrushDefinition setBrushApplication(int application) {
            brushApplication = application;
            return this;
        }

        /**
         * 更改图片亮度/对比度
         *
         * @param autMidPoint 是否自动调整中点
         * @param midPoint    中点 (0~255)
         * @param brightness  亮度 (-1~1)
         * @param contrast    对比度 (-1~1)
         * @return ResourceBrush
         */
        public ResourceBrush setColorAdjustment(boolean autMidPoint, int midPoint, float brightness, float contrast) {
            // Clamps the inputs, for example midPoint 300 becomes 255, brightness -2 becomes -1
            // and contrast 0.5 stays 0.5.
            autoAdjustMidPoint = autMidPoint;
            adjustmentMidPoint = Math.min(255, Math.max(0, midPoint));
            brightnessAdjustment = Math.min(1f, Math.max(-1f, brightness));
            contrastAdjustment = Math.min(1f, Math.max(-1f, contrast));
            return this;
        }

        /**
         * 关联颜色遮罩
         *
         * @param Mask 若为true，则使用颜色mask
         * @return ResourceBrush
         * @see ResourceBrush
         */
        public ResourceBrush setColorAsMask(boolean Mask) {
            colorAsMask = Mask;
            return this;
        }

        /**
         * 设置文件名和路径名
         *
         * @param filename 文件名和路径名
         * @return ResourceBrush
         */
        public ResourceBrush setFileName(String filename) {
            this.filename = filename;
            return this;
        }

        /**
         * 设置是否反转遮罩
         *
         * @param revert 是否反转
         * @return ResourceBrush
         */
        public ResourceBrush setRevert(boolean revert) {
            this.revert = revert;
            return this;
        }

        @Override
        public void toParcel(Map<String, Object> map) {
            // The ResourceBrush keys are added after the base definition keys in the same map.
            super.toParcel(map);
            map.put("filename", filename);
            map.put("revertMask", revert);
            map.put("AutoAdjustMidPoint", autoAdjustMidPoint);
            map.put("AdjustmentMidPoint", adjustmentMidPoint);
            map.put("BrightnessAdjustment", brightnessAdjustment);
            map.put("ContrastAdjustment", contrastAdjustment);
            map.put("ColorAsMask", colorAsMask);
            // Both keys are left out together when there is no mask path.
            if(!TextUtils.isEmpty(mDistMaskPath)) {
                map.put("distMaskPath", mDistMaskPath);
                map.put("diskMaskFade", mDiskMaskFade);
            }
        }
    }

    /**
     * Resource brush with type "png_brush" that also sends a "parasite" text describing its cell
     * layout.
     */
    public static class PngBrush extends ResourceBrush {
        public static final int MODE_DEFAULT = 0;
        public static final int MODE_RANDOM = 1;
        public static final int MODE_INCREMENTAL = 2;
        public static final int MODE_ANGULAR = 3;
        public static final int MODE_PRESSURE = 4;
        public static final int MODE_XTILT = 5;
        public static final int MODE_YTILT = 6;
        public static final int MODE_VELOCITY = 7;
        private String mParasite;

        public PngBrush() {
            super("png_brush");
        }

        public PngBrush(String filename) {
            super("png_brush", filename);
        }

        @Override
        public void toParcel(Map<String, Object> map) {
            // "parasite" is always put, with a null value when it has not been set.
            super.toParcel(map);
            map.put("parasite", mParasite);
        }

        public PngBrush setParasite(String parasite) {
            mParasite = parasite;
            return this;
        }

        /**
         * Builds the parasite text from a cell count, cell size and selection mode; unknown modes
         * fall back to "default". For example, (4, 64, 64, MODE_RANDOM) gives "ncells:4
         * cellwidth:64 cellheight:64 step:0 dim:1 rank0:4 sel0:random".
         */
        public PngBrush setParasite(int rangeTotal, int width, int height, int mode) {
            String selMode;
            if (mode == MODE_INCREMENTAL) {
                selMode = "incremental";
            } else if (mode == MODE_ANGULAR) {
                selMode = "angular";
            } else if (mode == MODE_RANDOM) {
                selMode = "random";
            } else if (mode == MODE_PRESSURE) {
                selMode = "pressure";
            } else if (mode == MODE_XTILT) {
                selMode = "xtilt";
            } else if (mode == MODE_YTILT) {
                selMode = "ytilt";
            } else if (mode == MODE_VELOCITY) {
                selMode = "velocity";
            } else {
                selMode = "default";
            }
            // Locale.US keeps the %d digits in ASCII whatever the device locale is.
            mParasite = String.format(Locale.US, "ncells:%d cellwidth:%d cellheight:%d step:0 dim:1 rank0:%d sel0:%s",
                    rangeTotal,
                    width,
                    height,
                    rangeTotal,
                    selMode);
            return this;
        }
    }

    /**
     * Texture file applied over the brush; its settings are written into the "grainTexture" nested
     * map.
     */
    public static class GrainTexture {
        public static final int MODE_MULTIPLY = 0x00;
        public static final int MODE_SUBTRACT = 0x01;
        /**
         * Set to true in the only constructor; toParcel writes the literal true under "enabled".
         */
        private final boolean mEnabled;
        private String mFilename;
        private int mMode;
        private float mOffsetX;
        private float mOffsetY;
        private float mScale;
        private float mAngle;
        private float mRatio;
        private boolean mRevert;

        /**
         * 构造纹理
         *
         * @param filename 文件名和路径名
         */
        public GrainTexture(String filename) {
            // Defaults: scale 1, ratio 1, angle 0, not reverted; mode and offsets stay 0, which is
            // MODE_MULTIPLY at no offset.
            mEnabled = true;
            mRevert = false;
            mScale = 1f;
            mAngle = 0f;
            mRatio = 1f;
            mFilename = filename;
        }

        /**
         * 获取角度
         *
         * @return 角度
         */
        public float getAngle() {
            return mAngle;
        }

        /**
         * @return 文件名和路径名
         */
        public String getFilename() {
            return mFilename;
        }

        /**
         * 获取模式
         *
         * @return 模式
         */
        public int getMode() {
            return mMode;
        }

        /**
         * 获取x偏移量
         *
         * @return x偏移量
         */
        public float getOffsetX() {
            return mOffsetX;
        }

        /**
         * 获取y偏移量
         *
         * @return y偏移量
         */
        public float getOffsetY() {
            return mOffsetY;
        }

        /**
         * 获取比例
         *
         * @return 比例
         */
        public float getRatio() {
            return mRatio;
        }

        /**
         * 获取缩放
         *
         * @return 缩放
         */
        public float getScale() {
            return mScale;
        }

        /**
         * @return 是否翻转
         */
        public boolean isRevert() {
            return mRevert;
        }

        /**
         * 设置角度
         *
         * @param angle 角度
         * @return 当前对象
         */
        public GrainTexture setAngle(float angle) {
            mAngle = angle;
            return this;
        }

        /**
         * 设置文件名和路径名
         *
         * @param filename 文件名和路径名
         * @return 当前对象
         */
        public GrainTexture setFilename(String filename) {
            mFilename = filename;
            return this;
        }

        /**
         * 设置模式
         *
         * @param mode 模式
         * @return 当前对象
         */
        public GrainTexture setMode(int mode) {
            mMode = mode;
            return this;
        }

        /**
         * 设置偏移量
         *
         * @param offsetX offsetX 偏移量
         * @param offsetY offsetY  偏移量
         * @return 当前对象
         */
        public GrainTexture setOffset(float offsetX, float offsetY) {
            mOffsetX = offsetX;
            mOffsetY = offsetY;
            return this;
        }

        /**
         * 设置比例
         *
         * @param ratio 比例
         * @return 当前对象
         */
        public GrainTexture setRatio(float ratio) {
            mRatio = ratio;
            return this;
        }

        /**
         * 翻转
         *
         * @param revert 是否翻转
         * @return 当前对象
         */
        public GrainTexture setRevert(boolean revert) {
            mRevert = revert;
            return this;
        }

        /**
         * scale  初始比例
         *
         * @param scale 初始比例
         * @return 当前对象
         */
        public GrainTexture setScale(float scale) {
            mScale = scale;
            return this;
        }

        /**
         * The angle field is in degrees and is converted to radians only here.
         */
        public void toParcel(Map<String, Object> map) {
            map.put("fileName", mFilename);
            map.put("mode", mMode);
            map.put("enabled", true);
            map.put("offsetX", mOffsetX);
            map.put("offsetY", mOffsetY);
            map.put("scale", mScale);
            map.put("angle", EditorUtils.degreesToRadians(mAngle));
            map.put("ratio", mRatio);
        }
    }

    /**
     * Drawing board parameter settings.
     * 绘制版参数设置。
     */
    public static class Option {
        /**
         * Sensor type codes used as SparseArray keys; in the shown code only ANGLE and DISTANCE
         * are set, through their setters.
         */
        private static final int SENSOR_TYPE_FUZZY_PER_DAB = 0x00;
        private static final int SENSOR_TYPE_FUZZY_PER_STROKE = 0x01;
        private static final int SENSOR_TYPE_SPEED = 0x02;
        private static final int SENSOR_TYPE_FADE = 0x03;
        private static final int SENSOR_TYPE_DISTANCE = 0x04;
        private static final int SENSOR_TYPE_TIME = 0x05;
        private static final int SENSOR_TYPE_ANGLE = 0x06;
        private static final int SENSOR_TYPE_ROTATION = 0x07;
        private static final int SENSOR_TYPE_PRESSURE = 0x08;
        private static final int SENSOR_TYPE_XTILT = 0x09;
        private static final int SENSOR_TYPE_YTILT = 0x0A;
        private static final int SENSOR_TYPE_TILT_DIRECTION = 0x0B;
        private static final int SENSOR_TYPE_TILT_ELEVATATION = 0x0C;
        private static final int SENSOR_TYPE_PERSPECTIVE = 0x0D;
        private static final int SENSOR_TYPE_TANGENTIAL_PRESSURE = 0x0E;
        /**
         * Each enabled sensor maps to its own, currently empty, parameter map; the SparseArray
         * itself is put into the option's map as is.
         */
        private final SparseArray<Map<String, Object>> mSensorList = new SparseArray<Map<String, Object>>();
        private String name;
        /**
         * Defaults give an enabled option with full value 1.
         */
        private boolean mChecked = true;
        private float mValue = 1;

        /**
         * Instances come only from the static factories, so every option has a name that
         * getNameWidthOption can key on.
         */
        private Option() {
        }

        private Option(String Value) {
            this();
            name = Value;
        }

        /**
         * Create a rotation parameter object.
         * 创建旋转参数对象。
         *
         * @return rotation parameter object
         * 旋转参数对象
         */
        public static Option createRotation() {
            // The name "Rotation" makes the option's map key "RotationOption".
            return new Option("Rotation");
        }

        /**
         * The suffixed name is the key BrushConfig.toParcel uses for this option's nested map.
         */
        private String getNameWidthOption() {
            return name + "Option";
        }

        /**
         * Add an angle sensor.
         * 添加角度传感器。
         */
        public Option setAngleSensor() {
            final Map<String, Object> child = new HashMap<String, Object>();
            // Adding the sensor again replaces its entry with a fresh empty map.
            mSensorList.put(SENSOR_TYPE_ANGLE, child);
            return this;
        }

        /**
         * Add a distance sensor.
         * 添加距离传感器。
         */
        public Option setDistanceSensor() {
            // Adding the sensor again replaces its entry with a fresh empty map.
            final Map<String, Object> child = new HashMap<String, Object>();
            mSensorList.put(SENSOR_TYPE_DISTANCE, child);
            return this;
        }
        /**
         * Set the value, clamped to 0~1.
         * 设置使用的值，限制在0~1。
         *
         * @param value the value
         *              值
         */
        public Option setValue(float value) {
            // Clamps to 0..1, for example 1.3 becomes 1.0 and -0.2 becomes 0.
            mValue = Math.max(0.0f, Math.min(value, 1.0f));
            return this;
        }

        /**
         * Writes the enabled state, the value and the sensor SparseArray as sibling keys.
         */
        public void toParcel(Map<String, Object> map) {
            map.put("Checked", mChecked);
            map.put("Value", mValue);
            map.put("SensorList", mSensorList);
        }
    }

    /**
     * Standalone drawing command: writeToParcel starts with opDef and opSubDef, and each subclass
     * appends its own fields after them. These ops make up the batch lists and the fill payloads.
     */
    public static abstract class DoodleOp {
        public static final int UNKNOWN_DOODLEOP = -1;
        public static final int PAINT_BRUSH_DOODLEOP = 0;
        public static final int CLEAR_COLOR_DOODLEOP = 1;
        public static final int FILL_DOODLEOP = 2;
        /**
         * Sub-kinds for FILL_DOODLEOP: FillColor uses COLOR, RECT and CIRCLE, and FillImage uses
         * IMAGE and VISUAL_GROUP.
         */
        private static final int FILL_COLOR = 0x00;
        private static final int FILL_IMAGE = 0x01;
        private static final int FILL_RECT = 0x02;
        private static final int FILL_CIRCLE = 0x03;
        private static final int FILL_VISUAL_GROUP = 0x04;
        private static final int FILL_PATH = 0x05;
        private final int mOpDef;
        private final int mOpSubDef;

        public DoodleOp(int opDef, int opSubDef) {
            mOpDef = opDef;
            mOpSubDef = opSubDef;
        }

        /**
         * Uses the overridden writeToParcel, so the bytes include the subclass fields after the
         * two header ints.
         */
        public byte[] marshall() {
            byte[] bytes;
            final ParcelEx src = ParcelEx.obtain();
            try {
                writeToParcel(src);
                bytes = src.marshall();
            } finally {
                src.recycle();
            }
            return bytes;
        }

        /**
         * Subclasses call this first, so the header always comes before their own fields.
         */
        public void writeToParcel(ParcelEx dest) {
            dest.writeInt(mOpDef);
            dest.writeInt(mOpSubDef);
        }

        /**
         * Result of the last doodle command as read from native: three ints in the order opDef,
         * opSubDef, status.
         */
        public static class Status {
            public final int opDef;
            public final int opSubDef;
            public final int status;

            public Status(byte[] data) {
                // Null or empty data yields UNKNOWN_DOODLEOP for both defs and status 0.
                if (data != null && data.length > 0) {
                    final ParcelEx dst = ParcelEx.obtain();
                    try {
                        dst.unmarshallAndReset(data, 0, data.length);
                        opDef = dst.readInt();
                        opSubDef = dst.readInt();
                        status = dst.readInt();
                    } finally {
                        dst.recycle();
                    }
                } else {
                    opDef = UNKNOWN_DOODLEOP;
                    opSubDef = UNKNOWN_DOODLEOP;
                    status = 0;
                }
            }
        }

        /**
         * Clear command carrying one color int after the header.
         */
        public static final class ClearColor extends DoodleOp {
            /**
             * Transparent unless a color is passed in.
             */
            int mColor = Color.TRANSPARENT;

            public ClearColor() {
                super(CLEAR_COLOR_DOODLEOP, 0x00);
            }

            public ClearColor(int clr) {
                super(CLEAR_COLOR_DOODLEOP, 0x00);
                mColor = clr;
            }

            public int getColor() {
                return mColor;
            }

            @Override
            public void writeToParcel(ParcelEx dest) {
                super.writeToParcel(dest);
                dest.writeInt(mColor);
            }
        }

        /**
         * Fill command in two shapes: a flood fill from a start point with a tolerance, or a
         * filled rectangle or circle.
         */
        public static class FillColor extends DoodleOp {
            private final int mColor;
            /**
             * For point fills, left and top hold the start point and right and bottom stay 0;
             * rectangle and circle fills store the full rect.
             */
            private final RectF mFillRegion = new RectF();
            private final float mThreshold;
            private final List<PointF> mIgnorePoints;

            /**
             * 构造方法
             *
             * @param rect 填充区域
             * @param color 颜色
             * @param isCircle 是否圆形
             */
            public FillColor(RectF rect, int color, boolean isCircle) {
                // Region fills choose FILL_CIRCLE or FILL_RECT and use the fixed threshold 0.15
                // with no ignore points.
                super(FILL_DOODLEOP, (isCircle) ? FILL_CIRCLE : FILL_RECT);
                mColor = color;
                mFillRegion.set(rect);
                mThreshold = 0.15f;
                mIgnorePoints = null;
            }

            public FillColor(float x, float y, int color) {
                this(x, y, color, 0.15f, null);
            }

            public FillColor(float x, float y, int color, float threshold) {
                this(x, y, color, threshold, null);
            }

            /**
             * The threshold is clamped to 0.004..1, and the ignore list is copied, so later edits
             * to the caller's list do not reach the op; the PointF objects are still shared.
             */
            public FillColor(float x, float y, int clr, float threshold, List<PointF> ignorePoints) {
                super(FILL_DOODLEOP, FILL_COLOR);
                mColor = clr;
                mFillRegion.left = x;
                mFillRegion.top = y;
                mThreshold = Math.max(0.004f, Math.min(1.f, threshold));
                mIgnorePoints = ignorePoints != null ? new ArrayList<PointF>(ignorePoints) : null;
            }

            public FillColor(float x, float y, int color, List<PointF> ignorePoints) {
                this(x, y, color, 0.15f, ignorePoints);
            }

            public int getColor() {
                return mColor;
            }

            public RectF getFillRegion() {
                // Returns the internal rect itself, so changes a caller makes to it alter what
                // this op serializes.
                return mFillRegion;
            }

            /**
             * Builds a new point, so changing it does not affect the op.
             */
            public PointF getStartPoint() {
                return new PointF(mFillRegion.left, mFillRegion.top);
            }

            public float getThreshold() {
                return mThreshold;
            }

            @Override
            public void writeToParcel(ParcelEx dest) {
                super.writeToParcel(dest);
                dest.writeInt(mColor);
                dest.writeFloat(mFillRegion.left);
                dest.writeFloat(mFillRegion.top);
                dest.writeFloat(mFillRegion.right);
                dest.writeFloat(mFillRegion.bottom);
                dest.writeFloat(mThreshold);
                dest.writeValue(mIgnorePoints);
            }
        }

        /**
         * Fills a region either from an image file (FILL_IMAGE) or from a bound media group's
         * native handle (FILL_VISUAL_GROUP).
         */
        public static class FillImage extends DoodleOp {
            private final String mImagePath;
            private final RectF mRegion = new RectF();
            private final RectF mClip = new RectF();
            /**
             * Only the group's native handle is serialized; 0 is written when there is no group.
             */
            private MGroup mBindGroup;

            public FillImage(String path) {
                super(FILL_DOODLEOP, FILL_IMAGE);
                mImagePath = path;
            }

            /**
             * Null rects leave the region or clip at all zeros, and a non-null group has caching
             * turned on.
             */
            public FillImage(MGroup bind, RectF region, RectF clip) {
                super(FILL_DOODLEOP, FILL_VISUAL_GROUP);
                mImagePath = null;
                mBindGroup = bind;
                if (region != null)
                    mRegion.set(region);
                if (clip != null)
                    mClip.set(clip);
                if (null != mBindGroup) {
                    mBindGroup.enableCached(true);
                }
            }

            /**
             * Null rects leave the region or clip at all zeros.
             */
            public FillImage(String path, RectF region, RectF clip) {
                super(FILL_DOODLEOP, FILL_IMAGE);
                mImagePath = path;
                if (region != null)
                    mRegion.set(region);
                if (clip != null)
                    mClip.set(clip);
            }

            /**
             * Returns a copy, so callers cannot change the op's clip.
             */
            public RectF getClip() {
                return new RectF(mClip);
            }

            public String getImagePath() {
                return mImagePath;
            }

            /**
             * Returns a copy, so callers cannot change the op's region.
             */
            public RectF getRegion() {
                return new RectF(mRegion);
            }

            @Override
            public void writeToParcel(ParcelEx dest) {
                // Layout after the header: path string, which is null for group fills, then the
                // region's and clip's four floats each, then the group handle long.
                super.writeToParcel(dest);
                dest.writeString(mImagePath);
                dest.writeFloat(mRegion.left);
                dest.writeFloat(mRegion.top);
                dest.writeFloat(mRegion.right);
                dest.writeFloat(mRegion.bottom);
                dest.writeFloat(mClip.left);
                dest.writeFloat(mClip.top);
                dest.writeFloat(mClip.right);
                dest.writeFloat(mClip.bottom);
                dest.writeLong(mBindGroup != null ? mBindGroup.m_lNativeHandle : 0);
            }
        }

        /**
         * Replays a full stroke as one command: the point events plus brush color, opacity, size,
         * spacing and angle, followed by the brush config map.
         */
        public static final class PaintBrush extends DoodleOp {
            private List<EventInfo> mEventInfoList;
            /**
             * Default color is white.
             */
            private int mColor = Color.WHITE;
            /**
             * Unset float settings stay NaN and are written as NaN; setAutoSpacing and setSpacing
             * replace NaN with their clamped values.
             */
            private float mOpacityValue = Float.NaN;
            private float mPaintSize = Float.NaN;
            private float mSpacing = Float.NaN;
            private boolean mAutoSpacing = false;
            private float mAutoSpacingCoeff = Float.NaN;
            private float mAngle = Float.NaN;
            private BrushConfig mBrushConfig;

            public PaintBrush() {
                super(PAINT_BRUSH_DOODLEOP, 0x00);
            }

            public float getAngle() {
                return mAngle;
            }

            public boolean getAutoSpacing() {
                return mAutoSpacing;
            }

            public float getAutoSpacingCoeff() {
                return mAutoSpacingCoeff;
            }

            public BrushConfig getBrushConfig() {
                return mBrushConfig;
            }

            public List<EventInfo> getEventInfoList() {
                return mEventInfoList;
            }

            public float getOpacityValue() {
                return mOpacityValue;
            }

            public int getPaintColor() {
                return mColor;
            }

            public float getPaintSize() {
                return mPaintSize;
            }

            public float getSpacing() {
                return mSpacing;
            }

            /**
             * Brush angle.
             * 画笔的角度。
             *
             * @param angle angle value
             *              角度值
             * @return current object
             * 当前对象
             */
            public PaintBrush setAngle(float angle) {
                // Degrees; writeToParcel converts the value to radians.
                mAngle = angle;
                return this;
            }

            /**
             * automatic spacing
             *
             * @param autoSpacing true turn automatic spacing on
             * @param coeff       parameter
             * @return current object
             * 当前对象
             * @see #getAutoSpacingCoeff()
             * @See #getAutoSpacing()
             */
            public PaintBrush setAutoSpacing(boolean autoSpacing, float coeff) {
                mAutoSpacing = autoSpacing;
                // Floor of 0.01; for example, 0 becomes 0.01.
                mAutoSpacingCoeff = Math.max(0.01f, coeff);
                return this;
            }

            /**
             * brush configuration
             *
             * @param brush configuration
             * @return current object
             * 当前对象
             * @see BrushConfig
             * @See #getBrushConfig()
             */
            public PaintBrush setBrush(BrushConfig brush) {
                mBrushConfig = brush;
                return this;
            }

            /**
             * Set the EventInfo information.
             * 设置EventInfo信息。
             *
             * @return current object
             * 当前对象
             * @See #getEventInfoList()
             */
            public PaintBrush setEventInfoList(List<EventInfo> list) {
                // A null list is ignored and keeps any previous events; a non-null list is copied.
                if (list != null) {
                    mEventInfoList = new ArrayList<EventInfo>(list);
                }
                return this;
            }

            /**
             * Transparency, used to set brush transparency.
             * 透明度，用于设置笔刷的透明度。
             *
             * @see #getOpacityValue()
             */
            public PaintBrush setOpacityValue(float op) {
                // Stored without clamping.
                mOpacityValue = op;
                return this;
            }

            /**
             * Brush color.
             * 画笔颜色。
             */
            public PaintBrush setPaintColor(int clr) {
                mColor = clr;
                return this;
            }

            /**
             * set the brush size.
             * 设置画笔的大小。
             */
            public PaintBrush setPaintSize(float size) {
                // Stored without clamping, unlike DoodleObject.setPaintSize.
                mPaintSize = size;
                return this;
            }

            /**
             * Spacing coefficient, at least 0.01.
             * 设置间距系数，最小为0.01。
             *
             * @see #getSpacing()
             */
            public PaintBrush setSpacing(float spacing) {
                // Floor of 0.01; for example, 0.001 becomes 0.01.
                mSpacing = Math.max(0.01f, spacing);
                return this;
            }

            @Override
            public void writeToParcel(ParcelEx dest) {
                // Layout after the header: event count and events, color, opacity, size, spacing,
                // auto-spacing flag, coefficient, angle in radians, then the brush map. The map is
                // empty when no config is set.
                super.writeToParcel(dest);
                if (mEventInfoList != null) {
                    dest.writeInt(mEventInfoList.size());
                    for (EventInfo event : mEventInfoList) {
                        event.writeToParcel(dest);
                    }
                } else {
                    dest.writeInt(0);
                }
                dest.writeInt(mColor);
                dest.writeFloat(mOpacityValue);
                dest.writeFloat(mPaintSize);
                dest.writeFloat(mSpacing);
                dest.writeBoolean(mAutoSpacing);
                dest.writeFloat(mAutoSpacingCoeff);
                dest.writeFloat(EditorUtils.degreesToRadians(mAngle));

                final Map<String, Object> objMap = new HashMap<String, Object>();
                if (mBrushConfig != null)
                    mBrushConfig.toParcel(objMap);
                dest.writeMap(objMap);
            }
        }
    }

    /**
     * One input sample of a stroke: position, pressure and timestamp, serialized by PaintBrush.
     */
    public static class EventInfo {
        public final PointF pt = new PointF();
        public final float pressure;
        public final long time;

        /**
         * Pressure and time default to 0 when only a position is given.
         */
        public EventInfo(float x, float y) {
            pt.x = x;
            pt.y = y;
            pressure = 0.0f;
            time = 0;
        }

        public EventInfo(float x, float y, float p, long t) {
            pt.x = x;
            pt.y = y;
            pressure = p;
            time = t;
        }

        /**
         * Writes three floats and then the time long; the private method is reachable from
         * PaintBrush because both are nested in DoodleObject.
         */
        private void writeToParcel(ParcelEx dest) {
            dest.writeFloat(pt.x);
            dest.writeFloat(pt.y);
            dest.writeFloat(pressure);
            dest.writeLong(time);
        }
    }
}
