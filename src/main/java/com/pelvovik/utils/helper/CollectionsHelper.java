package com.pelvovik.utils.helper;

import com.alvaza.models.EffectKeyFrame;

import java.util.Collections;
import java.util.List;

/**
 * 集合排序辅助类
 * 统一 KeyFrame 排序逻辑
 */
public class CollectionsHelper {

    /**
     * 对关键帧列表按时间排序
     *
     * @param keyFrames 关键帧列表
     */
    public static void sortKeyFrames(List<EffectKeyFrame> keyFrames) {
        // Sorts in place by atTime, ascending. Null entries sort before all non-null entries.
        Collections.sort(keyFrames, (kf1, kf2) -> {
            if (kf1 == null || kf2 == null) {
                return kf1 == kf2 ? 0 : (kf1 == null ? -1 : 1);
            }
            return kf1.getAtTime() < kf2.getAtTime() ? -1 : (kf1.getAtTime() > kf2.getAtTime() ? 1 : 0);
        });
    }
}
