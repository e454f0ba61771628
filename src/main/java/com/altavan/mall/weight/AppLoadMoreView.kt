/*
 * Footer for a SwipeRecyclerView that switches between hidden, a spinner and an error text as the
 * list reports its load states. A tap anywhere on it runs the listener set by
 * setmLoadMoreListener.
 */
package com.altavan.mall.weight

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * The footer of a paged list: a spinner while the next page loads, the message of a failed load
 * (tap to try again), nothing once the list has ended.
 */
class AppLoadMoreView(context: Context) : LinearLayout(context), SwipeRecyclerView.LoadMoreView {

    private val progressBar = ProgressBar(context)
    private val textView = TextView(context)
    private var mLoadMoreListener: (() -> Unit)? = null

    init {
        gravity = Gravity.CENTER
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(progressBar)
        addView(textView)
        // The footer stays hidden until the first load state arrives.
        visibility = GONE
        setOnClickListener { mLoadMoreListener?.invoke() }
    }

    fun setmLoadMoreListener(listener: () -> Unit) {
        mLoadMoreListener = listener
    }

    override fun onLoading() {
        visibility = VISIBLE
        progressBar.visibility = VISIBLE
        textView.text = null
    }

    override fun onLoadFinish(dataEmpty: Boolean, hasMore: Boolean) {
        // INVISIBLE keeps the footer's space while more pages remain; GONE collapses it once the
        // list has ended.
        visibility = if (hasMore) INVISIBLE else GONE
    }

    override fun onWaitToLoadMore(loadMoreListener: SwipeRecyclerView.LoadMoreListener?) {
        // The listener passed here is not kept; retries go only through setmLoadMoreListener.
        visibility = INVISIBLE
    }

    override fun onLoadError(errorCode: Int, errorMessage: String?) {
        visibility = VISIBLE
        // The spinner is hidden so only the message shows; the next onLoading brings it back.
        progressBar.visibility = GONE
        textView.text = errorMessage
    }
}
