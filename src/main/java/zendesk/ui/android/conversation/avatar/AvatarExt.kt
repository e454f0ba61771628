/*
 * Turns an AvatarMask into a Compose Shape. CIRCLE gives a circle, and every other mask gives
 * rounded corners sized from a resource.
 */
package zendesk.ui.android.conversation.avatar

import android.content.Context
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import zendesk.ui.android.R

internal fun AvatarMask.toAvatarShape(context: Context): Shape {
    return when (this) {
        // getDimension returns pixels, which is the unit the Float RoundedCornerShape overload
        // expects.
        AvatarMask.CIRCLE -> CircleShape
        else -> RoundedCornerShape(
            context.resources.getDimension(R.dimen.zuia_avatar_rounded_corner_size)
        )
    }
}
