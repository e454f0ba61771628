/*
 * A Label whose displayed text is its wrapped labelText string.
 */
package com.altavan.community.bean

data class UserLabel(val labelText: String) : Label() {

    override val text: String
        get() = labelText
}
