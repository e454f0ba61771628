/*
 * Holds one inflated sticky header view and exposes its title TextView, which is null if the
 * layout lacks novice_title.
 */
package com.altavan.mall.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.altavan.mall.R

class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val title: TextView? = itemView.findViewById(R.id.novice_title)
}
