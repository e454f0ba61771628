/*
 * Inflates the progress layout with layout params built for the parent. It adds the view to the
 * parent only when attachToRoot is true (false by default), and returns it in both cases.
 */
package com.altavan.community.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.altavan.community.R

object ProgressStateViewInflater {
    fun inflate(parent: ViewGroup, attachToRoot : Boolean = false): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.view_progress, parent, false).also {
            if (attachToRoot) {
                parent.addView(it)
            }
        }
    }
}
