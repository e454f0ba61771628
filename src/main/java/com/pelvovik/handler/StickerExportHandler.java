/*
 * Rebuilds a sticker's export caption objects for a given output size and pushes them into a
 * VirtualVideo. applyToVideo drives the flow for one sticker or a list: it snapshots the current
 * objects, recycles the sticker, looks up its StyleInfo and calls buildSubObjects. buildSubObjects
 * picks a normalized rect (the stored rect when aspects match, or computeDefaultRect otherwise),
 * builds a still, filtered or frame-animated object, and attaches music. copyAnimations then moves
 * the old animations onto the new objects, and updateSubtitles sends them to the video. The two
 * static methods adjust a sticker's stored rect on their own.
 */
package com.pelvovik.handler;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.FrameInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.net.StickerUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.TimeArray;
import com.alvaza.utils.MiscUtils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class StickerExportHandler {
    /**
     * Each constructor sets one of these. applyToVideo takes the list when it is non-null, and
     * otherwise the single sticker.
     */
    public StickerInfo stickerInfo;
    public List stickers;
    public final Context context;

    public StickerExportHandler(Context context, StickerInfo stickerInfo, int exportWidth, int exportHeight) {
        this.context = context;
        this.stickerInfo = stickerInfo;
        this.exportWidth = exportWidth + 0.00f;
        this.exportHeight = exportHeight + 0.00f;
    }


    public StickerExportHandler(Context context, List stickerInfoArrayList, int exportWidth, int exportHeight) {
        this.context = context;
        this.stickers = stickerInfoArrayList;
        this.exportWidth = exportWidth + 0.00f;
        this.exportHeight = exportHeight + 0.00f;
    }

    /**
     * Reshapes the sticker's stored rect in place to the style's source aspect, keeping the same
     * center and using the rect's longer side as the longer side. For example, a 100 x 60 rect
     * becomes 100 x 50 with source 200 x 100, and 50 x 100 with source 100 x 200. Non-positive
     * source sizes or a null or empty rect leave it unchanged.
     */
    public static void fitRectToAspect(StickerInfo info, StyleInfo styleInfo) {
        if(styleInfo.srcWidth <= 0 || styleInfo.srcHeight <= 0){
            return;
        }
        RectF rectF = info.getRectOriginal();
        if (rectF == null || rectF.isEmpty()) {
            return;
        }

        double targetAspect = (double) styleInfo.srcWidth/styleInfo.srcHeight;

        float halfEdge = Math.max(rectF.width(), rectF.height());
        PointF mStageCenterP = new PointF(rectF.centerX(), rectF.centerY());

        float halfW, halfH;
        if (targetAspect > 1f) {//长宽比大于1，宽度固定
            halfW = halfEdge;
            halfH = (float) (halfEdge / targetAspect);

        } else {
            halfH = halfEdge;//高度固定
            halfW = (float) (halfEdge * targetAspect);
        }
        rectF.set(mStageCenterP.x - halfW / 2,
                mStageCenterP.y - halfH / 2,
                mStageCenterP.x + halfW / 2,
                mStageCenterP.y + halfH / 2);
    }

    public static void rescaleSticker(StickerInfo sticker, int targetWidth, int targetHeight) {
        // All four edges are scaled by the width ratio only, so height follows width. Going from
        // parent width 720 to target 1080 gives 1.5, turning (100,200,300,400) into
        // (150,300,450,600).
        float scale = targetWidth * 1.0f / sticker.getParentWidth();
        sticker.setParent(targetWidth, targetHeight);

        RectF rectf = sticker.getRectOriginal();
        rectf.left *= scale;
        rectf.top *= scale;
        rectf.right *= scale;
        rectf.bottom *= scale;
    }

    public final float exportWidth, exportHeight;

    public final void updateSubtitles(VirtualVideo worker, List result) {
        if (worker != null && result != null) {
            int len = result.size();
            for (int i = 0; i < len; i++) {
                worker.updateSubtitleObject((CaptionLiteObject) result.get(i));
            }
        }
    }

    public final void buildSubObjects(StickerInfo sticker, StyleInfo style) {
        float targetAspect = exportWidth / exportHeight;
        // Aspects within 0.05 of each other count as equal. Export 1920 x 1080 (1.778) and preview
        // 1.75 match, so the stored rect is reused after normalizing.
        boolean isAspectEquals = sticker.getPreviewAsp() == targetAspect || Math.abs(sticker.getPreviewAsp() - targetAspect) < 0.05f;

        // The center is treated as fractions of the frame. Multiplying by the export size gives
        // pixels, truncated to int.
        int tx = (int) (sticker.getCenterxy()[0] * exportWidth);
        int ty = (int) (sticker.getCenterxy()[1] * exportHeight);

        RectF showRect;
		if (!isAspectEquals || sticker.getRectOriginal().width() == 0) {
			RectF defRect = new RectF();
			// Before the rect is recomputed, disf is scaled by the export-to-parent width ratio
			// when the widths differ and the parent width is non-zero. For example, going from 720
			// to 1440 doubles it.
			if(exportWidth != sticker.getParentWidth() && sticker.getParentWidth() != 0){//换素材 重新计算仿射变换的缩放变量
				sticker.setDisf(exportWidth / sticker.getParentWidth() * sticker.getDisf());
			}
			computeDefaultRect(sticker, style, tx, ty, defRect);
			showRect = new RectF(defRect);
		} else {
			showRect = getNormalizedRect(sticker);
		}
		
        CaptionLiteObject obj;
        int duration = style.getFrameDuration();
        int frameSize = style.frameArray.size(); // Frame animation
        VisualFilterConfig mosaic = null;
		
        // With exactly one frame, the sticker is a single still object, except that a pixelate or
        // blur filter uses filterPng plus a masked filter config instead. Any other frame count,
        // including zero, goes to the frame animation branch.
        boolean isSingleFrame = frameSize == 1;
        if (isSingleFrame) {//单帧
            if (!TextUtils.isEmpty(style.filter) && (style.filter.equals("pixelate") || style.filter.equals("blur"))) {
                mosaic = style.filter.equals("pixelate") ? new VisualFilterConfig(65554) : new VisualFilterConfig(65548);
                obj = createImageObject(sticker, style.filterPng, showRect);
            } else {//普通的贴纸
                obj = createFrameObject(sticker, style.frameArray.valueAt(0), showRect);
            }

            obj.setTimelineRange(Utils.intMillisToSeconds(sticker.getStart()),
                    Utils.intMillisToSeconds(sticker.getEnd()));

            if (mosaic != null) {
                try {
                    obj.changeFilter(mosaic);
                    obj.setAppliedByMask(true);
                } catch (InvalidArgumentException e) {

                }
            }
            sticker.addSubObject(obj);
        } else {
            obj = null;
            // One object is built from the first non-null frame. Each non-null frame is then added
            // at its index times the frame duration: a duration of 100 ms puts frame 3 at 300 ms,
            // converted to seconds. If no frame is non-null, nothing is added.
            for (int i = 0, length = style.frameArray.size(); i < length; i++) { // Frame animation
                FrameInfo frame = style.frameArray.valueAt(i);
                if (frame != null) {
                    if (obj == null) {
                        obj = createFrameObject(sticker, frame, showRect);
                    }
                    obj.addMediaFilePath(Utils.intMillisToSeconds(i * duration), frame.pic);
                }
            }

            if (obj != null) {
                // A single time array is not copied; only two or more are converted to the
                // library's TimeArray type.
                if (style.timeArrays.size() > 1) {
                    List<TimeArray> timeArrays = new ArrayList<>();
                    for (int m = 0; m < style.timeArrays.size(); m++) {
                        com.pelvovik.model.TimeArray arrayInfo = style.timeArrays.get(m);
                        TimeArray arrayExport = new TimeArray(arrayInfo.getBegin(), arrayInfo.getEnd());
                        timeArrays.add(arrayExport);
                    }
                    obj.setTimeList(timeArrays);
                }

                obj.setTimelineRange(Utils.intMillisToSeconds(sticker.getStart()),
                        Utils.intMillisToSeconds(sticker.getEnd()));
                sticker.addSubObject(obj);
            }
        }

        List<String> musicList = style.getMusicList();
        // Each music path becomes a Music clip over the sticker's time range, with the sticker's
        // volume and optional mix points, and is attached to the first sub object. A path that
        // throws a RuntimeException is skipped.
        if (musicList != null && !musicList.isEmpty()) {
            List<CaptionLiteObject> subList = sticker.getList();
            if (!subList.isEmpty()) {
                CaptionLiteObject lite = subList.get(0);
                List<Music> addList = new ArrayList<>();
                for (String pathStr : musicList) {
                    try {
                        Music music = BaseVirtual.createMusic(pathStr);
                        music.setMixFactor(sticker.getVolume());
                        music.setTimelineRange(MiscUtils.ms2s(sticker.getStart()), MiscUtils.ms2s(sticker.getEnd()));//生效时间
                        List<Music.MixFactorPoint> points = sticker.getPoints();
                        if (points != null) {
                            music.setMixFactorPoints(points);
                        }
                        addList.add(music);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                lite.setAudioList(addList);
            }
        }
        // The parent size is set to the export size last, after the disf scaling above has
        // compared against the old parent width.
        sticker.setParent(exportWidth, exportHeight);
    }

    /**
     * Converts the stored pixel rect into fractions of the export size. For example, left 480 on
     * width 1920 gives 0.25.
     */
    public final RectF getNormalizedRect(StickerInfo sticker) {
        RectF rectF = sticker.getRectOriginal();
        float left = rectF.left / exportWidth;
        float top = rectF.top / exportHeight;
        float right = rectF.right / exportWidth;
        float bottom = rectF.bottom / exportHeight;
        return new RectF(left, top, right, bottom);
    }

    /**
     * Rebuilds the caption objects of the stickers for export and updates them in the video.
     */
    public void applyToVideo(VirtualVideo worker) {
        if (stickers == null) {
            if (stickerInfo != null) {
                if (worker != null) {
                    // In single mode, the previous objects are first removed from the video.
                    stickerInfo.removeListLiteObject(worker);
                }
				
                // The old objects are copied before recycle so that copyAnimations can still read
                // their animations.
                List<CaptionLiteObject> oldList = new ArrayList<>(stickerInfo.getList());
                stickerInfo.recycle();
                StyleInfo style = StickerUtils.getInstance().getStyleInfo(stickerInfo.getStyleId(), stickerInfo.getResourceId());
                if (style != null) {
                    buildSubObjects(stickerInfo, style);
                } else {
                    Objects.toString(stickerInfo);
                }

                copyAnimations(oldList, stickerInfo.getList());
                updateSubtitles(worker, stickerInfo.getList());
            }
        } else {
            for (Object obj : stickers) {
                StickerInfo sticker = (StickerInfo) obj;
                List<CaptionLiteObject> oldList = new ArrayList<>(sticker.getList());
                sticker.recycle();
                StyleInfo style = StickerUtils.getInstance().getStyleInfo(sticker.getStyleId(), sticker.getResourceId());
                if (style != null) {
                    buildSubObjects(sticker, style);
                    // In list mode, a sticker whose style is not found gets no new objects and no
                    // update.
                    copyAnimations(oldList, sticker.getList());
                    updateSubtitles(worker, sticker.getList());
                } else {
                    sticker.toString();
                }
            }
        }
    }

    public final CaptionLiteObject createFrameObject(StickerInfo sticker, FrameInfo frame, RectF showRect) {
        return createImageObject(sticker, frame.pic, showRect);
    }

    public final CaptionLiteObject createImageObject(StickerInfo sticker, String picPath, RectF showRect) {
        CaptionLiteObject obj;
        obj = new CaptionLiteObject(context, picPath);
        obj.setShowRectF(new RectF(showRect));
        // The rotation is truncated to int and negated, so 30.7 degrees becomes -30.
        obj.setAngle(-(int) sticker.getRotateAngle());
        return obj;
    }

    /**
     * Builds a rect of the style's source size times disf, centered on (tx, ty), and stores it as
     * the sticker's pixel rect. Its export-normalized form goes into defRect and the default show
     * rect. For example, source 200 x 100, disf 1.5 and center (960, 540) give (810, 465, 1110,
     * 615), whose left edge normalizes to 0.421875 on 1920 x 1080.
     */
    public final void computeDefaultRect(StickerInfo sticker, StyleInfo style, int tx, int ty, RectF defRect) {
        float t = style.srcWidth * sticker.getDisf();
        float f = style.srcHeight * sticker.getDisf();
        RectF orgRect = new RectF(tx, ty, tx, ty);
        orgRect.inset(-t / 2, -f / 2);
        sticker.setRectOriginal(orgRect);
        defRect.set(orgRect.left / exportWidth, orgRect.top / exportHeight, orgRect.right / exportWidth, orgRect.bottom / exportHeight);
        sticker.setDefaultShowRectF(new RectF(defRect));
    }

    public final void copyAnimations(List oldList, List<CaptionLiteObject> result) {
        // Objects are paired by index, so nothing is copied unless the old and new lists have the
        // same size.
        if (result == null || oldList.size() != result.size()) {
            return;
        }

        int len = result.size();
        for (int i = 0; i < len; i++) {
            CaptionLiteObject need = result.get(i);
            //更新缩放点
            RectF newPos = need.getShowRectF();

            CaptionLiteObject oldLite = (CaptionLiteObject) oldList.get(i);
            List<AnimationObject> oldAnims = oldLite.getAnimationList();

            for (AnimationObject obj : oldAnims) {
                RectF oldPos = obj.getRectPosition();
                RectF nowPos = new RectF(newPos);
                // Each old animation keeps its own center but takes the new show rect's size. A
                // new rect of 0.2 x 0.1 with an old center at (0.5, 0.5) gives (0.4, 0.45, 0.6,
                // 0.55).
                nowPos.offset(oldPos.centerX() - nowPos.centerX(), oldPos.centerY() - nowPos.centerY());
                obj.setRectPosition(nowPos);
            }
            // The old animation list itself, with its rects updated, is assigned to the new
            // object.
            need.setAnimationList(oldAnims);
        }
    }
}
