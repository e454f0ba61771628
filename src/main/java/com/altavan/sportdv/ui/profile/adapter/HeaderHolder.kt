/*
 * Wraps one inflated header row and looks up its header text view once, at construction.
 */
package com.altavan.sportdv.ui.profile.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.altavan.sportdv.R

class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val headerText: TextView? = itemView.findViewById(R.id.tv_header)
}
