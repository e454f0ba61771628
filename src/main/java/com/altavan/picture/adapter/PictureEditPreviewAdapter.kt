/*
 * Pages through LocalMedia items with one PictureEditPreviewFragment per item, and only the
 * current page is resumed. getItem records each fragment it creates under its position in a
 * SparseArray, so getFragment and getFragments can reach it later. The fragment for the first page
 * is also handed to the callback when it is created.
 */
package com.altavan.picture.adapter

import android.util.SparseArray

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.altavan.picture.edit.image.PictureEditPreviewFragment
import com.altavan.picture.entity.LocalMedia

class PictureEditPreviewAdapter(
    fragmentManager: FragmentManager,
    private val list: List<LocalMedia>,
    private val call: (PictureEditPreviewFragment)->Unit
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = SparseArray<PictureEditPreviewFragment>()

    fun getFragments(): List<PictureEditPreviewFragment> {
        val list = arrayListOf<PictureEditPreviewFragment>()
        // SparseArray keeps its keys sorted, so the fragments come back in ascending page order.
        for (index in 0 until fragments.size()) {
            fragments.keyAt(index)
            list.add(fragments.valueAt(index))
        }
        return list
    }

    fun getFragment(index: Int) : PictureEditPreviewFragment?{
        return fragments.get(index)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Fragment {
        val item = PictureEditPreviewFragment.newInstance(list[position])
        if (position == 0) call(item)
        // If getItem runs again for a position, append falls back to put, and the newer fragment
        // replaces the old entry.
        fragments.append(position, item)
        return item
    }

}
