package com.altavan.community.utils

import androidx.core.text.BidiFormatter

/**
 * Wraps user text (names, comments) in directional isolates, so a right-to-left name does not
 * reorder the separators and text around it when it is joined into one line.
 */
object TextFormatUtils {
    fun format(text: String?): String {
        return BidiFormatter.getInstance().unicodeWrap(text ?: "")
    }
}
