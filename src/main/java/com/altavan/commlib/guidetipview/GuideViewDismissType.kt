package com.altavan.commlib.guidetipview

/**
 * Where or how a guide tip was dismissed, as passed to DismissListener.
 */
enum class GuideViewDismissType {
    DISMISS_IN_HIGH_LIGHT_AREA,// 非内容区域点击消失
    DISMISS_IN_GUIDE_IV,// 箭头区域点击消失
    DISMISS_IN_GUIDE_TV,// 文本区域点击消失
    DISMISS_IN_ALL_AREA,// 所有区域点击消失
    DISMISS_AUTO,// 定时消失
    DISMISS_OTHER// 其他，代码处理消失
}
