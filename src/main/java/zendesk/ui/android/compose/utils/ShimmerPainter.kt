/*
 * A painter that fills its bounds with a tilted three-stop gradient band. The band's position
 * follows a progress value set through updateProgress. Progress is Compose state, so each update
 * invalidates drawing and onDraw recomputes the band from the current size.
 */
package zendesk.ui.android.compose.utils

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

internal class ShimmerPainter(
    private val color: Color,
    private val highlightColor: Color
) : Painter() {
    private var progress by mutableFloatStateOf(0f)

    /**
     * An unspecified intrinsic size lets the painter fill whatever bounds it is drawn into.
     */
    override val intrinsicSize = Size.Unspecified

    override fun DrawScope.onDraw() {
        // At progress 0, xStart is -400 and xEnd is about -29, so the band lies left of the
        // bounds. At progress 1 with a width of 100 and a height of 50, xStart is 400 + 0.404 ×
        // 50, about 420.
        val xStart = (size.width * 4 + slopeTan * size.height) * progress + ((progress - 1) * GRADIENT_LENGTH)
        val xEnd = xStart + offsetX

        drawRect(
            brush = Brush.linearGradient(
                colors = listOf(color, highlightColor, color),
                start = Offset(xStart, 0f),
                end = Offset(xEnd, offsetY)
            )
        )
    }

    fun updateProgress(newValue: Float) {
        progress = newValue
    }

    private companion object {
        /**
         * The angle of the shimmer highlight in degrees.
         */
        const val ANGLE = 22.0

        const val GRADIENT_LENGTH = 400f
        val slopeTan = tan(Math.toRadians(ANGLE)).toFloat()
        /**
         * Together with offsetY, this gives a gradient vector of length GRADIENT_LENGTH at ANGLE
         * below the x axis.
         */
        val offsetX = GRADIENT_LENGTH * cos(Math.toRadians(ANGLE)).toFloat()
        val offsetY = GRADIENT_LENGTH * sin(Math.toRadians(ANGLE)).toFloat()
    }
}
