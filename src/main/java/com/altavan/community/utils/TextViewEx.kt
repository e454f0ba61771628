/*
 * TextView extensions that fit text to the view by truncating it with TextUtils.ellipsize and
 * appending a suffix, optionally after a prefix. Public calls defer their work through post so the
 * measured width is used. The suffix-only variants pass an empty prefix and a zero width to the
 * prefix-and-suffix path.
 */
package com.altavan.community.utils

import android.text.TextUtils
import android.widget.TextView

/**
 * 动态拼接文字、省略文字和后缀，后缀靠右展示
 */
fun TextView.setDynamicEllipsizeText(ellipsizeText: CharSequence, suffix: CharSequence) {
    // Posted so that width holds the laid-out value instead of zero.
    post {
        applyDynamicEllipsizeText(ellipsizeText, suffix)
    }
}

private fun TextView.applyDynamicEllipsizeText(ellipsizeText: CharSequence, suffix: CharSequence) {
    text = null
    val ellipsizeLength = paint.measureText(ellipsizeText, 0, ellipsizeText.length)
    val suffixLength = paint.measureText(suffix, 0, suffix.length)
    // Width budget for the truncated text, e.g. a width of 100 and a suffix of 20 give 300 - 40 =
    // 260.
    val newWidth = width * 3 - suffixLength * 2
    // The suffix is appended only when truncation is needed; otherwise the full text is shown
    // alone.
    if (ellipsizeLength + suffixLength > newWidth) {
        append(
            TextUtils.ellipsize(
                ellipsizeText,
                paint,
                newWidth,
                TextUtils.TruncateAt.END
            )
        )
        append(suffix)
    } else {
        append(ellipsizeText)
    }
}

/***
 * 默认拼接在最后面
 */
fun TextView.setEllipsizeTextWithSuffix(ellipsizeText: CharSequence, suffix: CharSequence) {
    setEllipsizeTextWithSuffixAt(ellipsizeText, suffix, TextUtils.TruncateAt.END)
}

@Suppress("unused")
fun TextView.setEllipsizeTextWithPrefixAndSuffix(
    prefix: CharSequence,
    ellipsizeText: CharSequence,
    ellipsizeTextWidth: Float,
    suffix: CharSequence,
    ellipsizeAt: TextUtils.TruncateAt
) {
    post {
        applyEllipsizeTextWithPrefixAndSuffix(ellipsizeTextWidth, prefix, suffix, ellipsizeText, ellipsizeAt)
    }
}

fun TextView.setEllipsizeTextWithSuffixAt(ellipsizeText: CharSequence, suffix: CharSequence, ellipsizeAt: TextUtils.TruncateAt) {
    setEllipsizeTextWithPrefixAndSuffix("", ellipsizeText, 0F, suffix, ellipsizeAt)
}

private fun TextView.applyEllipsizeTextWithPrefixAndSuffix(
    ellipsizeTextWidth: Float,
    prefix: CharSequence,
    suffix: CharSequence,
    ellipsizeText: CharSequence,
    ellipsizeAt: TextUtils.TruncateAt
) {
    // A non-positive width means using what remains of the view width, e.g. 200 - 30 - 40 = 130.
    val ellipsizeWidth: Float = if (ellipsizeTextWidth <= 0) {
        val prefixWidth = paint.measureText(prefix, 0, prefix.length)
        val suffixWidth = paint.measureText(suffix, 0, suffix.length)
        width - prefixWidth - suffixWidth
    } else {
        ellipsizeTextWidth
    }
    val ellText = TextUtils.ellipsize(ellipsizeText, paint, ellipsizeWidth, ellipsizeAt)

    // Cleared first so that the appends replace earlier content instead of adding to it.
    text = null
    append(prefix)
    append(ellText)
    append(suffix)
}
