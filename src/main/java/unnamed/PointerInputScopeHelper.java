package unnamed;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.input.pointer.PointerInputScope;
import androidx.compose.ui.unit.DpRect;

/**
 * Routes unit conversions and touch settings of a PointerInputScope to static helpers, passing the
 * scope along each time. The extended touch padding defaults to a zero Size. The out-of-bounds
 * interception getter returns false, and its setter calls an empty default method. spToDp and
 * dpToSp go to FontScalingConverters, and every other conversion goes to DensityHelper, so
 * changing one of those classes changes the matching methods here.
 */
public abstract class PointerInputScopeHelper {
    public static long defaultExtendedTouchPadding(PointerInputScope pointerInputScope) {
        // Compose packs a Size into a long, so this long stands for zero width and zero height,
        // not a plain number.
        return Size.Companion.getZero_NH_jbRc();
    }

    public static boolean defaultInterceptOutOfBoundsChildEvents(PointerInputScope pointerInputScope) {
        return false;
    }

    /**
     * Empty body, so the intercept argument is dropped and the getter keeps returning false.
     */
    public static void defaultSetInterceptOutOfBoundsChildEvents(PointerInputScope pointerInputScope, boolean intercept) {
    }

    public static long getExtendedTouchPadding(PointerInputScope pointerInputScope) {
        return defaultExtendedTouchPadding(pointerInputScope);
    }

    public static boolean getInterceptOutOfBoundsChildEvents(PointerInputScope pointerInputScope) {
        return defaultInterceptOutOfBoundsChildEvents(pointerInputScope);
    }

    /**
     * Sp values arrive as the packed long of a Compose TextUnit, while dp values arrive as plain
     * floats.
     */
    public static int roundSpToPx(PointerInputScope pointerInputScope, long value) {
        return DensityHelper.roundSpToPx(pointerInputScope, value);
    }

    public static int roundDpToPx(PointerInputScope pointerInputScope, float value) {
        return DensityHelper.roundDpToPx(pointerInputScope, value);
    }

    public static void setInterceptOutOfBoundsChildEvents(PointerInputScope pointerInputScope, boolean intercept) {
        defaultSetInterceptOutOfBoundsChildEvents(pointerInputScope, intercept);
    }

    public static float spToDp(PointerInputScope pointerInputScope, long value) {
        return FontScalingConverters.spToDp(pointerInputScope, value);
    }

    /**
     * The float and int overloads of pxToDp and pxToSp both forward unchanged; which one runs
     * depends only on the static type of the argument.
     */
    public static float pxToDp(PointerInputScope pointerInputScope, float value) {
        return DensityHelper.pxToDp(pointerInputScope, value);
    }

    public static float pxToDp(PointerInputScope pointerInputScope, int value) {
        return DensityHelper.pxToDp(pointerInputScope, value);
    }

    /**
     * Size and DpSize travel as packed long values in both directions here and in dpSizeToSize.
     */
    public static long sizeToDpSize(PointerInputScope pointerInputScope, long value) {
        return DensityHelper.sizeToDpSize(pointerInputScope, value);
    }

    public static float spToPx(PointerInputScope pointerInputScope, long value) {
        return DensityHelper.spToPx(pointerInputScope, value);
    }

    public static float dpToPx(PointerInputScope pointerInputScope, float value) {
        return DensityHelper.dpToPx(pointerInputScope, value);
    }

    /**
     * Unlike the packed sizes, a DpRect is passed as an object and comes back as a Rect object.
     */
    public static Rect dpRectToRect(PointerInputScope pointerInputScope, DpRect dpRect) {
        return DensityHelper.dpRectToRect(pointerInputScope, dpRect);
    }

    public static long dpSizeToSize(PointerInputScope pointerInputScope, long value) {
        return DensityHelper.dpSizeToSize(pointerInputScope, value);
    }

    public static long dpToSp(PointerInputScope pointerInputScope, float value) {
        return FontScalingConverters.dpToSp(pointerInputScope, value);
    }

    public static long pxToSp(PointerInputScope pointerInputScope, float value) {
        return DensityHelper.pxToSp(pointerInputScope, value);
    }

    public static long pxToSp(PointerInputScope pointerInputScope, int value) {
        return DensityHelper.pxToSp(pointerInputScope, value);
    }
}
