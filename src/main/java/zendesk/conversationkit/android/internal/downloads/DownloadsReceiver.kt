/*
 * Supplies download completions from a component that is registered and unregistered against an
 * Android context.
 */
package zendesk.conversationkit.android.internal.downloads

import android.content.Context

internal interface DownloadsReceiver : DownloadsCompletionsProvider {

    fun register(context: Context)

    fun unregister(context: Context)
}
