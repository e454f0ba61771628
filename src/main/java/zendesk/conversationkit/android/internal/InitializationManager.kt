/*
 * Saves the app id and, if a user was stored earlier, restores that user's access level in the
 * store and then announces the user to listeners.
 */
package zendesk.conversationkit.android.internal

import zendesk.conversationkit.android.ConversationKitEvent
import zendesk.conversationkit.android.internal.app.AppStorage
import zendesk.conversationkit.android.model.User

internal class InitializationManager(
    private val conversationKitStore: ConversationKitStore,
    private val eventDispatcher: ConversationKitEventDispatcher,
    private val accessLevelBuilder: AccessLevelBuilder,
    private val appStorage: AppStorage,
    private val conversationKitStorage: ConversationKitStorage,
) {

    suspend fun initialize(appId: String) {
        conversationKitStorage.setAppId(appId)

        // With no stored user, initialization ends right after the app id is saved: no access
        // level is set and no event is dispatched.
        val persistedUser: User = appStorage.getUser() ?: return
        val accessLevel = accessLevelBuilder.build(persistedUser)
        // The access level is set before the event is dispatched.
        conversationKitStore.setAccessLevel(accessLevel)
        eventDispatcher.dispatchAll(
            listOf(ConversationKitEvent.PersistedUserReceived(persistedUser))
        )
    }
}
