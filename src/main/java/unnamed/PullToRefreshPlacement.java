/*
 * Captures a Placeable, a PullToRefreshState, a boolean, two floats and a Shape, then passes them
 * with the placement scope to PullToRefreshDefaults.d on each invoke. It acts as a one-argument
 * Kotlin function of a Placeable.PlacementScope.
 */
package unnamed;

import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults;
import androidx.compose.material3.pulltorefresh.PullToRefreshState;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.layout.Placeable;

import kotlin.jvm.functions.Function1;

public final class PullToRefreshPlacement implements Function1 {
    public final Placeable placeable;
    public final PullToRefreshState pullToRefreshState;
    public final boolean shouldDisplayIndicator;
    public final float offsetPx;
    public final float thresholdPx;
    public final Shape indicatorShape;

    /**
     * All six values are fixed here, so repeated invoke calls reuse the same captured values.
     */
    public PullToRefreshPlacement(Placeable placeable, PullToRefreshState pullToRefreshState, boolean z, float f, float f2, Shape shape) {
        this.placeable = placeable;
        this.pullToRefreshState = pullToRefreshState;
        this.shouldDisplayIndicator = z;
        this.offsetPx = f;
        this.thresholdPx = f2;
        this.indicatorShape = shape;
    }

    @Override
    public final Object invoke(Object obj) {
        // Fields go in constructor order with the scope last, and d's result is returned
        // unchanged; arguments that are not a PlacementScope throw ClassCastException at the cast.
        return PullToRefreshDefaults.d(this.placeable, this.pullToRefreshState, this.shouldDisplayIndicator, this.offsetPx, this.thresholdPx, this.indicatorShape, (Placeable.PlacementScope) obj);
    }
}
