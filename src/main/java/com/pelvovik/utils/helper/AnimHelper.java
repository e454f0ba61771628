package com.pelvovik.utils.helper;

import com.pelvovik.model.AnimInfo;

/**
 * 动画时间辅助类
 */
public class AnimHelper {

    /**
     * 计算动画时间减半值（最小为 1）
     *
     * @param duration 原始时长
     * @return 减半后的时长
     */
    public static float halveDuration(float duration) {
        // Never below 1. For example 0.5 gives 1 and 6 gives 3.
        return Math.max(duration / 2.0F, 1F);
    }

    /**
     * 计算剩余可用时间
     *
     * @param targetInfo 目标动画信息
     * @param otherInfo  另一个动画信息
     * @param duration   总时长
     * @return 剩余可用时间
     */
    public static float calculateRemainingTime(AnimInfo targetInfo, AnimInfo otherInfo, float duration) {
        float targetTime = targetInfo != null ? targetInfo.getAnimDuration() : 0F;
        float otherTime = otherInfo != null ? duration - otherInfo.getAnimDuration() : duration;
        // A null info counts as 0, and the result is clamped at 0. Example: duration 10, other 4,
        // target 3 gives 3.
        return Math.max(0, otherTime - targetTime);
    }
}
