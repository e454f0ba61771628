/*
 * Overrides the three layout ids the EmptyPlaceholderView base reads, choosing the error, empty
 * and single-image progress layouts for this placeholder.
 */
package com.altavan.community.ui.dynamics

import android.content.Context
import com.altavan.community.R
import com.altavan.community.widget.EmptyPlaceholderView

internal class DynamicDetailsEmptyPlaceholderView(context: Context) : EmptyPlaceholderView(context) {
    override val errorLayoutId: Int
        get() = R.layout.view_error
    override val emptyLayoutId: Int
        get() = R.layout.view_empty
    override val emptyProgressLayoutId: Int
        get() = R.layout.view_progress_single_img
}
