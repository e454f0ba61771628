/*
 * Gives RecyclerView grid items even spacing by deriving each item's offsets from its adapter
 * position and column, with includeEdge choosing whether the outer border also receives spacing.
 */
package com.altavan.picture.helper

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 网格间隔条目装饰类
 *
 **/
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    /**
     * 是否需要包含边距
     */
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view) // item position
        val column = position % spanCount // item column

        if (includeEdge) {
            // 当支持边距时，需要把边距和item之间的间距进行平分
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) { // top edge
                outRect.top = spacing
            }
            outRect.bottom = spacing
        } else {
            // Without edges the outer sides get nothing; with spanCount 3 and spacing 30, column 0
            // gets left 0 and right 20, and column 2 gets left 20 and right 0.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            // Only rows after the first get top spacing, so the first row sits flush against the
            // top.
            if (position >= spanCount) { // not the top edge
                outRect.top = spacing
            }
            outRect.bottom = 0
        }
    }
}
