/*
 * Callback that receives the dismiss type when a guide tip closes.
 */
package com.altavan.commlib.guidetipview

interface DismissListener {
    fun onDismiss(dismissGuideViewType: GuideViewDismissType)
}
