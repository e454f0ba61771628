/*
 * Holds one shared set of keyboard options for text input.
 */
package zendesk.ui.android.conversation.composer

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType

internal object ComposerAttributes {

    /**
     * ImeAction.Default lets the keyboard choose its own action key instead of forcing send or
     * done.
     */
    val keyboardOptions: KeyboardOptions = KeyboardOptions(
        capitalization = KeyboardCapitalization.Sentences,
        autoCorrectEnabled = true,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Default,
    )
}
