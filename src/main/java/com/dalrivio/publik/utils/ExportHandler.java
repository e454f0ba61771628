/*
 * Applies export settings to a VirtualVideo before export: effects, a text or image watermark, a
 * trailer, music tracks, the MV sound mix and a sound filter. Each method reads an
 * ExportConfiguration or caller arguments and passes the results to the VirtualVideo setters.
 * applyWatermarkAndTrailer picks the watermark type and calls createWatermark, which decides where
 * an image watermark is placed. The methods share no state and need no call order among
 * themselves.
 */
package com.dalrivio.publik.utils;

import android.content.Context;
import android.graphics.RectF;
import android.view.Gravity;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Trailer;
import com.alvaza.models.Watermark;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.TextWatermarkBuilder;

import java.util.ArrayList;
import java.util.List;

public class ExportHandler {

    /**
     * Adds each effect in list order. A null or empty list does nothing.
     */
    public static void addEffects(VirtualVideo virtualVideo, ArrayList<EffectInfo> effectInfos) {
        if (effectInfos != null && effectInfos.size() > 0) {
            // One try surrounds the whole loop, so the first InvalidArgumentException is printed
            // and the remaining effects are not added.
            try {
                for (EffectInfo effectInfo : effectInfos) {
                    virtualVideo.addEffect(effectInfo);
                }
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only the watermark depends on enableWatermark. The trailer check below runs either way.
     */
    public static void applyWatermarkAndTrailer(Context context, boolean enableWatermark, ExportConfiguration exportConfiguration,
                                                int positionIndex, VirtualVideo virtualVideo, float aspectRatio) {
        if (enableWatermark) {
            // Text watermark mode builds its own layout. Gravity mode uses the gravity plus x/y
            // offsets, and custom mode uses watermarkShowRectF.
            if (exportConfiguration.enableTextWatermark) {
                // 文字水印
                TextWatermarkBuilder textWatermark = new TextWatermarkBuilder(context);
                textWatermark.setWatermarkContent(exportConfiguration.textWatermarkContent);
                textWatermark.setTextSize(exportConfiguration.textWatermarkSize);
                textWatermark.setTextColor(exportConfiguration.textWatermarkColor);
                if (exportConfiguration.isGravityMode) {
                    textWatermark.setGravity(exportConfiguration.mWatermarkGravity);
                    textWatermark.setXAdj(exportConfiguration.xAdj);
                    textWatermark.setYAdj(exportConfiguration.yAdj);
                } else {
                    textWatermark.setShowRect(exportConfiguration.watermarkShowRectF);
                }
                textWatermark.setTextShadowColor(exportConfiguration.textWatermarkShadowColor);
                virtualVideo.setWatermark(textWatermark);
            }else {
                // An image watermark is set only when the file at getWatermarkPath exists. Its
                // layout rect is computed for positionIndex and aspectRatio and passed on to
                // createWatermark.
                if (FileUtils.isExist(context, exportConfiguration.getWatermarkPath())) {
                    Watermark watermark = createWatermark(exportConfiguration, aspectRatio,
                            Utils.getWatermarkLayoutRect(context, exportConfiguration.getWatermarkPath(), positionIndex, aspectRatio, exportConfiguration.xAdj, exportConfiguration.yAdj));
                    virtualVideo.setWatermark(watermark);
                }
            }
        }

        // The trailer is attached only if its file exists, using its duration and fade duration.
        if (FileUtils.isExist(exportConfiguration.trailerPath)) {
            Trailer trailer = new Trailer(exportConfiguration.trailerPath,
                    exportConfiguration.trailerDuration, exportConfiguration.trailerFadeDuration);
            virtualVideo.setTrailer(trailer);
        }
    }

    /**
     * Only gravity mode with exactly RIGHT|BOTTOM and a non-null, non-empty rectF uses the
     * supplied layout rect. Other gravities apply gravity plus offsets, and custom mode falls
     * through to the configured rects.
     */
    public static Watermark createWatermark(ExportConfiguration exportConfiguration, float aspectRatio,
                                            RectF rectF) {
        Watermark watermark = new Watermark(exportConfiguration.getWatermarkPath());
        if (exportConfiguration.isGravityMode &&
                exportConfiguration.mWatermarkGravity == (Gravity.RIGHT | Gravity.BOTTOM)
                && rectF != null && !rectF.isEmpty()) {
            watermark.setShowRect(rectF);
            watermark.setUseLayoutRect(true);
        } else {
            if (exportConfiguration.isGravityMode) {
                watermark.setGravity(exportConfiguration.mWatermarkGravity);
                watermark.setXAdj(exportConfiguration.xAdj);
                watermark.setYAdj(exportConfiguration.yAdj);
            } else { // 自定义模式
                // The custom show rect is set first with useLayoutRect false. A non-null land or
                // port layout rect below replaces it and switches useLayoutRect to true.
                if (exportConfiguration.watermarkShowRectF != null) {
                    watermark.setShowRect(exportConfiguration.watermarkShowRectF);
                    watermark.setUseLayoutRect(false);
                }

                // Above 1 the land rect is preferred and the port rect is the fallback. For
                // example 16/9 ≈ 1.78 picks land first, while 1.0 (square) counts as portrait and
                // picks port first.
                if (aspectRatio > 1) {
                    if (exportConfiguration.watermarkLandLayoutRectF != null) {
                        watermark.setShowRect(exportConfiguration.watermarkLandLayoutRectF);
                        watermark.setUseLayoutRect(true);
                    } else if (exportConfiguration.watermarkPortLayoutRectF != null) {
                        watermark.setShowRect(exportConfiguration.watermarkPortLayoutRectF);
                        watermark.setUseLayoutRect(true);
                    }
                } else {
                    if (exportConfiguration.watermarkPortLayoutRectF != null) {
                        watermark.setShowRect(exportConfiguration.watermarkPortLayoutRectF);
                        watermark.setUseLayoutRect(true);
                    } else if (exportConfiguration.watermarkLandLayoutRectF != null) {
                        watermark.setShowRect(exportConfiguration.watermarkLandLayoutRectF);
                        watermark.setUseLayoutRect(true);
                    }
                }
            }
        }
        // The show mode is applied on every path, after placement is decided.
        watermark.setShowMode(exportConfiguration.watermarkShowMode);
        return watermark;
    }


    /**
     * shortData must be non-null, since its sound effect id is read unconditionally.
     */
    public static void applyMusicSettings(VirtualVideo virtualVideo, Music music, List<Music> musicList,
                                          boolean removeMVSound, IShortParamData shortData, int mvSoundVolume) {
        if (music != null) {
            try {
                virtualVideo.addMusic(music);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        if (musicList != null) {
            for(int i = 0, size = musicList.size(); i< size; i++){
                // Unlike addEffects, each track has its own try, so one rejected track is skipped
                // and the rest are still added.
                try {
                    virtualVideo.addMusic(musicList.get(i));
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        // mvSoundVolume is applied only when the MV sound is kept.
        virtualVideo.removeMVMusic(removeMVSound);
        if (!removeMVSound) {
            virtualVideo.setMVFactor(mvSoundVolume);
        }

        // The normal filter's ordinal means no filter call. If valueOf returns null for an unknown
        // id, the filter is skipped.
        if (shortData.getSoundEffectId() != MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()) {
            MusicFilterType musicFilterType = MusicFilterType.valueOf(shortData.getSoundEffectId());
            if (musicFilterType != null) {
                float value = 0;
                // Only the custom filter takes the pitch from shortData. Every other filter gets
                // 0.
                if (musicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM)
                    value = shortData.getMusicPitch();
                virtualVideo.setMusicFilter(musicFilterType, value);
            }
        }
    }
}
