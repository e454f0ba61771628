/*
 * Copies one MediaObject's display, audio and effect settings onto another through paired getters
 * and setters. The filter list is the only step whose failure is caught, and its exception is
 * printed while all other fields are still copied. The four corner points are copied only when the
 * source does not show by RectF.
 */
package com.pelvovik.utils.helper;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

/**
 * 媒体对象复制辅助类
 * <p>
 * 用于将一个 MediaObject 的属性复制到另一个 MediaObject。
 */
public class CopyHelper {

    /**
     * 复制媒体对象的属性
     * <p>
     * 复制的属性包括：
     * <ul>
     *   <li>图像默认动画设置</li>
     *   <li>美颜效果</li>
     *   <li>透明度</li>
     *   <li>显示角度</li>
     *   <li>翻转类型</li>
     *   <li>音乐降噪级别</li>
     *   <li>混音因子</li>
     *   <li>音乐滤镜类型</li>
     *   <li>音频淡入淡出</li>
     *   <li>遮罩对象</li>
     *   <li>混合参数</li>
     *   <li>色度键控</li>
     *   <li>颜色校正</li>
     *   <li>滤镜列表</li>
     *   <li>显示位置（如果不是 RectF 模式）</li>
     * </ul>
     *
     * @param target 目标媒体对象
     * @param source 源媒体对象
     */
    public static void copyProperties(MediaObject target, MediaObject source) {
        target.setClearImageDefaultAnimation(source.isClearImageDefaultAnimation());
        target.setBeautyValue(source.getBeautyValue());
        target.setAlpha(source.getAlpha());
        target.setShowAngle(source.getShowAngle());
        target.setFlipType(source.getFlipType());
        target.setMusicNsLevel(source.getMusicNsLevel());
        target.setMixFactor(source.getMixFactor());
        // The filter type and the pitch are passed together in one call, so the pitch is copied
        // along with the filter type.
        target.setMusicFilterType(source.getMusicFilterType(), source.getPitch());
        target.setAudioFadeIn(source.getAudioFadeIn());
        target.setAudioFadeOut(source.getAudioFadeOut());
        target.setMaskObject(source.getMaskObject());
        target.setBlendParameters(source.getBlendParameters());
        target.setChromaKey(source.getChromaKey());
        target.setCorrection(source.getCorrection());

        try {
            // If this throws, only the filter list is left unchanged. The properties set above
            // stay copied and the show points below are still handled.
            target.changeFilterList(source.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        // A source in RectF mode leaves the target's show points as they were.
        if (!source.isShowByRectF()) {
            target.setShowPointFs(source.getLt(), source.getRt(), source.getLb(), source.getRb());
        }
    }
}
