/*
 * Static helpers for caption geometry on a video frame: turning ratio margins into sizes, working
 * out a caption's show rectangle, background padding and nine-patch stretch values for multi-line
 * captions, and building tiling groups. layoutCaptionItem chains captionItem.getSize, computeRect
 * and updateShowRect, and the last of these writes the ratio show rectangle back into the
 * CaptionItem. getFrameHeight, getHorizontalPadding and getBackgroundPadding read that rectangle
 * later, so layout has to come first. The helpers also create one-pixel solid colour masks cached
 * as PNG files and multi-frame captions.
 */
package calviren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.FrameInfo;
import com.alvaza.models.caption.TilingConfig;
import com.alvaza.models.caption.TimeArray;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import belveza.AssetCopier;
import belveza.CoreConfigStore;

public class CaptionGeometry {


    public static CaptionLiteObject createColorMask(int color) {
        // The file name comes from the colour value, so an existing file is reused without being
        // redrawn.
        String path = AssetCopier.getFilePath("mask", color + ".png");
        if (!FileUtils.isExist(path)) {
            // A 1x1 bitmap filled with the colour is saved. A save failure returns null, and the
            // bitmap is recycled in both the success and the failure case.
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


    public static boolean isTilingEnabled(TilingConfig config) {
        // A null config or mode 0 means tiling is off.
        return config != null && config.getMode() != 0;
    }


    /**
     * @deprecated 已弃用
     */
    @Deprecated
    public static void layoutSingleCaption(CaptionItem captionItem,
                                           float scaleTimes,
                                           float[] intrinsicSize,
                                           RectF showRect,
                                           Point videoSize,
                                           RectF rect,
                                           boolean b) {
        // The margins are computed with a scale of 1, and the size handed to updateShowRect is the
        // target rectangle's width and height minus the scaled margins. No destination rectangle
        // is updated.
        RectF rectF1 = computeRect(intrinsicSize, showRect, videoSize, 1,
                captionItem.getVertical() == 1);

        updateShowRect(captionItem, rectF1, scaleTimes,
                new float[] {
                        rect.width() - (rectF1.left + rectF1.right) * scaleTimes,
                        rect.height() - (rectF1.top + rectF1.bottom) * scaleTimes
        }, null);
    }

    /**
     * 计算或者更新字幕资源显示出来的窗口大小，保持原始窗口大小，并以大窗口计算
     */
    public static void layoutCaptionItem(CaptionItem captionItem,
                                         float scaleTimes,
                                         float[] intrinsicSize,
                                         RectF scaleRect,
                                         Point videoSize,
                                         RectF dstRect,
                                         boolean shouldShowBackground,
                                         boolean callByNinePatch) {
        // A null or non-positive size leaves the caption's show rectangle unchanged.
        float[] size = captionItem.getSize(scaleTimes, videoSize.x, videoSize.y,
                callByNinePatch);

        if (size != null && size[0] > 0 && size[1] > 0) {
            //根据背景图重新调整显示小窗口的参数
            float changeScaleTimes = 1.0f;
            if (shouldShowBackground) {
                RectF windowRect = captionItem.getIntrinsicRectWithBackground(callByNinePatch);
                float[] rectSize = captionItem.getIntrinsicSize();
                int lines = captionItem.getLines();

                float lineSize;
                float intrinsic;
                float compensationBackFront;
                float compensationBackBack;

                if (captionItem.getVertical() == 1) {//竖排字幕
                    // The line size is taken along the axis the lines stack on: width for vertical
                    // captions and height for horizontal ones.
                    lineSize = getLineWidth(windowRect, rectSize[0], lines);
                    intrinsic = intrinsicSize[0];
                    compensationBackFront = scaleRect.left;
                    compensationBackBack = scaleRect.right;
                } else {
                    lineSize = getLineHeight(windowRect, rectSize[1], lines);
                    intrinsic = intrinsicSize[1];
                    compensationBackFront = scaleRect.top;
                    compensationBackBack = scaleRect.bottom;
                }
                // For example, intrinsic height 100, scaleRect top 0.1 and bottom 0.9 give margins
                // of 10 + 10, and a line size of 60 gives (60 + 20) / 100 = 0.8. Without a
                // background the factor stays 1.
                changeScaleTimes = (lineSize + intrinsic * (compensationBackFront + (1f - compensationBackBack))) / intrinsic;
            }
            RectF realShowRect = computeRect(intrinsicSize, scaleRect, videoSize, changeScaleTimes,
                    captionItem.getVertical() == 1);

            updateShowRect(captionItem, realShowRect, scaleTimes, size, dstRect);

        }
    }


    public static RectF computeRect(float[] intrinsicSize, RectF originScaleRect, Point videoSize,
                                    float changeScaleTimes, boolean verticalCaption) {
        // Each ratio margin becomes intrinsic units over video length, with right and bottom read
        // as 1 minus the edge. For example, width 200, video 1000, left 0.1 and right 0.9 give
        // 0.02 and 0.02. The returned RectF holds four margins, not corner coordinates.
        float newLeft = originScaleRect.left * intrinsicSize[0] / videoSize.x;
        float newRight = intrinsicSize[0] * (1f - originScaleRect.right) / videoSize.x;
        float newTop = originScaleRect.top * intrinsicSize[1] / videoSize.y;
        float newBottom = intrinsicSize[1] * (1f - originScaleRect.bottom) / videoSize.y;

        // Vertical captions scale the top and bottom margins by changeScaleTimes, and horizontal
        // ones scale left and right.
        return verticalCaption
                ?
                new RectF(newLeft, newTop * changeScaleTimes, newRight, newBottom * changeScaleTimes) :
                new RectF(newLeft * changeScaleTimes, newTop, newRight * changeScaleTimes, newBottom);
    }

    /**
     * 按 parent 的位置和大小，把比例矩形换算成绝对矩形
     */
    public static RectF toAbsoluteRect(RectF parent, RectF ratioRect) {
        // For example, parent (100,50,500,250) and ratio (0.25,0.5,0.75,1) give (200,150,400,250).
        float width = parent.width();
        float height = parent.height();
        float left = parent.left;
        float top = parent.top;
        return new RectF(ratioRect.left * width + left, ratioRect.top * height + top,
                ratioRect.right * width + left, ratioRect.bottom * height + top);
    }

    /**
     * 视频方向上的缩放长度减去固有尺寸中的边距部分
     *
     * @param vertical 1 - 纵向，否则横向
     */
    public static int computeFrameSize(int vertical, float[] intrinsicSize, RectF scaleRect, Point videoSize, float scaleTimes) {
        int videoLength = vertical == 1 ? videoSize.y : videoSize.x;
        float intrinsic;
        float start;
        float end;
        if (vertical == 1) {
            intrinsic = intrinsicSize[1];
            start = scaleRect.top + 1.0f;
            end = scaleRect.bottom;
        } else {
            intrinsic = intrinsicSize[0];
            start = scaleRect.left + 1.0f;
            end = scaleRect.right;
        }
        // For example, vertical, video height 1920 and scaleTimes 0.5 give 960. Intrinsic 400 with
        // top 0.1 and bottom 0.9 subtracts 400 * 0.2 = 80, giving 880, truncated to an int.
        return (int) (scaleTimes * videoLength - intrinsic * (start - end));
    }

    /**
     * 调整尺寸
     *
     * @return 最后的尺寸
     */
    public static float[] updateShowRect(CaptionItem captionItem,
                                         RectF newRect,
                                         float scaleTimes,
                                         float[] newSize,
                                         RectF dstRect) {

        // newRect holds the margins from computeRect, so these sums are the total margin on each
        // axis.
        float probablyWidth = newRect.left + newRect.right;
        float probablyHeight = newRect.top + newRect.bottom;

        float realWidth = probablyWidth + newSize[0] / scaleTimes;
        float realHeight = probablyHeight + newSize[1] / scaleTimes;

        // The content fraction of the full size. For example, margins 0.04 and newSize 96 at
        // scaleTimes 100 give a real width of 1.0, so rWidth is 0.96 and the show rectangle runs
        // from 0.02 to 0.98.
        float rWidth = 1f - probablyWidth / realWidth;
        float rHeight = 1f - probablyHeight / realHeight;

        // 原始尺寸
        if (dstRect != null) {
            new RectF(dstRect);
            // The destination keeps its left and top and grows to the full size including margins,
            // newSize / rWidth, which is 100 in the example above.
            dstRect.right = dstRect.left + newSize[0] / rWidth;
            dstRect.bottom = dstRect.top + newSize[1] / rHeight;
        }

        float ratioLeft = newRect.left / realWidth;
        float ratioTop = newRect.top / realHeight;
        captionItem.setShowRect(new RectF(ratioLeft, ratioTop, ratioLeft + rWidth, ratioTop + rHeight));
        // Returns that same full size for both axes.
        return new float[]{newSize[0] / rWidth, newSize[1] / rHeight};
    }

    /**
     * rectF 宽度大于 1 时，先按固有尺寸换算成比例
     */
    public static void setNinePatchScaled(boolean callByNinePatch,
                                          CaptionItem item,
                                          float newScale,
                                          RectF rectF,
                                          float[] intrinsicSize,
                                          CaptionLiteObject liteObject,
                                          RectF frameRect) {
        // A width of at most 1 is taken as already being ratios. Otherwise the edges are divided
        // by the intrinsic size, so 20..180 on width 200 becomes 0.1..0.9.
        if (rectF.width() <= 1f) {
            setNinePatchFrame(callByNinePatch, liteObject, newScale, rectF,
                    intrinsicSize, item, frameRect);
        } else {
            RectF ratioRect = new RectF(rectF);
            ratioRect.left = ratioRect.left / intrinsicSize[0];
            ratioRect.right = ratioRect.right / intrinsicSize[0];

            ratioRect.top = ratioRect.top / intrinsicSize[1];
            ratioRect.bottom = ratioRect.bottom / intrinsicSize[1];
            setNinePatchFrame(callByNinePatch, liteObject, newScale, ratioRect,
                    intrinsicSize, item, frameRect);
        }
    }

    public static void setNinePatchFrame(boolean callByNinePatch,
                                         CaptionLiteObject liteObject,
                                         float newScale,
                                         RectF rectF,
                                         float[] intrinsicSize,
                                         CaptionItem item,
                                         RectF frameRect) {
        // centerYRate holds the intrinsic width and centerYRate1 the intrinsic height. Each ratio
        // edge is scaled to intrinsic units and rounded up, so 0.1 * 205 = 20.5 becomes 21.
        float centerYRate = intrinsicSize[0];
        float centerYRate1 = intrinsicSize[1];

        RectF intrinsic = new RectF((float) Math.ceil(rectF.left * centerYRate),
                (float) Math.ceil(rectF.top * centerYRate1),
                (float) Math.ceil(rectF.right * centerYRate),
                (float) Math.ceil(rectF.bottom * centerYRate1));

        if (callByNinePatch) {
            // In nine-patch mode the horizontal padding goes in as the third argument and 2 +
            // ceil(v / newScale) as the fourth. For example, v 150 and newScale 2 give 77.
            float v = getHorizontalPadding(item, frameRect, intrinsicSize[0]);
            float v1 = 2 + (float) Math.ceil(v / newScale);
            liteObject.setNinePatch(intrinsic, v, v1,
                    intrinsicSize[0], intrinsicSize[1]);
        } else {
            // Otherwise the frame height goes in as the fourth argument and 2 + ceil(v * newScale)
            // as the third.
            float v = getFrameHeight(item, frameRect, intrinsicSize[1]);
            float v1 = 2 + (float) Math.ceil(v * newScale);
            liteObject.setNinePatch(intrinsic, v1, v,
                    intrinsicSize[0], intrinsicSize[1]);
        }
    }

    public static int getFrameHeight(CaptionItem item, RectF rectFSize, float intrinsic) {
        int lines = item.getLines();
        // A single line returns the intrinsic value truncated. More lines need the show rectangle
        // already set by updateShowRect.
        if (lines == 1) {
            return (int) intrinsic;
        }
        RectF fixRect = item.getShowRect();
        float lineHeight = getLineHeight(rectFSize, item.getIntrinsicSize()[1], lines);
        // For example, rect height 300, intrinsic height 240 and 3 lines give a line height of
        // 140, so the ratio is about 2.14. A show height of 0.8 at intrinsic 100 gives about 171,
        // and margins of 0.1 + 0.1 add 20, for an int result of 191.
        float start = rectFSize.height() / lineHeight * (fixRect.height() * intrinsic);
        return (int) (start + intrinsic * (fixRect.top + (1f - fixRect.bottom)));
    }


    public static int getHorizontalPadding(CaptionItem captionItem, RectF intrinsic, float originIntrinsic) {
        int lines = captionItem.getLines();

        if (lines == 1) {
            return (int) (originIntrinsic);
        }
        RectF fixRect = captionItem.getShowRect();

        float lineSize = getLineWidth(intrinsic, captionItem.getIntrinsicSize()[0], lines);
        // This is the width-axis twin of getFrameHeight: the width ratio times the show width plus
        // the left and right margins.
        float start = intrinsic.width() / lineSize * (fixRect.width() * originIntrinsic);
        return (int) (start + originIntrinsic * (fixRect.left + (1f - fixRect.right)));
    }


    public static float getSceneOffset(Scene scene, float start) {
        ExtScene sceneExt = scene.getExtScene();
        // Returns 0 when the scene has no extended scene or no group. Otherwise it returns the
        // start, which is in the same unit as ms2s's result, minus the group's start converted by
        // ms2s.
        if (sceneExt == null) {
            return 0;
        }
        M mGroup = sceneExt.getMGroup();
        if (mGroup == null) {
            return 0;
        }
        return start - MiscUtils.ms2s(mGroup.getTimelineFrom());
    }

    public static float[] getBackgroundPadding(CaptionItem captionItem,
                                               float scaleTimes,
                                               Point videoSize,
                                               RectF originRect,
                                               boolean callByNinePatch) {
        // 无背景的解决
        if (captionItem.getBackground() == null) {
            return null;
        }
        float[] size = captionItem.getSize(scaleTimes, videoSize.x, videoSize.y,
                callByNinePatch);
        if (size == null || size[0] <= 0 || size[1] <= 0) {
            return null;
        }
        RectF showRect = captionItem.getShowRect();
        // The padding on each axis is half of what the measured size exceeds the show rectangle
        // scaled by originRect, floored at 0. For example, size 500, show width 0.8 and origin
        // width 500 give 50.
        return new float[]{
                Math.max(0, (size[0] - showRect.width() * originRect.width()) / 2f),
                Math.max(0, (size[1] - showRect.height() * originRect.height()) / 2f)
        };
    }


    public static float getLineHeight(RectF rect, float originHeight, int lines) {
        // lines must be non-zero. With one line the result is the rectangle's own height, and, for
        // example, 300 - 240 + 240 / 3 = 140.
        return rect.height() - originHeight + originHeight / lines;
    }

    public static float getLineWidth(RectF rect, float originWidth, int lines) {
        return rect.width() - originWidth + originWidth / lines;
    }


    /**
     * @param size 屏幕大小
     * @return 字幕实际固有大小。
     */
    public static float percentToSize(float percent, int size) {
        // percentToSize and sizeToPercent undo each other: 10 percent of 1000 gives 58, and 58
        // against 1000 gives 10.
        return percent / 100.0f * size * 0.58f;
    }

    /**
     * @param size 字幕实际固有大小。
     * @return 相对 intrinsic 的百分比
     */
    public static float sizeToPercent(float size, int intrinsic) {
        return (size / (0.58f * intrinsic)) * 100;
    }

    public static MGroup buildTilingGroup(RectF showRect,
                                          int width,
                                          int height,
                                          TilingConfig tilingConfig,
                                          List<LabelObject> list,
                                          float rotation,
                                          float timelineFrom,
                                          float timelineTo, MGroup groundRoot,
                                          boolean force) {
        // The show rectangle's width and height, truncated, become the inner group's intrinsic
        // size.
        int tilingW = (int) showRect.width();
        int tilingH = (int) showRect.height();
        MGroup root = null;
        VisualM.TilingConfig useConfig = null;
        if (tilingConfig != null) {
            useConfig = toTilingConfig(width, height, tilingConfig);
        }
        // The reuse path takes the first child of groundRoot, which must be an MGroup, and only
        // resizes and repositions it. The label list and the timeline values are not used there.
        if (!force && groundRoot != null) {
            RectF rect = new RectF(showRect);
            int child = groundRoot.getChildCount();
            if (child > 0) {
                root = (MGroup) groundRoot.getChildAt(0);
                root.setIntrinsicSize(tilingW, tilingH);
                root.setShowRectangle(rect);
            }
        } else {
            // The new inner group runs from 0 to the converted duration, and the outer group
            // wrapping it carries the absolute start and end. Each label has forced grouping
            // turned off before it becomes a child.
            root = new MGroup();
            root.setBlendEnabled(true);
            root.setShowRectangle(new RectF(showRect));
            root.setIntrinsicSize(tilingW, tilingH);
            root.setTimelineRange(0, MiscUtils.s2ms(timelineTo - timelineFrom));
            for (int i = 0; i < list.size(); i++) {
                list.get(i).enableForceGroup(false);
                root.addChild(list.get(i));
            }
            groundRoot = new MGroup(root);
            groundRoot.setTimelineRange(MiscUtils.s2ms(timelineFrom), MiscUtils.s2ms(timelineTo));
        }
        // The tiling config is set on both paths, so a null TilingConfig clears it. The rotation
        // is truncated before negation, so 30.7 becomes -30.
        root.setTilingConfig(useConfig);
        // 逆时针为负
        root.setShowAngle(-(int) rotation);
        return groundRoot;
    }


    public static VisualM.TilingConfig toTilingConfig(int width,
                                                      int height,
                                                      TilingConfig config) {
        VisualM.TilingConfig tilingConfig = new VisualM.TilingConfig();
        tilingConfig.setMode(config.getMode());
        tilingConfig.useCenterPosition = true;
        tilingConfig.setTargetZoomMode(2);
        tilingConfig.scale = config.getScale();
        // The ratio position is scaled to pixels, so (0.5, 0.25) on 1080x1920 becomes (540, 480).
        // Centre positioning and zoom mode 2 are always set.
        tilingConfig.position.set(config.getPosition().x * width, config.getPosition().y * height);
        tilingConfig.rotation = config.getRotation();
        tilingConfig.spacing = config.getSpacing();
        tilingConfig.dislocation = config.getDislocation();
        return tilingConfig;
    }

    /**
     * 图集
     */
    public static CaptionLiteObject createFrameCaption(ArrayList<FrameInfo> frameInfos, ArrayList<TimeArray> times) {
        // frameInfos must be non-empty because its first path seeds the caption. Every frame, the
        // first included, is then added with its time converted by ms2s, and the time list is set
        // last.
        CaptionLiteObject captionLiteObject = new CaptionLiteObject(CoreConfigStore.getEditorContext(), frameInfos.get(0).path);
        for (int i = 0; i < frameInfos.size(); i++) {
            FrameInfo frameInfo = frameInfos.get(i);
            float duration = MiscUtils.ms2s(frameInfo.time);
            captionLiteObject.addMediaFilePath(duration, frameInfo.path);
        }
        captionLiteObject.setTimeList(times);
        return captionLiteObject;
    }
}
