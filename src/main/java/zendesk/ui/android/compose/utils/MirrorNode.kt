/*
 * A layout modifier node that measures its child with the incoming constraints unchanged and
 * reports the child's size as its own. It then places the child at the origin, flipped
 * horizontally when the layout direction read from the composition local is right-to-left.
 */
package zendesk.ui.android.compose.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.LayoutDirection

internal class MirrorNode :
    Modifier.Node(),
    LayoutModifierNode,
    CompositionLocalConsumerModifierNode {

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val placeable = measurable.measure(constraints)

        return layout(placeable.width, placeable.height) {
            if (currentValueOf(LocalLayoutDirection) == LayoutDirection.Rtl) {
                // Flip horizontally in right-to-left layouts
                placeable.placeWithLayer(0, 0) {
                    // The layer's default transform origin is its center, so a scale of -1 mirrors
                    // the content in place within its own bounds.
                    scaleX = -1f
                }
            } else {
                placeable.place(0, 0)
            }
        }
    }
}
