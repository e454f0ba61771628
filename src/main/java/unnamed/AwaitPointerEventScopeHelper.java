/*
 * Static counterparts of AwaitPointerEventScope members, each taking the scope as its first
 * argument. Size queries give a fixed zero size, the timeout helpers run the block directly
 * through a chain of forwarders, the $default bridge fills in an omitted pointer pass, and the
 * unit conversions hand the scope unchanged to DensityHelper or FontScalingHelper.
 */
package unnamed;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.input.pointer.AwaitPointerEventScope;
import androidx.compose.ui.input.pointer.PointerEventPass;
import androidx.compose.ui.unit.DpRect;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public abstract class AwaitPointerEventScopeHelper {

    /**
     * Returns the packed long form of Size.Zero, so width and height both read as 0 whatever the
     * scope.
     */
    public static long getSize(AwaitPointerEventScope scope) {
        return Size.Companion.getZero_NH_jbRc();
    }

    /**
     * Calls block with the scope as its first argument and the continuation as its second, and
     * returns whatever block returns; timeMillis takes no part in the result.
     */
    public static Object invokeTimeout(AwaitPointerEventScope scope, long timeMillis, Function2 block, Continuation continuation) {
        return block.invoke(scope, continuation);
    }

    /**
     * withTimeout$delegate, withTimeout and invokeTimeout form one forwarding chain, so all three
     * return the same value for the same arguments.
     */
    public static Object withTimeout(AwaitPointerEventScope scope, long timeMillis, Function2 block, Continuation continuation) {
        return invokeTimeout(scope, timeMillis, block, continuation);
    }

    /**
     * Gives null only when block itself returns null; like invokeTimeout, it does not read
     * timeMillis.
     */
    public static Object invokeTimeoutOrNull(AwaitPointerEventScope scope, long timeMillis, Function2 block, Continuation continuation) {
        return block.invoke(scope, continuation);
    }

    public static Object withTimeoutOrNull(AwaitPointerEventScope scope, long timeMillis, Function2 block, Continuation continuation) {
        return invokeTimeoutOrNull(scope, timeMillis, block, continuation);
    }

    public static long getZeroSize(AwaitPointerEventScope scope) {
        return getSize(scope);
    }

    public static Object withTimeout$delegate(AwaitPointerEventScope scope, long timeMillis, Function2 block, Continuation continuation) {
        return withTimeout(scope, timeMillis, block, continuation);
    }

    public static Object withTimeoutOrNull$delegate(AwaitPointerEventScope scope, long timeMillis, Function2 block, Continuation continuation) {
        return withTimeoutOrNull(scope, timeMillis, block, continuation);
    }

    // Bit 0 of the mask selects the default pass.
    public static Object awaitPointerEvent$default(AwaitPointerEventScope scope, PointerEventPass pointerEventPass, Continuation continuation, int i, Object obj) {
        // A non-null obj marks a super call and is refused with UnsupportedOperationException.
        // Otherwise any odd mask, such as i = 1, picks PointerEventPass.Main, and i = 0 passes the
        // given pass through, even if it is null.
        if (obj == null) {
            return scope.awaitPointerEvent((i & 1) != 0 ? PointerEventPass.Main : pointerEventPass, continuation);
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: awaitPointerEvent");
    }

    public static int roundToPx(AwaitPointerEventScope scope, long value) {
        return DensityHelper.roundToPxLong(scope, value);
    }

    public static int roundToPx(AwaitPointerEventScope scope, float value) {
        return DensityHelper.roundToPxFloat(scope, value);
    }

    public static float toDp(AwaitPointerEventScope scope, long value) {
        return FontScalingHelper.toDp(scope, value);
    }

    public static float toDp(AwaitPointerEventScope scope, float value) {
        return DensityHelper.pxToDp(scope, value);
    }

    /**
     * Java picks this overload for an int argument, so toDp(scope, 5) lands here, 5f goes to the
     * float overload and 5L to the long one.
     */
    public static float toDp(AwaitPointerEventScope scope, int value) {
        return DensityHelper.pxIntToDp(scope, value);
    }

    public static long toDpSize(AwaitPointerEventScope scope, long size) {
        return DensityHelper.toDpSize(scope, size);
    }

    public static float toPx(AwaitPointerEventScope scope, long value) {
        return DensityHelper.spToPx(scope, value);
    }

    public static float toPx(AwaitPointerEventScope scope, float value) {
        return DensityHelper.dpToPx(scope, value);
    }

    public static Rect toRect(AwaitPointerEventScope scope, DpRect dpRect) {
        return DensityHelper.toRect(scope, dpRect);
    }

    public static long toSize(AwaitPointerEventScope scope, long dpSize) {
        return DensityHelper.toSize(scope, dpSize);
    }

    public static long dpToSp(AwaitPointerEventScope scope, float value) {
        return FontScalingHelper.toSp(scope, value);
    }

    /**
     * This method and dpToSp both take a float but route to different helpers, so the method name,
     * not the argument type, selects the conversion.
     */
    public static long toSp(AwaitPointerEventScope scope, float value) {
        return DensityHelper.pxToSp(scope, value);
    }

    public static long toSp(AwaitPointerEventScope scope, int value) {
        return DensityHelper.pxIntToSp(scope, value);
    }
}
