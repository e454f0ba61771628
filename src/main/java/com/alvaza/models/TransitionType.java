package com.alvaza.models;

/**
 * 转场类型
 */
public enum TransitionType {
    /**
     * 转场无效
     */
    TRANSITION_NULL,
    /**
     * 混合
     */
    TRANSITION_OVERLAP,
    /**
     * 推入 Up
     */
    TRANSITION_TO_UP,
    /**
     * 推入 Down
     */
    TRANSITION_TO_DOWN,
    /**
     * 推入 Left
     */
    TRANSITION_TO_LEFT,
    /**
     * 推入 Right
     */
    TRANSITION_TO_RIGHT,
    /**
     * 闪白
     */
    TRANSITION_BLINK_WHITE,
    /**
     * 闪黑
     */
    TRANSITION_BLINK_BLACK,
    /**
     * 灰度转场
     */
    TRANSITION_GRAY,
    /**
     * 自定义转场滤镜 filterId
     */
    TRANSITION_CUSTOM_FILTER_ID,
    /**
     * PAG转场
     */
    TRANSITION_PAG,
}
