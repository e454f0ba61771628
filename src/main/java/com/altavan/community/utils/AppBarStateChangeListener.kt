package com.altavan.community.utils

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener

/**
 * The AppBarStateChangeListener class is intended as solution to track offset state by
 * detecting changes of current offset returned in onOffsetChanged method. The offset changes are
 * compared to Appbar Total Scroll Range and detect following offset states:
 * 1. the offset is equal to 0, which means the AppBar
 * reaches a fully expanded state, and onStateChanged method is called with State.EXPANDED
 * 2. the absolute offset is equal to or greater than AppBar Total Scroll Range value, which means the AppBar
 * reaches a fully collapsed state, and onStateChanged method is called with State.COLLAPSED
 * 3. for all other states onStateChanged method is called with State.IDLE
 */
abstract class AppBarStateChangeListener : OnOffsetChangedListener {
    //current offset state; default value is null
    var state: State? = null

    /**
     * The onStateChanged method which can be implemented in the same class where
     * AppBarLayout.OnOffsetChangedListener is implemented.
     *
     * @param appBarLayout AppBarLayout layout that is used in UI
     * @param state current offset state
     * @param verticalOffset current offset value
     */
    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: State?, verticalOffset: Int)

    /**
     * verticalOffset is zero when fully expanded, its magnitude reaching totalScrollRange
     * when collapsed.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        var currentState: State
        when {
            // Zero is checked first, so a zero totalScrollRange with offset 0 reports EXPANDED,
            // not COLLAPSED.
            verticalOffset == 0 -> {
                currentState = State.EXPANDED
                // The callback fires only when the state changes, not on every offset within one
                // state.
                if (state != currentState) onStateChanged(appBarLayout, currentState, verticalOffset)

            }
            Math.abs(verticalOffset) >= (appBarLayout.totalScrollRange) -> {
                currentState = State.COLLAPSED
                if (state != currentState) onStateChanged(appBarLayout, currentState, verticalOffset)
            }
            else -> {
                currentState = State.IDLE
                if (state != currentState) onStateChanged(appBarLayout, currentState, verticalOffset)
            }
        }
        // Updated after the callback, so inside onStateChanged the state property still holds the
        // previous state.
        state = currentState
    }

    enum class State {EXPANDED, COLLAPSED, IDLE}
}
