package com.altavan.community.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Stacks the items of a horizontal list: every item after the first is pulled left by 8dp, so it
 * overlaps the one before it.
 */
class HorizontalDepthItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = -(8 * view.resources.displayMetrics.density).toInt()
        }
    }
}
