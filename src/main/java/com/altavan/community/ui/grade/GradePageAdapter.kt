/*
 * Builds the level detail pages for the activity's pager from the activity's current grade,
 * shifted by one so that page 0 shows the second level.
 */
package com.altavan.community.ui.grade

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.altavan.community.bean.rep.RepGradeList

class GradePageAdapter(private val activity: GradeActivity) :
    FragmentStateAdapter(activity) {

    // Pages start at the second level; the first level has no page
    override fun createFragment(position: Int): Fragment {
        return GradeDetailFragment.newInstance(
            activity.grade?.list?.get(position + 1) ?: RepGradeList(0, 0),
            activity.grade?.integrals ?: 0
        )
    }

    override fun getItemCount(): Int {
        // With no grade the count is 1 - 1, so there are zero pages; with four levels there are
        // three pages.
        return (activity.grade?.list?.size ?: 1) - 1
    }

}
