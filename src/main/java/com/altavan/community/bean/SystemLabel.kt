/*
 * A Label whose displayed text is read straight from its name.
 */
package com.altavan.community.bean

data class SystemLabel(val id: Int, val name: String) : Label() {

    override val text: String
        get() = name
}
