/*
 * Inflates the empty-state layout against the parent, so its layout params suit that parent. It
 * adds the view only when attachToRoot is true, and returns the view either way.
 */
package com.altavan.community.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.altavan.community.R

object EmptyStateViewInflater {
    fun inflate(parent: ViewGroup, attachToRoot : Boolean): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.view_empty, parent, false).also {
            if (attachToRoot) {
                parent.addView(it)
            }
        }
    }
}
