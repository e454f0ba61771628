/*
 * Tag strings that the menu attaches to its container, list and title so UI tests can find them.
 */
package zendesk.ui.android.conversation.optionmenu

internal object OptionMenuTestTags {
    const val OPTION_MENU = "OptionMenuTestTag"
    const val OPTION_MENU_ITEM_LIST = "OptionMenuListTestTag"
    const val OPTION_MENU_TITLE = "OptionMenuTitleTestTag"
}
