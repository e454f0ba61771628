/*
 * No-op defaults for NestedScrollConnection. Both scroll hooks return Offset zero, and both fling
 * hooks return a zero Velocity boxed as an Object, all ignoring their inputs. The Compat methods
 * forward to the Default or base methods, and the Default methods forward to the base ones, so
 * every path ends in a zero result.
 */
package unnamed;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection;
import androidx.compose.ui.unit.Velocity;

import kotlin.coroutines.Continuation;

public abstract class NestedScrollDefaults {
    public static Object onPostFlingCompat(NestedScrollConnection _this, long j, long j2, Continuation continuation) {
        return onPostFlingDefault(_this, j, j2, continuation);
    }

    public static long onPostScrollCompat(NestedScrollConnection _this, long j, long j2, int i) {
        return onPostScroll(_this, j, j2, i);
    }

    public static Object onPreFlingCompat(NestedScrollConnection _this, long j, Continuation continuation) {
        return onPreFlingDefault(_this, j, continuation);
    }

    /**
     * The int argument is the nested scroll source; it passes through unchanged and is never read.
     */
    public static long onPreScrollCompat(NestedScrollConnection _this, long j, int i) {
        return onPreScroll(_this, j, i);
    }

    public static Object onPreFlingDefault(NestedScrollConnection _this, long j, Continuation continuation) {
        return onPreFling(_this, j, continuation);
    }

    public static Object onPreFling(NestedScrollConnection _this, long j, Continuation continuation) {
        // The fling hooks receive a Continuation but never suspend; the boxed Velocity is returned
        // directly as the result.
        return Velocity.box_impl(Velocity.Companion.getZero_9UxMQ8M());
    }

    public static Object onPostFlingDefault(NestedScrollConnection _this, long j, long j2, Continuation continuation) {
        return onPostFling(_this, j, j2, continuation);
    }

    public static Object onPostFling(NestedScrollConnection _this, long j, long j2, Continuation continuation) {
        return Velocity.box_impl(Velocity.Companion.getZero_9UxMQ8M());
    }

    public static long onPreScroll(NestedScrollConnection _this, long j, int i) {
        // A zero Offset means this connection consumes none of the delta, so the whole amount
        // stays available to the rest of the nested scroll chain.
        return Offset.Companion.getZero_F1C5BW0();
    }

    public static long onPostScroll(NestedScrollConnection _this, long j, long j2, int i) {
        return Offset.Companion.getZero_F1C5BW0();
    }
}
