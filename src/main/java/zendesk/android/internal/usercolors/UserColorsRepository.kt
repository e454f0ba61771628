package zendesk.android.internal.usercolors

import zendesk.android.messaging.model.UserColors

/**
 * A [UserColorsRepository] stores and retrieves [UserColors] for both light and dark
 *  color schemes. If no colors should be saved, the caller can pass null for both,
 *  which clears the stored colors.
 */
internal class UserColorsRepository(private val storage: UserColorsStorage) {
    /**
     * Persist current custom light/dark User Colors.
     * @param lightColors Custom colors used during light theme
     * @param darkColors Custom colors used during dark theme
     */
    internal suspend fun saveColors(
        lightColors: UserColors?,
        darkColors: UserColors?,
    ) {
        // When both are null, the stored scheme is removed rather than saved as a scheme holding
        // two nulls.
        if (lightColors == null && darkColors == null) {
            clearColors()
        } else {
            // If only one scheme is given, the other is stored as null, replacing any colors saved
            // for it earlier.
            storage.saveColors(
                UserColorsSchemePersistence(
                    light = lightColors.toPersistence(),
                    dark = darkColors.toPersistence(),
                ),
            )
        }
    }

    /**
     * Retrieve the persisted light and dark Colors.
     */
    internal suspend fun fetchColors() = storage.getColors()

    /**
     * Removes all User Colors.
     */
    internal suspend fun clearColors() {
        storage.clearColors()
    }
}
