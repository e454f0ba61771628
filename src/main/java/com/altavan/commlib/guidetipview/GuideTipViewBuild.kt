/*
 * Fluent builder that wraps one GuideTipView created for a target view and forwards each setting
 * to it, returning itself so calls can be chained. Callers read the configured view from tipView.
 * triangleLayout reads the custom layout back from the tip view, so customLayout must be called
 * first or the triangle step does nothing.
 */
package com.altavan.commlib.guidetipview

import android.content.Context
import android.view.View
import com.qing.guidetipview.GuideTipView

/**
 * 引导视图构建者
 */
class GuideTipViewBuild constructor(context: Context, targetView: View) {
    val tipView: GuideTipView = GuideTipView(context, targetView)

    /**
     * 关闭打印日志
     */
    fun disableDebug(debug: Boolean) = apply {
        tipView.setMIsDebug(false)
    }

    /**
     * 自定义布局
     * @param guideCustomLayoutDiffY 自定义布局与锚点的间隔距离
     * @param customLayoutAction 自定义布局,用作上面元素的显示
     */
    fun customLayout(
        guideCustomLayoutDiffY: Int,
        inflateCustomLayout: View,
        customLayoutAction: ((View) -> View)?
    ) =
        apply {
            // When the action returns a view, tapping that view closes the guide and automatic
            // dismissal is turned off; a null action or a null result keeps automatic dismissal.
            val customLayout = customLayoutAction?.invoke(inflateCustomLayout)
            if (customLayout != null) {
                // 点击自定义布局时关闭引导
                customLayout.setOnClickListener {
                    tipView.dismiss()
                }
                tipView.setMClickGuideViewDismissType(GuideViewDismissType.DISMISS_OTHER)
                tipView.setMAutoDismiss(false)
            } else {
                tipView.setMClickGuideViewDismissType(GuideViewDismissType.DISMISS_AUTO)
                tipView.setMAutoDismiss(true)
            }
            // The inflated layout is attached in both branches, whatever the action returned.
            tipView.setCustomGuideLayout(guideCustomLayoutDiffY, inflateCustomLayout)
        }

    /**
     * 相应区域高亮
     *
     * @param highlightPadding 高亮区域间隔偏移量
     */
    fun highlightPadding(highlightPadding: Int) = apply {
        tipView.setMHighlightPadding(highlightPadding)
    }

    /**
     * 相应区域半径设置
     *
     * @param highlightAreaUserSetRadius 高亮半径
     */
    fun highlightAreaRadius(highlightAreaUserSetRadius: Int) = apply {
        tipView.setMHighlightAreaUserSetRadius(highlightAreaUserSetRadius)
    }

    /**
     * 设置消失监听
     */
    fun dismissListener(dismissListener: DismissListener) = apply {
        tipView.setMDismissListener(dismissListener)
    }

    /**
     * 设置虚线
     */
    fun showDashPath(showDashPath: Boolean) = apply {
        tipView.setMShowDashPath(showDashPath)
    }

    /**
     * 根据自定义布局设置三角布局
     */
    fun triangleLayout(customLayoutAction: (View) -> View) = apply {
        val customLayout = tipView.getMCustomGuideLayout()
        // With no custom layout set yet, the action is never run.
        if (customLayout != null) {
            tipView.setMTriangleLayout(customLayoutAction.invoke(customLayout))
        }
    }
}
