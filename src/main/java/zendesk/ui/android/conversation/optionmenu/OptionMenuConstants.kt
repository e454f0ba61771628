/*
 * Holds the default options, end conversation and then download transcript, built once and
 * returned as the same immutable list on each call.
 */
package zendesk.ui.android.conversation.optionmenu

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

object OptionMenuConstants {
    private val options = listOf(
        OptionMenuType.EndConversation,
        OptionMenuType.DownloadTranscript,
    ).toImmutableList()

    fun getOptions(): ImmutableList<OptionMenuType> {
        return options
    }
}
