/*
 * Supplies ViewPager2 with a new OrderFragment for each tab; the page count follows the activity's
 * titles list, and position is not used.
 */
package com.altavan.community.ui.order

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class OrderPageAdapter(private val activity: OrderActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = activity.titles.size
    override fun createFragment(position: Int): Fragment = OrderFragment()
}
