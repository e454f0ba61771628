/*
 * Single-field data class holding a text value, which callers may leave out.
 */
package com.altavan.community.bean

data class SystemNoticeItem(val text: String = "")
