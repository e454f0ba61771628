/*
 * Extension functions that fill a TextView with text cut to fit its width, with an optional prefix
 * and suffix around it. The public entry points post the work, so the measuring functions run
 * later on the UI thread and read the view's width at that time. Each path clears the text and
 * rebuilds it with append. Text is measured with the view's own paint, so widths match how the
 * text is drawn.
 */
package com.altavan.community.utils

import android.text.TextUtils
import android.widget.TextView

/**
 * 设置省略显示。
 * [ellipsizeText] 省略部分的文本
 * [suffix] 显示在省略部分之后
 */
fun TextView.postEllipsize(
    ellipsizeText: CharSequence, suffix: CharSequence
) {
    // Posting lets layout give the view its width first; a width of 0 would leave almost no room.
    post { ellipsizeWithSuffix(ellipsizeText, suffix) }
}

/**
 * 思路，先取得省略部分文本的长度，再取得省略后添加的文本长度，判断省略部分文本加上最后添加文本的长度
 * 加起来是否大于控件可摆放的长度
 */
private fun TextView.ellipsizeWithSuffix(
    ellipsizeText: CharSequence, suffix: CharSequence
) {
    text = null
    val fullLen = paint.measureText(ellipsizeText, 0, ellipsizeText.length)
    val suffixLen = paint.measureText(suffix, 0, suffix.length)
    // The budget is three times the view width less twice the suffix width: a 200px view with a
    // 20px suffix gives 600 - 40 = 560px.
    val maxLen = width * 3 - suffixLen * 2

    if (fullLen + suffixLen > maxLen) {
        // Only the main text is cut to the budget, and the suffix is then appended whole. A 700px
        // text becomes at most 560px, followed by the 20px suffix.
        val truncated = TextUtils.ellipsize(ellipsizeText, paint, maxLen, TextUtils.TruncateAt.END)
        append(truncated)
        append(suffix)
    } else {
        append(ellipsizeText)
    }
}

fun TextView.ellipsizeEnd(ellipsizeText: CharSequence, suffix: CharSequence) {
    // Shortcut for cutting at the end, with no prefix.
    ellipsizeAt(ellipsizeText, suffix, TextUtils.TruncateAt.END)
}

fun TextView.ellipsizeAt(
    ellipsizeText: CharSequence,
    suffix: CharSequence,
    ellipsizeAt: TextUtils.TruncateAt
) {
    // The empty prefix and 0f width make the posted work take the full view width less the suffix
    // width as the room.
    postEllipsizeWithPrefix(
        "",
        ellipsizeText,
        0f,
        suffix,
        ellipsizeAt
    )
}

fun TextView.postEllipsizeWithPrefix(
    prefix: CharSequence,
    ellipsizeText: CharSequence,
    ellipsizeTextMaxWidth: Float,
    suffix: CharSequence,
    ellipsizeAt: TextUtils.TruncateAt
) {
    post {
        ellipsizeWithPrefix(
            ellipsizeTextMaxWidth,
            prefix,
            suffix,
            ellipsizeText,
            ellipsizeAt
        )
    }
}

private fun TextView.ellipsizeWithPrefix(
    ellipsizeTextMaxWidth: Float,
    prefix: CharSequence,
    suffix: CharSequence,
    ellipsizeText: CharSequence,
    ellipsizeAt: TextUtils.TruncateAt
) {
    // 预留省略号后面的文本长度
    val ellipsizeTextMaxWidth = if (ellipsizeTextMaxWidth <= 0) {
        // 控件最大长度 - 前缀文本长度 - 后缀文本长度
        (width - paint.measureText(prefix, 0, prefix.length)) - paint.measureText(
            suffix,
            0,
            suffix.length
        )
    } else ellipsizeTextMaxWidth
    // A zero or negative width is derived instead, as view width less prefix and suffix widths:
    // 300 - 60 - 40 = 200px. TextUtils then cuts the text to that width, placing the ellipsis
    // where ellipsizeAt says.
    var ellipsizeText =
        TextUtils.ellipsize(ellipsizeText, paint, ellipsizeTextMaxWidth, ellipsizeAt)

    // Clearing first makes the three appends replace what was shown instead of adding to it.
    text = null
    append(prefix)
    append(ellipsizeText)
    append(suffix)
}
