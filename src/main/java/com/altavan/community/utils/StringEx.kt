/*
 * Cuts a nullable dotted string down to its leading segments.
 */
package com.altavan.community.utils

fun String?.takeTwoSegments(): String {
    if (this.isNullOrEmpty()) return ""
    // "1.2.3" gives "1.2". Strings with two parts or fewer come back unchanged.
    return this.split(".").takeIf { it.size > 2 }
        ?.let { "${it[0]}.${it[1]}" }
        ?: this
}

fun String?.takeFirstSegment(): String? {
    if (this.isNullOrEmpty()) return ""
    return this.split(".").firstOrNull()
}
