/*
 * Each option is a singleton pairing a drawable icon id with a string label id, which OptionMenu
 * resolves when it draws the option's row.
 */
package zendesk.ui.android.conversation.optionmenu

import zendesk.ui.android.R

sealed class OptionMenuType(
    val iconResId: Int,
    val textResId: Int,
) {
    object EndConversation : OptionMenuType(
        R.drawable.zuia_ic_end_conversation,
        R.string.zuia_end_conversation_button_label
    )

    object DownloadTranscript : OptionMenuType(
        R.drawable.zuia_ic_download_transcript,
        R.string.zuia_options_menu_download_transcript_label
    )
}
