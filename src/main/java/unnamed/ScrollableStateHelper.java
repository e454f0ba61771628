/*
 * Default answers for ScrollableState queries, plus a $default bridge for scroll. Each public
 * query forwards to its matching default method, so both scroll directions report as possible and
 * no scroll is reported as running or as last moving forward.
 */
package unnamed;

import androidx.compose.foundation.MutatePriority;
import androidx.compose.foundation.gestures.ScrollableState;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public abstract class ScrollableStateHelper {

    public static boolean defaultCanScrollForward(ScrollableState state) {
        return true;
    }

    public static boolean canScrollForward(ScrollableState state) {
        return defaultCanScrollForward(state);
    }

    public static boolean defaultCanScrollBackward(ScrollableState state) {
        return true;
    }

    public static boolean canScrollBackward(ScrollableState state) {
        return defaultCanScrollBackward(state);
    }

    public static boolean defaultIsScrollInProgress(ScrollableState state) {
        return false;
    }

    public static boolean isScrollInProgress(ScrollableState state) {
        return defaultIsScrollInProgress(state);
    }

    public static boolean defaultIsLastScrollForward(ScrollableState state) {
        return false;
    }

    public static boolean isLastScrollForward(ScrollableState state) {
        return defaultIsLastScrollForward(state);
    }

    // Bit 0 of the mask selects the default priority.
    public static Object scroll(ScrollableState state, MutatePriority mutatePriority, Function2 function2, Continuation continuation, int i, Object obj) {
        // A non-null obj marks a super call and is refused with UnsupportedOperationException.
        if (obj == null) {
            // For i = 1, the passed priority is replaced by MutatePriority.Default; for i = 0, the
            // given priority goes to state.scroll as is, even if it is null.
            if ((i & 1) != 0) {
                mutatePriority = MutatePriority.Default;
            }
            return state.scroll(mutatePriority, function2, continuation);
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: scroll");
    }
}
