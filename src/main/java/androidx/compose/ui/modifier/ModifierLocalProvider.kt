package androidx.compose.ui.modifier

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

/** A modifier that can provide a certain [ModifierLocal] to its descendants. */
@Stable
interface ModifierLocalProvider<T> : Modifier.Element {
    /**
     * The included [ModifierLocal] object.
     */
    val key: ProvidableModifierLocal<T>

    /** The value to provide for the [key]. */
    val value: T
}
