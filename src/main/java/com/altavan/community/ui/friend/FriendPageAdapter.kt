/*
 * Supplies a two-page pager with fragments, one created per position.
 */
package com.altavan.community.ui.friend

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class FriendPageAdapter(activity: FriendHomeActivity) : FragmentStateAdapter(activity) {
    override fun createFragment(position: Int): Fragment {
        // Position 0 gets FriendFragment; every other position, in practice 1, gets
        // ContactFragment.
        return if (position == 0) FriendFragment.newInstance() else ContactFragment.newInstance()
    }

    override fun getItemCount(): Int {
        // Fixes the pager at positions 0 and 1.
        return 2
    }
}
