/*
 * Resolves the optional arguments of LookaheadScope.localLookaheadPositionOf_au_aQtc before
 * calling it, and offers a static form that hands every argument to
 * LookaheadScopeKt.localLookaheadPositionOf_Fgt4K4Q.
 */
package unnamed;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.layout.LookaheadScope;
import androidx.compose.ui.layout.LookaheadScopeKt;

public abstract class LookaheadPositions {
    public static long localLookaheadPositionOfDefault(LookaheadScope _this, LayoutCoordinates layoutCoordinates, LayoutCoordinates layoutCoordinates2, long j, boolean z, int i, Object obj) {
        // A non-null obj throws UnsupportedOperationException without calling the scope.
        if (obj == null) {
            // Bit 2 of mask i marks the offset as omitted and replaces it with Offset zero; bit 4
            // marks the boolean as omitted and replaces it with true. For example, i = 6 uses both
            // defaults, i = 2 replaces only the offset, and i = 0 keeps both passed values.
            if ((i & 2) != 0) {
                j = Offset.Companion.getZero_F1C5BW0();
            }
            if ((i & 4) != 0) {
                z = true;
            }
            return _this.localLookaheadPositionOf_au_aQtc(layoutCoordinates, layoutCoordinates2, j, z);
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: localLookaheadPositionOf-au-aQtc");
    }

    public static long localLookaheadPositionOf(LookaheadScope _this, LayoutCoordinates layoutCoordinates, LayoutCoordinates layoutCoordinates2, long j, boolean z) {
        return LookaheadScopeKt.localLookaheadPositionOf_Fgt4K4Q(_this, layoutCoordinates, layoutCoordinates2, j, z);
    }
}
