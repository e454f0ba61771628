/*
 * Full-size frame that stacks error, empty and progress views and shows one at a time, starting
 * with progress. The constructor inflates the three layouts in a fixed order and picks each one by
 * child index. The show methods switch visibility between them. Subclasses swap layouts by
 * overriding the three layout id properties.
 */
package com.altavan.community.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.altavan.community.R

open class EmptyPlaceholderView: FrameLayout {

    val emptyView: View
    val progressView: View
    val errorView: View

    constructor(context: Context) : super(context) {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        removeAllViews()

        // Indexes 0, 1 and 2 hold only because removeAllViews ran first and each layout adds
        // exactly one child, in this order.
        inflate(context, errorLayoutId, this)
        errorView = getChildAt(0)

        inflate(context, emptyLayoutId, this)
        emptyView = getChildAt(1)

        inflate(context, emptyProgressLayoutId, this)
        progressView = getChildAt(2)

        showProgress()
    }

    /**
     * These getters are called from the constructor before a subclass's own fields are set, so
     * overrides must not depend on subclass state.
     */
    open val emptyLayoutId: Int
        get() = R.layout.view_empty

    open val emptyProgressLayoutId: Int
        get() = R.layout.view_progress

    open val errorLayoutId: Int
        get() = R.layout.view_error

    fun showEmpty() {
        emptyView.visibility = View.VISIBLE;
        errorView.visibility = View.GONE
        progressView.visibility = View.GONE
    }

    fun showError() {
        emptyView.visibility = View.GONE;
        errorView.visibility = View.VISIBLE
        progressView.visibility = View.GONE
    }

    fun showProgress() {
        emptyView.visibility = View.GONE
        errorView.visibility = View.GONE
        progressView.visibility = View.VISIBLE
    }
}
