package androidx.compose.ui.modifier

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

/**
 * A modifier that can read the ModifierLocals of its ancestors.
 *
 * @see ModifierLocalProvider
 */
@Stable
interface ModifierLocalConsumer : Modifier.Element {
    /**
     * Called with a [ModifierLocalReadScope] when the ModifierLocals available to this modifier
     * are updated.
     */
    fun onModifierLocalsUpdated(scope: ModifierLocalReadScope)
}
