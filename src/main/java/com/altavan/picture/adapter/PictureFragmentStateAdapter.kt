/*
 * Base for ViewPager2 fragment adapters whose page count is the size of an item list that setItems
 * replaces. Subclasses supply only the fragments.
 */
package com.altavan.picture.adapter

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

abstract class PictureFragmentStateAdapter<ITEM>(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    private var items = mutableListOf<ITEM>()
    final override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(data: List<ITEM>?) {
        if (data == null) {
            items.clear()
        } else {
            // A copy is held, so later changes to the caller's list do not change the page count.
            items = data.toMutableList()
        }
        notifyDataSetChanged()
    }
}
