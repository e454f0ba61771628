/*
 * Gives a ViewPager2 two console pages: position 0 shows the filter console and every other
 * position shows the toning console. Both fragments are created once, when the adapter is built,
 * and reused. Listener wiring and reset therefore act on the same instances that the pager shows.
 */
package com.altavan.picture.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

import com.altavan.picture.edit.image.PictureEditFilterConsoleFragment
import com.altavan.picture.edit.image.PictureEditToningConsoleFragment
import com.altavan.picture.listener.OnPictureFilterChangerListener

class PictureEditConsoleAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : PictureFragmentStateAdapter<Int>(fragmentManager, lifecycle) {

    private var filterFragment: PictureEditFilterConsoleFragment = PictureEditFilterConsoleFragment.newInstance()
    private var toningFragment = PictureEditToningConsoleFragment.newInstance()

    override fun createFragment(position: Int): Fragment {
        return if (position == 0) filterFragment else toningFragment
    }

    /**
     * One listener is given to both consoles, so filter and toning changes reach the same
     * receiver. A null listener is passed on as it is.
     */
    fun updateCurrentPictureFilterChangerListener(listener: OnPictureFilterChangerListener?) {
        filterFragment.setMBackCall(listener)
        toningFragment.mBackCall = listener
    }

    fun reset(){
        filterFragment.applySelection()
        toningFragment.resetPalette()
    }
}
