/*
 * Lets the Faye layer trigger a refresh by delegating to the user action processor's in-memory
 * data source.
 */
package zendesk.conversationkit.android.internal.faye

import zendesk.conversationkit.android.internal.user.data.UserActionProcessorInMemoryDataSource

internal class SunCoFayeInMemoryDataSource(
    private val userActionProcessorInMemoryDataSource: UserActionProcessorInMemoryDataSource
) {
    suspend fun refresh() = userActionProcessorInMemoryDataSource.refresh()
}
