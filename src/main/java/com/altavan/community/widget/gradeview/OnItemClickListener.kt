/*
 * Callback receiving the index and Grade of a tapped window-edge dot.
 */
package com.altavan.community.widget.gradeview

interface OnItemClickListener {
    fun onItemClick(index: Int, grade: Grade)
}
