/*
 * Calls IntervalList.forEach with default bounds for the bounds whose mask bits are set. A
 * non-null trailing obj throws.
 */
package unnamed;

import androidx.compose.foundation.lazy.layout.IntervalList;

import kotlin.jvm.functions.Function1;

public abstract class IntervalListHelper {
    public static void forEachWithDefaults(IntervalList $self, int fromIndex, int toIndex, Function1 function1, int mask, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: forEach");
        }
        int from = (mask & 1) != 0 ? 0 : fromIndex;
        // Bit 2 sets the upper bound to the last index, size minus one. For a list of size 5 that
        // is 4, and for an empty list it is -1.
        int to = (mask & 2) != 0 ? $self.getSize() - 1 : toIndex;
        $self.forEach(from, to, function1);
    }
}
