/*
 * Converts caption layout data between normalized show rectangles, margin rectangles and pixel
 * sizes, and wraps captions into render objects. The layout path runs through layoutItem or
 * layoutItemWithSize. Each builds a margin rectangle with computeShowRect and hands it to
 * applyShowRect, which writes a new normalized show rect back into the CaptionItem and can grow
 * the caller's output rectangle. The extent helpers read that stored show rect to size nine-patch
 * backgrounds through applyNinePatch. Other helpers build tiling groups, one-colour mask images
 * and frame-sequence captions, and compute scene time offsets.
 */
package calviren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.BackgroundConfig;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.FrameInfo;
import com.alvaza.models.caption.TimeArray;
import com.alvaza.models.caption.TilingConfig;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import timeline.CoreConfigStore;
import timeline.StoragePaths;

public class CalviRenHelper {
    /**
     * Returns the padding for each side of the caption as {horizontal, vertical}. It returns null
     * when the caption has no background, or when getSize yields null or a non-positive width or
     * height. The padding is the caption size minus the part of out covered by the show rect,
     * clamped at zero and then halved: size 300, show width 0.5 and out width 400 give max(0, 300
     * - 200) / 2 = 50.
     */
    public static float[] computeBackgroundPadding(CaptionItem ci, float framePixelUnit,
                                                   Point outSize,
                                                   RectF out,
                                                   boolean modifyOutSize) {
        final BackgroundConfig background = ci.getBackground();
        if (null == background) {
            return null;
        }
        final float[] fs = ci.getSize(framePixelUnit, outSize.x, outSize.y, modifyOutSize);
        if (null == fs || fs[0] <= 0 || fs[1] <= 0) {
            return null;
        }
        final RectF rr = ci.getShowRect();

        final float px = Math.max(0, fs[0] - rr.width() * out.width());
        final float py = Math.max(0, fs[1] - rr.height() * out.height());
        return new float[]{px / 2f, py / 2f};
    }

    /**
     * Treats fs as hundredths of div and scales it by the fixed factor 0.58: 50 with div 1000
     * gives 0.5 * 1000 * 0.58 = 290.
     */
    public static float fontSizeToPx(float fs, int div) {
        return fs / 100.f * div * 0.58f;
    }

    /**
     * Inverse of fontSizeToPx: 290 with div 1000 gives 290 / 580 * 100 = 50. A div of 0 gives an
     * infinite or NaN float rather than an exception.
     */
    public static float pxToFontSize(float px, int div) {
        return px / (div * 0.58f) * 100.f;
    }

    /**
     * Adds the part of out's height beyond width to one lines-th share of width: height 300, width
     * 200 and 4 lines give 100 + 50 = 150. A lines value of 0 makes the float division infinite.
     */
    public static float verticalLineStep(RectF out, float width, int lines) {
        return ((out.height() - width) + width / lines);
    }

    /**
     * Same formula along out's width; used for captions whose getVertical() is 1 and by
     * computeHorizontalExtent.
     */
    public static float horizontalLineStep(RectF out, float width, int lines) {
        return ((out.width() - width) + width / lines);
    }

    /**
     * Turns the margins in r, which are in framePixelUnit units, plus the content size into a
     * normalized show rect stored on ci, and returns the content size grown to include the
     * margins. For example, size 200 wide, unit 100 and margins of 0.5 left and right give uw 1,
     * guw 3 and content fraction iuw 2/3. The show rect then spans 1/6 to 5/6, and the returned
     * width is 300.
     */
    public static float[] applyShowRect(CaptionItem ci, RectF r,
                                        float framePixelUnit,
                                        float[] size, RectF out) {
        final float uw = r.left + r.right;
        final float uh = r.top + r.bottom;

        final float guw = size[0] / framePixelUnit + uw;
        final float guh = size[1] / framePixelUnit + uh;
        final float iuw = 1 - uw / guw;
        final float iuh = 1 - uh / guh;

        // When out is given, its right and bottom move so that its size equals the returned grown
        // size, while left and top stay fixed; layoutItem passes null to leave its rectangle
        // alone.
        if (null != out) {
            final RectF pSuggestRect = new RectF(out);
            out.right = out.left + size[0] / iuw;
            out.bottom = out.top + size[1] / iuh;
        }

        // Left and top are normalized by the grown totals, and the show rect's width and height
        // are the content fractions, so the right margin comes out as 1 - l - iuw.
        final float l = r.left / guw;
        final float t = r.top / guh;
        ci.setShowRect(new RectF(l, t, l + iuw, t + iuh));
        return new float[]{size[0] / iuw, size[1] / iuh};
    }

    /**
     * @param labels 要被输出的字幕
     */
    public static MGroup buildTilingGroup(RectF out, int rangeWidth, int rangeHeight,
                                          TilingConfig tilingConfig, List<LabelObject> labels,
                                          float angle,
                                          float start, float end, MGroup root, boolean reNew) {
        // Builds or refreshes a two-level group. The outer root is timed from start to end, and
        // one inner group holds the labels, timed from 0 to end - start through MiscUtils.s2ms and
        // sized to out with its fractions truncated. When reNew is false and a root exists, labels
        // are ignored and only the first child's size and show rect are refreshed.
        VisualM.TilingConfig config = null;
        if (null != tilingConfig) {
            config = toTilingConfig(rangeWidth, rangeHeight, tilingConfig);
        }
        MGroup group;
        final int width = (int) (out.width());
        final int height = (int) (out.height());

        if (reNew || null == root) {
            group = new MGroup();
            group.setBlendEnabled(true);
            RectF showRect = new RectF(out);
            group.setShowRectangle(showRect);

            group.setIntrinsicSize(width, height);
            group.setTimelineRange(0, MiscUtils.s2ms(end - start));
            for (int i = 0; i < labels.size(); ++i) {
                final LabelObject label = labels.get(i);
                label.enableForceGroup(false);
                group.addChild(label);
            }
            root = new MGroup(group);
            root.setTimelineRange(MiscUtils.s2ms(start), MiscUtils.s2ms(end));
        } else {
            group = null;
            RectF showRect = new RectF(out);
            // A root with no children leaves group null, so the root is returned with neither
            // tiling nor angle applied.
            if (root.getChildCount() > 0) {
                // The first child is cast to MGroup, so a first child of another type throws
                // ClassCastException.
                group = (MGroup) root.getChildAt(0);
                group.setIntrinsicSize(width, height);
                group.setShowRectangle(showRect);
            }
        }
        // The tiling config and angle go only on the inner group; config is null when tilingConfig
        // is null. The angle is truncated to int and negated, so 30.7 becomes -30.
        if (null != group) {
            group.setTilingConfig(config);
            // 拼图角度
            group.setShowAngle(-(int) angle);
        }
        return root;
    }


    /**
     * 进行相对位置
     */
    public static VisualM.TilingConfig toTilingConfig(int w, int h, TilingConfig tilingConfig) {

        // Copies mode, scale, rotation, spacing and dislocation unchanged. It converts the
        // relative position into absolute units by multiplying it by w and h: position (0.5, 0.25)
        // with w 1080 and h 1920 gives (540, 480).
        VisualM.TilingConfig config = new VisualM.TilingConfig();

        config.setMode(tilingConfig.getMode());
        // 使用图片中心位置
        config.useCenterPosition = true;
        config.setTargetZoomMode(2);
        config.scale = tilingConfig.getScale();
        config.position.set(tilingConfig.getPosition().x * w, tilingConfig.getPosition().y * h);
        config.rotation = tilingConfig.getRotation();
        config.spacing = tilingConfig.getSpacing();
        config.dislocation = tilingConfig.getDislocation();

        return config;
    }

    /**
     * Caches a 1x1 ARGB image filled with color at a temp path named after the decimal color
     * value, so repeated calls with the same colour reuse the file. If saving fails it returns
     * null; the bitmap is recycled in the finally block on both paths.
     */
    public static CaptionLiteObject createMaskCaption(int color) {
        String path = StoragePaths.getTempFilePath("mask", color + ".png");
        if (!FileUtils.isExist(path)) {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(color);
            try {
                BitmapUtils.saveBitmapToFile(bitmap, true, 100, path);
            } catch (Exception e) {
                return null;
            } finally {
                bitmap.recycle();
            }
        }
        return new CaptionLiteObject(path, 1, 1);
    }

    public static CaptionLiteObject createFrameCaption(ArrayList<FrameInfo> frameList,
                                                       ArrayList<TimeArray> removeMs2sList) {
        // frameList must hold at least one frame because its first path seeds the caption; every
        // frame, the first included, is then added at its time passed through MiscUtils.ms2s.
        CaptionLiteObject captionLiteObject = new CaptionLiteObject(CoreConfigStore.getContext()
                , frameList.get(0).path);
        for (int j = 0; j < frameList.size(); j++) {
            FrameInfo frame = frameList.get(j);
            captionLiteObject.addMediaFilePath(MiscUtils.ms2s(frame.time),
                    frame.path);
        }
        captionLiteObject.setTimeList(removeMs2sList);
        return captionLiteObject;
    }

    /**
     * Returns the horizontal pixel extent of a caption from the show rect that applyShowRect
     * stored on ci. A single line returns framePixelUnit truncated. Otherwise the show width is
     * scaled by out.width() / step and both side margins are added. With out width 300, intrinsic
     * width 200 and 4 lines, the step is 150; with a show rect of 0.25 to 0.75 and unit 100 this
     * gives 2 * 50 + 100 * 0.5 = 150.
     */
    public static int computeHorizontalExtent(CaptionItem ci, RectF out, float framePixelUnit) {
        int lines = ci.getLines();
        if (lines == 1) {
            return (int) framePixelUnit;
        }
        RectF r = ci.getShowRect();
        float step = horizontalLineStep(out, ci.getIntrinsicSize()[0], lines);
        return (int) (out.width() / step * (r.width() * framePixelUnit) + framePixelUnit * (r.left + (1 - r.right)));
    }

    /**
     * Vertical counterpart of computeHorizontalExtent, using out's height, the intrinsic height
     * and the top and bottom margins.
     */
    public static int computeVerticalExtent(CaptionItem ci, RectF out, float framePixelUnit) {
        int lines = ci.getLines();
        if (lines == 1) {
            return (int) framePixelUnit;
        }

        RectF r = ci.getShowRect();
        float step = verticalLineStep(out, ci.getIntrinsicSize()[1], lines);
        return (int) (out.height() / step * (r.height() * framePixelUnit) + framePixelUnit * (r.top + (1 - r.bottom)));
    }

    /**
     * Lays out ci with no line-spacing expansion: with dpExtent 1, computeShowRect scales neither
     * axis, so the vertical flag does not change the margins. The content size is outSize minus
     * both margins in pixels. applyShowRect gets a null output rectangle, so only the show rect on
     * ci changes.
     */
    public static void layoutItem(CaptionItem ci, float framePixelUnit, float[] appliedSize,
                                  RectF showRect,
                                  Point draw, RectF outSize,
                                  boolean p) {
        final float dpExtent = 1;
        RectF r = CalviRenHelper.computeShowRect(appliedSize, showRect, draw, dpExtent, ci.getVertical() == 1);
        final float w = outSize.width();
        final float h = outSize.height();
        final float sw = w - (r.left + r.right) * framePixelUnit;
        final float sh = h - (r.top + r.bottom) * framePixelUnit;
        final float[] size = new float[]{sw, sh};
        CalviRenHelper.applyShowRect(ci, r, framePixelUnit, size, null);
    }

    public static void layoutItemWithSize(CaptionItem ci,
                                          float framePixelUnit, float[] appliedSize,
                                          RectF showRect, Point draw, RectF outSize,
                                          boolean p,
                                          boolean hasSize
    ) {
        // Nothing changes when getSize returns null or a non-positive dimension.
        final float[] size = ci.getSize(framePixelUnit, draw.x, draw.y, hasSize);
        if (null != size) {
            boolean preferVertical = false;
            if (size[0] > 0 && size[1] > 0) {
                float dpExtent = 1;
                // When p is set, dpExtent is the line step plus both margins along the stacking
                // axis, divided by that axis's applied size: step 150, scale 300, start 0.1 and
                // end 0.9 give (150 + 0.2 * 300) / 300 = 0.7. Vertical captions use the horizontal
                // step measured on the background rect, and other captions use the vertical one.
                if (p) {
                    // 多行时按行距扩展显示区域
                    final RectF bgRect = ci.getIntrinsicRectWithBackground(hasSize);
                    final float[] intrinsicSize = ci.getIntrinsicSize();
                    final int lines = ci.getLines();
                    float step;
                    float scale;
                    float start;
                    float end;
                    if (ci.getVertical() == 1) {
                        step = CalviRenHelper.horizontalLineStep(bgRect, intrinsicSize[0], lines);
                        scale = appliedSize[0];
                        start = showRect.left;
                        end = showRect.right;
                    } else {
                        step = CalviRenHelper.verticalLineStep(bgRect, intrinsicSize[1], lines);
                        scale = appliedSize[1];
                        start = showRect.top;
                        end = showRect.bottom;
                    }
                    dpExtent = (step + (start + (1 - end)) * scale) / scale;
                }

                // dpExtent scales the left and right margins for vertical captions and the top and
                // bottom margins otherwise. Passing outSize lets applyShowRect grow it to the
                // content-plus-margin size.
                RectF r = CalviRenHelper.computeShowRect(appliedSize, showRect, draw, dpExtent, ci.getVertical() == 1 ? true : preferVertical);

                CalviRenHelper.applyShowRect(ci, r, framePixelUnit, size, outSize);
            }
        }
    }

    /**
     * @param div   输出分割 1 表示不分割
     * @param draw  根据绘制位置
     * @param scale 数据缩放比 scale[0] 为 X 轴 ,scale[1] 为 Y 轴
     */
    public static RectF computeShowRect(float[] scale, RectF showRect, Point draw, float div,
                                        boolean preferVertical) {
        // Returns margins rather than coordinates. Each field is that side's distance from the
        // edge of the normalized showRect, times the axis scale, divided by the draw size on that
        // axis, so right and bottom hold scaled 1 - right and 1 - bottom. For example, left 0.1,
        // scale 1000 and draw.x 500 give 0.2, and a draw size of 0 gives infinite or NaN floats.
        final float l = (showRect.left * scale[0]) / draw.x;
        final float r = ((1 - showRect.right) * scale[0]) / draw.x;
        final float t = (showRect.top * scale[1]) / draw.y;
        final float b = ((1 - showRect.bottom) * scale[1]) / draw.y;
        // div multiplies only the two margins of one axis: top and bottom when preferVertical is
        // set, left and right otherwise.
        if (preferVertical) {
            return new RectF(l, t * div, r, b * div);
        }
        return new RectF(l * div, t, r * div, b);
    }

    /**
     * Maps a normalized showRect into out's coordinates: out (100, 0, 500, 200) and left 0.25 give
     * 100 + 0.25 * 400 = 200.
     */
    public static RectF mapRect(RectF out, RectF showRect) {
        final float w = out.width();
        final float h = out.height();
        return new RectF(out.left + showRect.left * w, out.top + showRect.top * h,
                out.left + showRect.right * w, out.top + showRect.bottom * h);
    }

    /**
     * Returns t relative to the start of the scene group's timeline, read through MiscUtils.ms2s;
     * it returns 0, not t, when the scene has no ExtScene or group.
     */
    public static float getSceneOffset(Scene scene, float t) {
        ExtScene extScene = scene.getExtScene();
        if (null == extScene) {
            return 0;
        }
        MGroup mGroup = extScene.getMGroup();
        if (null == mGroup) {
            return 0;
        }
        return t - MiscUtils.ms2s(mGroup.getTimelineFrom());
    }

    public static int computeEdgeOffset(int vertical, float[] scale, RectF mediaObjectRectangle,
                                        Point draw, float framePixelUnit) {
        // vertical == 1 selects the vertical axis, and any other value selects the horizontal axis.
        int drawCoord = vertical == 1 ? draw.y : draw.x;
        float axisScale;
        float shiftedStart;
        float edge;
        // Only the chosen axis's scale, draw size and rectangle edges are used, and the int cast
        // truncates the result toward zero.
        if (vertical == 1) {
            axisScale = scale[1];
            shiftedStart = mediaObjectRectangle.top + 1;
            edge = mediaObjectRectangle.bottom;
        } else {
            axisScale = scale[0];
            shiftedStart = mediaObjectRectangle.left + 1;
            edge = mediaObjectRectangle.right;
        }
        // shiftedStart - edge equals start + 1 - end. For example, draw.y 100, unit 2, scale 500, top 0.2,
        // bottom 0.8 give 200 - 500 * 0.4 = 0.
        return (int) (drawCoord * framePixelUnit - axisScale * (shiftedStart - edge));
    }

    /**
     * Tiling counts as on only for a non-null config whose mode is non-zero.
     */
    public static boolean isTilingEnabled(TilingConfig tilingConfig) {
        return null != tilingConfig && 0 != tilingConfig.getMode();
    }

    /**
     * A rect at most 1 wide is taken as already normalized and passed through as it is. A wider
     * rect is divided by appliedSize on each axis, so left 30 and right 270 over width 300 become
     * 0.1 and 0.9.
     */
    public static void applyNinePatch(boolean sizeFixed, CaptionItem ci, float framePixelUnit,
                                      RectF r, float[] appliedSize,
                                      CaptionLiteObject pe, RectF out) {
        if (r.width() <= 1) {
            applyNinePatchRect(sizeFixed, pe, framePixelUnit, r, appliedSize,
                    ci, out);
        } else {
            RectF x = new RectF(r);
            x.left /= appliedSize[0];
            x.right /= appliedSize[0];
            x.top /= appliedSize[1];
            x.bottom /= appliedSize[1];
            applyNinePatchRect(sizeFixed, pe, framePixelUnit, x, appliedSize, ci, out);
        }
    }

    public static void applyNinePatchRect(boolean sizeFixed, CaptionLiteObject pe, float framePixelUnit, RectF r,
                                          float[] scale,
                                          CaptionItem ci, RectF out) {
        final float sw = scale[0];
        final float sh = scale[1];
        // Each normalized edge is scaled back by the size and rounded up, so 0.1 * 295 = 29.5
        // becomes 30.
        final RectF dstRect = new RectF((float) Math.ceil(r.left * sw),
                (float) Math.ceil(r.top * sh),
                (float) Math.ceil(r.right * sw),
                (float) Math.ceil(r.bottom * sh));

        // With sizeFixed, the extent comes from computeHorizontalExtent with scale[0] as its unit
        // and is passed before ceil(extent / framePixelUnit) + 2. Otherwise the
        // computeVerticalExtent result with scale[1] is passed after ceil(extent * framePixelUnit)
        // + 2. Both extents are truncated ints.
        if (sizeFixed) {
            final float extent = computeHorizontalExtent(ci, out, scale[0]);
            pe.setNinePatch(dstRect, extent, (float) Math.ceil(extent / framePixelUnit) + 2, sw, sh);
        } else {
            final float extent = computeVerticalExtent(ci, out, scale[1]);
            pe.setNinePatch(dstRect, (float) Math.ceil(extent * framePixelUnit) + 2, extent, sw, sh);
        }
    }
}
