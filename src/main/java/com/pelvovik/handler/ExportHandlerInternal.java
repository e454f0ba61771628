/*
 * Attaches either a text watermark or an image watermark from an ExportConfiguration to a
 * VirtualVideo before export. applyWatermark does nothing unless the caller passes isExists. It
 * then picks text when enableTextWatermark is set, and otherwise builds an image Watermark that is
 * attached only when its file exists. Both kinds are placed either by gravity plus x/y adjustments
 * or by rectangles, depending on isGravityMode. createTextWatermark holds the text branch and
 * returns a builder without attaching it.
 */
package com.pelvovik.handler;

import android.content.Context;
import android.graphics.RectF;

import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.TextWatermarkBuilder;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.Watermark;

public class ExportHandlerInternal {
    public void applyWatermark(VirtualVideo ve, boolean isExists, ExportConfiguration exportConfiguration,
                               Context context, float showWidHeiScale) {
        // When the caller reports isExists false, setWatermark is never called, so ve keeps
        // whatever watermark it already had.
        if (!isExists) {
            return;
        }

        if (exportConfiguration.enableTextWatermark) {
            TextWatermarkBuilder builder=createTextWatermark(context,exportConfiguration);
            ve.setWatermark(builder);
        } else {
            // A missing image file leaves the video without a new watermark rather than failing.
            if (FileUtils.isExist(context, exportConfiguration.watermarkPath)) {
                Watermark watermark = new Watermark(exportConfiguration.watermarkPath);
                if (exportConfiguration.isGravityMode) {
                    watermark.setGravity(exportConfiguration.mWatermarkGravity);
                    watermark.setXAdj(exportConfiguration.xAdj);
                    watermark.setYAdj(exportConfiguration.yAdj);
                } else {
                    // The show rect is applied first with layout-rect use turned off; a layout
                    // rect found below replaces it and turns layout-rect use on.
                    if (null != exportConfiguration.watermarkShowRectF) {
                        watermark.setShowRect(exportConfiguration.watermarkShowRectF);
                        watermark.setUseLayoutRect(false);
                    }
                    // A width-to-height ratio above 1 counts as landscape and prefers the
                    // landscape layout rect, falling back to the portrait one; for example
                    // 1920/1080 ≈ 1.78 takes this branch, while a ratio of exactly 1 goes to the
                    // portrait branch.
                    if (showWidHeiScale > 1) {// 横屏
                        if (null != exportConfiguration.watermarkLandLayoutRectF) {
                            watermark.setShowRect(exportConfiguration.watermarkLandLayoutRectF);
                            watermark.setUseLayoutRect(true);
                        } else if (null != exportConfiguration.watermarkPortLayoutRectF) {
                            watermark.setShowRect(exportConfiguration.watermarkPortLayoutRectF);
                            watermark.setUseLayoutRect(true);
                        }
                    } else {  //竖屏
                        // Portrait mirrors the landscape case: the portrait rect comes first, and
                        // the landscape rect is used only when it is the one that is set.
                        if (null != exportConfiguration.watermarkPortLayoutRectF) {
                            watermark.setShowRect(exportConfiguration.watermarkPortLayoutRectF);
                            watermark.setUseLayoutRect(true);
                        } else if (null != exportConfiguration.watermarkLandLayoutRectF) {
                            watermark.setShowRect(exportConfiguration.watermarkLandLayoutRectF);
                            watermark.setUseLayoutRect(true);
                        }
                    }
                }
                // Show mode is applied in both gravity and rect placement.
                watermark.setShowMode(exportConfiguration.watermarkShowMode);
                ve.setWatermark(watermark);
            }
        }
    }

    public final TextWatermarkBuilder createTextWatermark(Context context, ExportConfiguration exportConfiguration) {
        TextWatermarkBuilder builder = new TextWatermarkBuilder(context);
        builder.setWatermarkContent(exportConfiguration.textWatermarkContent);
        builder.setTextSize(exportConfiguration.textWatermarkSize);
        builder.setTextColor(exportConfiguration.textWatermarkColor);
        if (exportConfiguration.isGravityMode) {
            builder.setGravity(exportConfiguration.mWatermarkGravity);
            builder.setXAdj(exportConfiguration.xAdj);
            builder.setYAdj(exportConfiguration.yAdj);
        } else {
            // Unlike the image path, the show rect is passed on without a null check.
            builder.setShowRect(exportConfiguration.watermarkShowRectF);
        }
        builder.setTextShadowColor(exportConfiguration.textWatermarkShadowColor);
        return builder;
    }
}
