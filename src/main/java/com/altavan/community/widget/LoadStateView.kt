/*
 * Frame that inflates a layout holding progress, empty and error sections, looks each one up by id
 * and starts with only progress visible. The three section fields are private, so only code in
 * this class can switch them.
 */
package com.altavan.community.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.altavan.community.R

class LoadStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {
    private val progressLayout: View
    private val emptyLayout: View
    private val errorLayout: View

    init {
        // Attaching makes the layout's views children of this frame for findViewById to search.
        // Each id must exist in that layout, or initializing the non-null fields fails.
        LayoutInflater.from(context).inflate(R.layout.view_load_state, this, true)

        progressLayout = findViewById(R.id.progress_layout)
        emptyLayout = findViewById(R.id.empty_layout)
        errorLayout = findViewById(R.id.error_layout)

        progressLayout.visibility = View.VISIBLE
        emptyLayout.visibility = View.GONE
        errorLayout.visibility = View.GONE

        visibility = View.VISIBLE
    }
}
