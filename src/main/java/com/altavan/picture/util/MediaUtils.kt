package com.altavan.picture.util

import com.altavan.picture.entity.LocalMedia

/**
 * Checks on picked media.
 */
object MediaUtils {
    /** A picture more than three times as tall as it is wide is shown in the long-image view. */
    @JvmStatic
    fun isLongImage(media: LocalMedia?): Boolean =
        media != null && media.width > 0 && media.height > media.width * 3
}
