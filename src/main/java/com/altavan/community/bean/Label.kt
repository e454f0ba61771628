/*
 * Base type for anything that exposes a display text; subclasses supply it.
 */
package com.altavan.community.bean

abstract class Label {
    abstract val text: String
}
