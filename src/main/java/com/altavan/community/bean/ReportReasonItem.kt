/*
 * One selectable report reason with a label, an integer type code and a mutable selected flag that
 * starts false.
 */
package com.altavan.community.bean

data class ReportReasonItem(
    val name: String,
    val type: Int,
    var select: Boolean = false
)
