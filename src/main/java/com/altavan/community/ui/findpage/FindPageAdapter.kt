/*
 * Builds the find page's tab fragments: the page count follows the host's title array, and each
 * position maps to a list type.
 */
package com.altavan.community.ui.findpage

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class FindPageAdapter(private val fragment: FindPageFragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = fragment.titleArray.size

    override fun createFragment(position: Int): Fragment {
        // Position 0 gets RECOMMEND; every other position gets DYNAMIC.
        return if (position == 0) {
            DynamicListFragment.newInstance("RECOMMEND")
        } else {
            DynamicListFragment.newInstance("DYNAMIC")
        }
    }
}
