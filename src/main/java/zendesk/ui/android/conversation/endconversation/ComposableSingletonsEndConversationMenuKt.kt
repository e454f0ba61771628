/*
 * Holds ready-made composable lambdas that draw the end-conversation menu with click handlers that
 * do nothing and colors taken from the current MaterialTheme color scheme. There are two menu
 * variants that differ only in showBackButton, and each has a companion that places it inside a
 * Surface. The Surface lambdas pass the plain lambdas as their content, so each menu's arguments
 * are written only once.
 */
package zendesk.ui.android.conversation.endconversation

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

object ComposableSingletonsEndConversationMenuKt {
    /**
     * The back button is hidden and the end-chat options are disabled. Colors are read when the
     * lambda composes, so they follow whichever theme surrounds the call.
     */
    val latestEndConversationMenu: (@Composable () -> Unit) =
        @Composable {
            EndConversationMenu(
                onEndClick = {},
                onCancelClick = {},
                titleTextColor = MaterialTheme.colorScheme.onBackground,
                closeButtonColor = MaterialTheme.colorScheme.onBackground,
                cardColor = MaterialTheme.colorScheme.background,
                buttonColor = MaterialTheme.colorScheme.background,
                buttonTextColor = MaterialTheme.colorScheme.onBackground,
                showBackButton = false,
                endChatOptionsEnabled = false
            )
        }
    /**
     * Runs the lambda above as the Surface's content, which places the menu in a Material
     * container.
     */
    val latestEndConversationMenu_Surface: (@Composable () -> Unit) = @Composable {
        Surface(
            content = latestEndConversationMenu
        )
    }
    /**
     * Same arguments as the first variant except that showBackButton is true.
     */
    val latestEndConversationMenuBackBtn: (@Composable () -> Unit) =
        @Composable {
            EndConversationMenu(
                onEndClick = {},
                onCancelClick = {},
                titleTextColor = MaterialTheme.colorScheme.onBackground,
                closeButtonColor = MaterialTheme.colorScheme.onBackground,
                cardColor = MaterialTheme.colorScheme.background,
                buttonColor = MaterialTheme.colorScheme.background,
                buttonTextColor = MaterialTheme.colorScheme.onBackground,
                showBackButton = true,
                endChatOptionsEnabled = false
            )
        }
    val latestEndConversationMenuBackBtn_Surface: (@Composable () -> Unit) =
        @Composable {
            Surface(
                content = latestEndConversationMenuBackBtn
            )
        }
}
