package zendesk.ui.android.conversation.carousel

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.clearAndSetSemantics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Applies focus group to the current modifier.
 *
 * @param enabled Whether the focus group should be applied.
 * @param focusRequester [FocusRequester] to use when applying the focus group.
 *
 * @return The combined modifier.
 */
internal fun Modifier.applyFocusGroup(
    enabled: Boolean,
    focusRequester: FocusRequester,
): Modifier {
    return if (enabled) {
        // The requester is attached only when enabled, so focus requests can reach this group only
        // in that case.
        this
            .focusRequester(focusRequester)
            .focusGroup()
    } else {
        this
    }
}

/**
 * Clears the semantics from the current modifier.
 *
 * @param enabled Whether the semantics should be kept; when false they are cleared.
 *
 * @return The combined modifier.
 */
internal fun Modifier.clearSemanticsIf(enabled: Boolean): Modifier {
    return if (enabled) {
        this
    } else {
        // The empty block removes the semantics of this node and its descendants, hiding them from
        // accessibility services.
        clearAndSetSemantics { }
    }
}

/**
 * Navigates to a dedicated page of the carousel and focuses it.
 *
 * @param coroutineScope Coroutine scope to launch the asynchronous animation request.
 * @param pagerState The [PagerState] to scroll.
 * @param page The index to scroll to.
 * @param focusRequester [FocusRequester] to use to focus on the dedicated page.
 */
internal fun navigateToCarouselPage(
    coroutineScope: CoroutineScope,
    pagerState: PagerState,
    page: Int,
    focusRequester: FocusRequester,
) {
    coroutineScope.launch {
        pagerState.animateScrollToPage(page)
        // animateScrollToPage suspends until the scroll ends, so focus moves only once the target
        // page is in place. If the scope is cancelled mid-animation, focus is never requested.
        focusRequester.requestFocus()
    }
}
