/*
 * Fixed defaults for LazyListLayoutInfo properties that ignore the passed info: zero padding
 * before and after content, zero main-axis spacing, Vertical orientation, no reverse layout and a
 * zero IntSize viewport. Each Delegate method forwards to its matching getter, so each pair always
 * agrees.
 */
package unnamed;

import androidx.compose.foundation.gestures.Orientation;
import androidx.compose.foundation.lazy.LazyListLayoutInfo;
import androidx.compose.ui.unit.IntSize;

public abstract class LazyListLayoutInfos {
    public static int getBeforeContentPadding(LazyListLayoutInfo _this) {
        return 0;
    }

    public static int afterPaddingDelegate(LazyListLayoutInfo lazyListLayoutInfo) {
        return getAfterContentPadding(lazyListLayoutInfo);
    }

    public static int beforePaddingDelegate(LazyListLayoutInfo lazyListLayoutInfo) {
        return getBeforeContentPadding(lazyListLayoutInfo);
    }

    public static int getAfterContentPadding(LazyListLayoutInfo _this) {
        return 0;
    }

    public static int spacingDelegate(LazyListLayoutInfo lazyListLayoutInfo) {
        return getMainAxisSpacing(lazyListLayoutInfo);
    }

    public static int getMainAxisSpacing(LazyListLayoutInfo _this) {
        return 0;
    }

    public static Orientation orientationDelegate(LazyListLayoutInfo lazyListLayoutInfo) {
        return getOrientation(lazyListLayoutInfo);
    }

    public static Orientation getOrientation(LazyListLayoutInfo _this) {
        // Orientation stays Vertical whatever the list's real layout is, and getReverseLayout
        // likewise always reports false.
        return Orientation.Vertical;
    }

    /**
     * The viewport arrives as an IntSize packed into a long; read it through IntSize accessors
     * rather than as a plain number.
     */
    public static long viewportDelegate(LazyListLayoutInfo lazyListLayoutInfo) {
        return getViewportSize(lazyListLayoutInfo);
    }

    public static boolean getReverseLayout(LazyListLayoutInfo _this) {
        return false;
    }

    public static boolean reverseDelegate(LazyListLayoutInfo lazyListLayoutInfo) {
        return getReverseLayout(lazyListLayoutInfo);
    }

    /**
     * IntSize zero means both width and height are 0, so callers sizing content from it get an
     * empty area.
     */
    public static long getViewportSize(LazyListLayoutInfo _this) {
        return IntSize.Companion.getZero_YbymL2g();
    }
}
