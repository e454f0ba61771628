/*
 * Closed set of exactly two singleton cases, so a when over it can be exhaustive.
 */
package zendesk.ui.android.conversation.header

internal sealed interface BottomSheetContentType {
    object OptionMenu : BottomSheetContentType
    object EndConversationMenu : BottomSheetContentType
}
