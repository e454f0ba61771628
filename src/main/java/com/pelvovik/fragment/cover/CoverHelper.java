/*
 * Builds the overlay content for a cover template. createLetterboxBitmap paints black bars outside
 * the template's aspect region and returns that region in 0..1 units. buildCoverTemplate saves the
 * bars as a temporary PNG, then places prepared copies of the template's words and stickers inside
 * that region using mapNormalizedRect. Stickers are scaled to output pixels and applied to the
 * given VirtualVideo as a side effect. refreshCoverWords re-registers and refreshes the words of
 * an existing cover whose isFontSize() is true.
 */
package com.pelvovik.fragment.cover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelvovik.fragment.cover.bean.CoverTemplateResult;
import com.pelvovik.fragment.cover.bean.Result;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.model.CoverConfig;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.utils.PathUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面模板帮助类 用于处理封面模板的创建和转换
 * 包含静态工具方法，用于处理模板文字、水印等元素的创建和转换
 */
public class CoverHelper {



    /**
     * 根据封面模板配置和原图配置，计算最终的文字、文字信息等
     *
     * @return 封面模板相关内容，包含缩放相框、文字、水印等内容
     */
    public static CoverTemplateResult buildCoverTemplate(
            float videoAsp,
            int totalms,
            VirtualVideo virtualVideo,
            VirtualVideoView virtualVideoView,
            CoverTemplateInfo coverTemplateInfo,
            int outWidth, int outHeight) {
        List<WordInfoExt> captionExtList = new ArrayList<>();
        List<StickerInfo> stickerInfoList = new ArrayList<>();
        // The config picked for the video aspect ratio supplies both the word list and the sticker
        // list used below.
        final CoverConfig config = coverTemplateInfo.getDst(videoAsp);
        String imagePath = null;
        RectF showRectF = null;
        // 创建合成模板
        Result result = createLetterboxBitmap(videoAsp, config);
        // Result is null when the config is null or the aspects are equal. Then no image is
        // written, showRectF stays null, and words and stickers keep their template positions.
        if (result != null) {
            Bitmap bitmap = result.getBitmap();
            //不用绘制到场景上 直接导出图片
            imagePath = PathUtils.createTempPath("temp_shadow", "png");
            try {
                // A failed save (false for a .png path, whose I/O errors are caught inside) or a
                // thrown one sets imagePath back to null.
                if (!BitmapUtils.saveBitmapToFile(bitmap, true, 100, imagePath))
                    imagePath = null;
            } catch (Exception e) {
                e.printStackTrace();
                imagePath = null;
            }
            // The bitmap is recycled whether or not saving succeeded, so it must not be used after
            // this point.
            bitmap.recycle();
            // Normalized clip region; every word and sticker rectangle below is mapped into it.
            showRectF = result.getClipRect();
        }



        List<TemplateWordExt> wordList = config.getWordExtList();
        final int count = wordList.size();
        for (int i = 0; i < count; i++) {
            TemplateWordExt ext = wordList.get(i);
            WordInfoExt captionInfoExt = ((WordInfoExt) ext.getData(coverTemplateInfo.getPath())).copy();
            //保存文字的缩放比例
            float scale = captionInfoExt.getScale();
            // The scale read above is divided by 2.5 below, for example 1.0 becomes 0.4.
            captionInfoExt.setCoverTemplate(true);
            captionInfoExt.setVirtualVideo(virtualVideo, virtualVideoView);
            //字体缩放
            captionInfoExt.setScale(scale / 2.5f);
            //需要注册 设置时间 设置尺寸 才能确定坐标位置
            captionInfoExt.registeredCaption();
            // 适配时间戳
            captionInfoExt.setTimeline(0, totalms);

            captionInfoExt.setPreviewAsp(videoAsp);

            // 创建字幕气泡背景
            captionInfoExt.recoverBubble();
            captionInfoExt.getCaption().setAutoSize(true);
            captionInfoExt.refreshMeasuring();

            // Measuring happens after the registration, timeline, aspect and bubble setup, so
            // getShowRectF, read next, reflects them.
            captionInfoExt.measureImmediately();
            captionInfoExt.getCaptionItem().setDuration(0f);
            if (showRectF != null) {
                // Example: clip (0.1, 0, 0.9, 1) and word rect (0.5, 0.5, 0.75, 0.75) map to (0.5,
                // 0.5, 0.7, 0.75).
                RectF rectF = mapNormalizedRect(showRectF, captionInfoExt.getShowRectF());
                captionInfoExt.refreshShow(new RectF(rectF));
            }

            captionExtList.add(captionInfoExt);
        }

        List<TemplateSticker> stickerList = config.getStickerList();
        int staCount = stickerList.size();
        // The sticker export is applied to the video only when the template has at least one
        // sticker.
        if (staCount > 0) {
            for (int i = 0; i < staCount; i++) {
                TemplateSticker templateSticker = stickerList.get(i);
                StickerInfo stickerInfoExt = templateSticker.getData(coverTemplateInfo.getPath()).copy();
                stickerInfoExt.setTimelineRange(0, totalms);
                stickerInfoExt.setPreviewAsp(videoAsp);
                RectF oldRect = stickerInfoExt.getRectOriginal();
                RectF rectF = new RectF(oldRect);
                // Without a clip region, the sticker's original normalized rect is used unchanged.
                if (showRectF != null) {
                    rectF = mapNormalizedRect(showRectF, oldRect);
                }
                // Converts to output pixels. For example, (0.25, 0.5, 0.75, 1) at 1280x720 becomes
                // (320, 360, 960, 720).
                RectF rt = new RectF(rectF.left * outWidth, rectF.top * outHeight, rectF.right * outWidth, rectF.bottom * outHeight);
                stickerInfoExt.setRectOriginal(rt);
                stickerInfoExt.setParent(outWidth, outHeight);
                stickerInfoList.add(stickerInfoExt);
            }
            // 将贴纸导出应用到视频
            new StickerExportHandler(virtualVideoView.getContext(), stickerInfoList, outWidth, outHeight).applyToVideo(virtualVideo);
        }

        // imagePath is null when no letterbox was needed or saving failed; either list may be
        // empty.
        return new CoverTemplateResult(imagePath, captionExtList, stickerInfoList);
    }

    // 将归一化的小矩形映射到大矩形中的对应位置
    public static RectF mapNormalizedRect(RectF large, RectF small) {
        // Each edge of small is scaled by large's width or height and offset by large's origin, so
        // small must be in 0..1 units of large.
        float x = large.left + small.left * large.width();
        float y = large.top + small.top * large.height();
        return new RectF(x, y, large.left + small.right * large.width(), large.top + small.bottom * large.height());
    }



    /**
     * 恢复文字字体大小
     */
    public static void refreshCoverWords(MediaCoverInfo coverInfo) {
        List<WordInfoExt> wordInfoList = coverInfo.getCoverTemplateWordExtList();
        // A null list is skipped. Only words whose isFontSize() is true are registered again
        // before their caption is refreshed.
        if (wordInfoList != null) {
            final int count = wordInfoList.size();
            for (int i = 0; i < count; i++) {
                WordInfoExt wordInfo = wordInfoList.get(i);
                if (wordInfo.isFontSize()) {
                    //需要注册 设置时间 设置尺寸 才能确定坐标位置
                    wordInfo.registeredCaption();
                    wordInfo.getCaption().refresh(false, true);
                }
            }
        }
    }

    /**
     * 获取合适的大小的位图（用于做为场景边框）
     *
     * @return 边框位图及归一化的裁剪区域
     */
    public static Result createLetterboxBitmap(float scale, CoverConfig config) {
        // Returns null for a null config, or when the video aspect already equals the template
        // aspect and no bars are needed.
        if (config == null) {
            return null;
        }
        int canvasWidth;
        int canvasHeight;
        final float targetScale = config.getAsp();
        // This is exact float equality, so aspects that differ only by rounding still produce a
        // bitmap.
        if (scale == targetScale) {
            return null;
        }
        // 当给定的比例大于1，我们的画面宽度的基准选1280，否则选720
        if (scale > 1.0f) {
            // Height is the truncated base width divided by scale. For example, scale 16/9 gives
            // 1280x720, and scale 0.5625 gives 720x1280.
            canvasWidth = 1280;
            canvasHeight = (int) (canvasWidth / scale);
        } else {
            canvasWidth = 720;
            canvasHeight = (int) (canvasWidth / scale);
        }
        Bitmap canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
                Bitmap.Config.ARGB_8888);

        Rect clipRect = new Rect();
        // fixClipRect fills clipRect with the part of the canvas that matches targetScale;
        // everything outside it is painted black below.
        MiscUtils.fixClipRect(targetScale, canvasBitmap.getWidth(),
                canvasBitmap.getHeight(), clipRect);

        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Paint reverPaint = new Paint();
        reverPaint.setColor(Color.BLACK);
        reverPaint.setAntiAlias(true);
        // 画上阴影图
        if (clipRect.left > 0) {
            // Each of the four bars is drawn only when the clip region leaves space on that side,
            // so usually only one opposite pair is painted.
            canvas.drawRect(new Rect(0, 0, clipRect.left, canvasBitmap
                    .getHeight()), reverPaint);
        }

        if (clipRect.right < canvasBitmap.getWidth()) {
            canvas.drawRect(
                    new Rect(clipRect.right, 0, canvasBitmap.getWidth(),
                            canvasBitmap.getHeight()), reverPaint);
        }

        if (clipRect.top > 0) {
            canvas.drawRect(new Rect(0, 0, canvasBitmap.getWidth(), clipRect.top),
                    reverPaint);
        }

        if (clipRect.bottom < canvasBitmap.getHeight()) {

            canvas.drawRect(
                    new Rect(0, clipRect.bottom, canvasBitmap.getWidth(),
                            canvasBitmap.getHeight()), reverPaint);
        }
        // The clip region is normalized by canvas size. For example, a left edge of 140 on a
        // 1280-wide canvas becomes 0.109375.
        return new Result(canvasBitmap, new RectF(
                clipRect.left * 1.0f / canvasBitmap.getWidth(),
                clipRect.top * 1.0f / canvasBitmap.getHeight(),
                clipRect.right * 1.0f / canvasBitmap.getWidth(),
                clipRect.bottom * 1.0f / canvasBitmap.getHeight()));
    }

}
