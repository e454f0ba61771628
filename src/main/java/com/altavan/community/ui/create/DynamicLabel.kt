/*
 * Pairs a label with a flag that marks it as a title entry.
 */
package com.altavan.community.ui.create

import com.altavan.community.bean.Label

internal data class DynamicLabel(
    val label: Label,
    val isTitle: Boolean = false
)
