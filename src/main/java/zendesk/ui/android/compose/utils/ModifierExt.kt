/*
 * Modifier helpers that pad content away from system insets depending on orientation, mirror
 * content in right-to-left layouts, and block clicks.
 */
package zendesk.ui.android.compose.utils

import android.content.res.Configuration
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration

@Composable
internal fun Modifier.adaptiveWindowInsetsPadding(): Modifier {
    val insets = when (LocalConfiguration.current.orientation) {
        // Landscape pads the top and both sides with safe content insets. Any other orientation,
        // including an undefined one, pads only the top with safe drawing insets.
        Configuration.ORIENTATION_LANDSCAPE -> WindowInsets.safeContent.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
        else -> WindowInsets.safeDrawing.only(WindowInsetsSides.Top)
    }
    return windowInsetsPadding(insets)
}

/**
 * Chains the shared MirrorElement instance onto this modifier.
 */
internal fun Modifier.mirrored() = then(MirrorElement)

/**
 * A disabled clickable never runs its empty action.
 */
@Composable
internal fun Modifier.notClickable(): Modifier = this.then(Modifier.clickable(enabled = false) {})
