/*
 * Turns a sticker's saved placement and its style into caption objects attached to that sticker,
 * and can push them into an editor. applyToVideo works either on a list of stickers or on one
 * sticker. For each sticker it recycles the sticker, looks up its style by id and calls
 * applyStickerStyle. applyStickerStyle picks a display rectangle as fractions of the preview: it
 * reuses the stored pixel rect when the aspect matches, otherwise it re-measures through
 * renderSticker. It then builds one caption per style, with a frame timeline for multi-frame
 * styles, and attaches the style's music to the first caption.
 */
package com.dalrivio.publik.export;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.TimeArray;
import com.alvaza.utils.MiscUtils;
import com.pelvovik.model.FrameInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.net.StickerUtils;
import com.dalrivio.publik.ui.SinglePointRotate;
import com.dalrivio.publik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过收集到的贴纸和字幕信息应用到编辑工程
 */
public class StickerExportHandler {
    public Context context;
    public final String tag = "StickerExportHandler";
    public StickerInfo stickerInfo;
    /**
     * Preview size in pixels, held as floats so that position divisions give 0..1 fractions
     * instead of integer results.
     */
    public final float width;
    public final float height;
    /**
     * Raw list of StickerInfo; when it is non-null, applyToVideo uses it and ignores stickerInfo.
     */
    public ArrayList stickers;

    /**
     * Single-sticker mode: stickers stays null, so applyToVideo takes the branch that can also
     * refresh an editor.
     */
    public StickerExportHandler(Context context, StickerInfo stickerInfo, int width, int height) {
        this.context = context;
        this.stickerInfo = stickerInfo;
        this.width = width + 0.0f;
        this.height = height + 0.0f;
    }

    /**
     * Batch mode: applyToVideo only rebuilds each sticker's captions and never touches the editor.
     */
    public StickerExportHandler(Context context, ArrayList stickers, int width, int height) {
        this.context = context;
        this.stickers = stickers;
        this.width = width + 0.0f;
        this.height = height + 0.0f;
    }

    public final void applyStickerStyle(StickerInfo info, StyleInfo styleInfo) {
        float previewAsp = width / height;
        // Aspects within 0.05 count as equal. For example, 16/9 ≈ 1.778 against 1.75 differs by
        // 0.028, so the stored rect is only rescaled, not re-rendered.
        boolean onlyPos = info.getPreviewAsp() == previewAsp || Math.abs(info.getPreviewAsp() - previewAsp) < 0.05f;
        // The center is stored as fractions; 0.5 on a 1080-wide preview gives 540.
        int frameCenterX = (int) (info.getCenterxy()[0] * width);
        int frameCenterY = (int) (info.getCenterxy()[1] * height);
        RectF disRectf;
        if (!onlyPos) {
            RectF pRect = new RectF();
            if (width != info.getParentWidth()) {
                // Scales the size factor by the width change, so 540 to 1080 doubles disf and the
                // re-rendered sticker keeps its relative size.
                float ratio = width / info.getParentWidth();
                info.setDisf(ratio * info.getDisf());
            }

            // Only the first frame's text is measured; every caption built below shares the
            // resulting rectangle.
            FrameInfo frameInfo = styleInfo.frames.valueAt(0);
            String firstFrameText = frameInfo.text;

            renderSticker(info, styleInfo, firstFrameText, frameCenterX, frameCenterY, pRect);

            disRectf = new RectF(pRect);
        } else {
            // Same aspect: the previously stored pixel rect is divided by the current preview
            // size.
            disRectf = toNormalizedRect(info);
        }

        CaptionLiteObject captionObject = null;
        VisualFilterConfig visualFilterConfig = null;
        int frameDuration = styleInfo.getFrameDuration();
        // A single frame gives one caption. When the style is a pixelate or blur filter,
        // filterValue becomes the caption content instead of the frame text.
        if (styleInfo.frames.size() == 1) {
            if (!TextUtils.isEmpty(styleInfo.filterType) && (styleInfo.filterType.equals("pixelate") || styleInfo.filterType.equals("blur"))) {
                if (styleInfo.filterType.equals("pixelate")) {
                    visualFilterConfig = new VisualFilterConfig(65554);
                } else if (styleInfo.filterType.equals("blur")) {
                    visualFilterConfig = new VisualFilterConfig(65548);
                }
                captionObject = createCaptionObject(info, styleInfo.filterValue, disRectf);
            } else {
                captionObject = createFrameCaption(info, styleInfo.frames.valueAt(0), disRectf);

            }
            if (null != captionObject) {
                captionObject.setTimelineRange(Utils.toTimeMs(info.getStart()), Utils.toTimeMs(info.getEnd()));
                if (visualFilterConfig != null) {
                    try {
                        // The filter is applied through the caption's area as a mask. If the call
                        // throws InvalidArgumentException, the caption is still added, without the
                        // filter.
                        captionObject.changeFilter(visualFilterConfig);
                        captionObject.setAppliedByMask(true);
                    } catch (InvalidArgumentException e) {
                    }
                }
                info.addSubObject(captionObject);
            }
        } else {
            // The first non-null frame's caption becomes the carrier, and each later frame adds
            // only its path at i*frameDuration. With 100 per frame, frame 3 is keyed at
            // toTimeMs(300).
            for (int i = 0; i < styleInfo.frames.size(); i++) {
                FrameInfo frameInfo = styleInfo.frames.valueAt(i);
                if (frameInfo != null) {
                    CaptionLiteObject captionObject1 = createFrameCaption(info, frameInfo, disRectf);
                    if (captionObject == null) {
                        captionObject = captionObject1;
                    } else {
                        captionObject.addMediaFilePath(Utils.toTimeMs(i * frameDuration), captionObject1.getPath());
                    }
                }
            }

            if (null != captionObject) {
                // A single range is left alone; two or more are copied from the app's TimeArray
                // into the caption library's TimeArray.
                if (styleInfo.timeRanges.size() > 1) {
                    List<TimeArray> timeArrays = new ArrayList<>();
                    for (int i = 0; i < styleInfo.timeRanges.size(); i++) {
                        com.dalrivio.publik.model.TimeArray timeArray = styleInfo.timeRanges.get(i);
                        timeArrays.add(new TimeArray(timeArray.getStart(), timeArray.getEnd()));
                    }
                    captionObject.setTimeList(timeArrays);
                }
                captionObject.setTimelineRange(Utils.toTimeMs(info.getStart()), Utils.toTimeMs(info.getEnd()));

                info.addSubObject(captionObject);
            }
        }

        //添加背景音乐
        List<String> styleMusicPaths = styleInfo.getMusicPaths();
        if (styleMusicPaths != null && styleMusicPaths.size() > 0) {
            // Audio goes only onto the first entry of info's sub-object list; with no sub-objects,
            // the music is skipped.
            List<CaptionLiteObject> captionLiteObjects = info.getList();
            if (captionLiteObjects.size() > 0) {
                CaptionLiteObject captionLiteObject = captionLiteObjects.get(0);
                List<Music> musicList = new ArrayList<>();
                for (String path : styleMusicPaths) {
                    try {
                        Music music = BaseVirtual.createMusic(path);
                        if (null != music) {
                            // Each track gets the sticker's volume, its time range via ms2s and
                            // its volume points if any. A path that throws RuntimeException is
                            // skipped and the other tracks still load.
                            music.setMixFactor(info.getVolume());
                            music.setTimelineRange(MiscUtils.ms2s(info.getStart()), MiscUtils.ms2s(info.getEnd()));
                            List<Music.MixFactorPoint> pointList = info.getPoints();
                            if (pointList != null) {
                                music.setMixFactorPoints(pointList);
                            }
                            musicList.add(music);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                captionLiteObject.setAudioList(musicList);
            }
        }

        // Stores the current preview size on the sticker; the width check earlier in this method
        // compares against getParentWidth on a later call.
        info.setParent(width, height);
    }

    public final RectF toNormalizedRect(StickerInfo info) {
        Rect rectD = info.getRectOriginal();
        // Pixel rect to fractions; a left of 270 on a 1080-wide preview gives 0.25.
        return new RectF(rectD.left / width, rectD.top / height, rectD.right / width, rectD.bottom / height);
    }

    public void applyToVideo(VirtualVideo editor) {
        if (stickers != null) {
            for (Object o : stickers) {
                StickerInfo info = (StickerInfo) o;
                info.recycle();
                // A sticker whose style id is not found gets no new captions.
                StyleInfo styleInfo = StickerUtils.getInstance().findStyle(info.getStyleId());
                if (styleInfo != null) {
                    applyStickerStyle(info, styleInfo);
                }
            }
        } else if (stickerInfo != null) {
            if (editor != null) {
                // Old captions leave the editor first, and the rebuilt ones are pushed afterwards,
                // one updateSubtitleObject call each.
                stickerInfo.removeListLiteObject(editor);
            }
            stickerInfo.recycle();
            StyleInfo styleInfo = StickerUtils.getInstance().findStyle(stickerInfo.getStyleId());
            if (styleInfo != null) {
                applyStickerStyle(stickerInfo, styleInfo);
            }
            if (editor != null) {
                ArrayList<CaptionLiteObject> subs = stickerInfo.getList();
                for (int j = 0, slen = subs.size(); j < slen; j++) {
                    editor.updateSubtitleObject(subs.get(j));
                }
            }
        }
    }

    public final CaptionLiteObject createFrameCaption(StickerInfo info, FrameInfo frameInfo, RectF rectF) {
        String contentText = frameInfo.text;
        return createCaptionObject(info, contentText, rectF);
    }

    public final CaptionLiteObject createCaptionObject(StickerInfo info, String text, RectF rectF) {
        CaptionLiteObject textObject = new CaptionLiteObject(this.context, text);
        // The rect is copied, so later changes to the caller's RectF don't move this caption. The
        // angle is negated and truncated to int, so 30.7 becomes -30.
        textObject.setShowRectF(new RectF(rectF));
        float rotateAngle = info.getRotateAngle();
        textObject.setAngle(-(int) rotateAngle);
        return textObject;
    }

    public final void renderSticker(StickerInfo info, StyleInfo styleInfo, String text, int frameCenterX, int frameCenterY, RectF rect) {
        // Measures the sticker at preview size. Empty sticker text falls back to the style's
        // default text, and a color of -1 falls back to the style's default color.
        SinglePointRotate spr = new SinglePointRotate(context, info.getRotateAngle(),
                TextUtils.isEmpty(info.getText()) ? styleInfo.getDefaultText() : info.getText(),
                info.getTextColor() == -1 ? styleInfo.getDefaultColor() : info.getTextColor(),
                info.getTtfLocalPath(), info.getDisf(), new Point((int) width, (int) height), new Point(frameCenterX, frameCenterY),
                info.getTextSize(), info.getShadowColor(), styleInfo, text);
        Rect disRectf = spr.getOriginalRect();
        // The pixel rect is kept on info so that a later same-aspect call can reuse it through
        // toNormalizedRect.
        info.setRectOriginal(disRectf);
        rect.set(disRectf.left / width, disRectf.top / height,
                disRectf.right / width, disRectf.bottom / height);
        // Releases the measuring object once its rect has been copied out.
        spr.release();
    }
}
