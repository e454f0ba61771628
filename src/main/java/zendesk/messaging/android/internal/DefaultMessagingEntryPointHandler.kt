/*
 * Picks which messaging screen to open for a requested MessagingScreen by combining settings,
 * whether a user exists, the conversation fetch result and the request type. resolveEntryPoint
 * gates on a setting and the user, then fetches conversations through ConversationKitHelper and
 * reads two more settings. resolveScreen routes the non-empty list by request type to one helper,
 * and each helper ends in a conversation screen, the conversation list screen, or the shared
 * fallback conversationListOrFirstScreen. A fetch failure is returned as a
 * FailedResolvedFragmentScreen instead of being thrown, and no state is kept between calls beyond
 * the two constructor dependencies.
 */
package zendesk.messaging.android.internal

import unnamed.ConversationKitHelper
import zendesk.android.messaging.MessagingScreen
import zendesk.android.messaging.model.MessagingSettings
import zendesk.conversationkit.android.ConversationKit
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationStatus
import zendesk.messaging.android.internal.extension.getConversationWithStatus
import zendesk.messaging.android.internal.extension.getFirstConversation
import zendesk.messaging.android.internal.messagingscreen.MessagingFragmentScreen

/**
 * Default implementation of [MessagingEntryPointHandler].
 *
 * @property conversationKit The [ConversationKit] instance used to fetch the user and conversations.
 * @property messagingSettings The [MessagingSettings] instance used to get the settings from.
 */
internal class DefaultMessagingEntryPointHandler(
    private val conversationKit: ConversationKit,
    private val messagingSettings: MessagingSettings,
) : MessagingEntryPointHandler {

    /**
     * Returns the [MessagingFragmentScreen] that should be shown when the user opens the SDK.
     * @return [MessagingFragmentScreen]
     * @see [MessagingFragmentScreen]
     * @see [MessagingScreen]
     */
    override suspend fun resolveEntryPoint(
        screen: MessagingScreen,
    ): MessagingFragmentScreen {
        // Both values are read before any fetch, so the early return below costs no conversation
        // request.
        val user = conversationKit.h()
        val conversationsEnabled = messagingSettings.q()

        // Without the setting or a user, the conversation screen is opened directly.
        if (!conversationsEnabled || user == null) {
            return MessagingFragmentScreen.ConversationFragmentScreen(null, null, screen, true)
        }

        // A Failure result is wrapped, not thrown, so this suspend function returns normally even
        // when the fetch fails.
        val conversationsResult = ConversationKitHelper.getConversationsWithDefaults(conversationKit, 0, false, 3, null)
        val conversations = when (conversationsResult) {
            is ConversationKitResult.Success -> conversationsResult.a().d()
            is ConversationKitResult.Failure -> return MessagingFragmentScreen.FailedResolvedFragmentScreen(conversationsResult.a())
        }

        // These two settings are read only on the success path and passed down, so the helpers
        // share one reading; messagingSettings.r() is the exception and is read inside the helpers
        // themselves.
        val showConversationList = messagingSettings.c()
        val newConversationAllowed = messagingSettings.b()

        return resolveScreen(conversations, showConversationList, newConversationAllowed, screen)
    }

    /**
     * The empty check comes first, so every helper below receives at least one conversation; an
     * empty list opens a conversation screen built with defaults, which does not carry the
     * requested screen.
     */
    private suspend fun resolveScreen(
        conversations: List<Conversation>,
        showConversationList: Boolean,
        newConversationAllowed: Boolean,
        screen: MessagingScreen,
    ): MessagingFragmentScreen {
        return when {
            conversations.isEmpty() -> MessagingFragmentScreen.ConversationFragmentScreen()
            // screen is smart-cast here, so its own h() value is passed as the conversation id
            // alongside the screen itself.
            screen is MessagingScreen.Conversation -> conversationIdEntryPoint(
                screen.h(),
                screen,
                conversations,
                showConversationList,
            )

            screen is MessagingScreen.ConversationsList -> conversationListOrFirstScreen(
                conversations,
                showConversationList,
            )

            screen is MessagingScreen.NewConversation -> newConversationScreen(
                screen,
                conversations,
                showConversationList,
                newConversationAllowed,
            )

            screen is MessagingScreen.MostRecentActiveConversation ->
                mostRecentActiveScreen(conversations, showConversationList, newConversationAllowed, screen)

            else -> throw NoWhenBranchMatchedException()
        }
    }

    private suspend fun conversationIdEntryPoint(
        conversationId: String,
        screen: MessagingScreen,
        conversations: List<Conversation>,
        showConversationList: Boolean,
    ): MessagingFragmentScreen {
        // Only the kind of result from p() is used: Success opens the requested id with the
        // original screen, and any Failure falls back as if the conversation list had been
        // requested.
        return when (conversationKit.p(conversationId)) {
            is ConversationKitResult.Success ->
                MessagingFragmentScreen.ConversationFragmentScreen(conversationId, messagingScreen = screen)

            is ConversationKitResult.Failure -> {
                conversationListOrFirstScreen(conversations, showConversationList)
            }
        }
    }

    /**
     * Determines the screen to show when the most recent active conversation is requested.
     */
    private fun mostRecentActiveScreen(
        conversations: List<Conversation>,
        showConversationList: Boolean,
        newConversationAllowed: Boolean,
        screen: MessagingScreen.MostRecentActiveConversation,
    ): MessagingFragmentScreen {
        // The active conversation is looked up once and reused by every branch that prefers it.
        val firstActiveConversation = conversations.getConversationWithStatus(
            ConversationStatus.ACTIVE,
        )

        return when {
            // With one conversation, if new conversations are not allowed and r() is false, that
            // conversation opens whatever its status. Otherwise an active one wins (the next two
            // branches give the same result whichever way r() goes), then the first conversation
            // if the list setting is off, else the list.
            conversations.size == 1 && !newConversationAllowed && !messagingSettings.r() ->
                MessagingFragmentScreen.ConversationFragmentScreen(conversations.getFirstConversation()?.x(), messagingScreen = screen)

            conversations.size == 1 && !messagingSettings.r() && firstActiveConversation != null ->
                MessagingFragmentScreen.ConversationFragmentScreen(firstActiveConversation.x(), messagingScreen = screen)

            conversations.size == 1 && firstActiveConversation != null ->
                MessagingFragmentScreen.ConversationFragmentScreen(firstActiveConversation.x(), messagingScreen = screen)

            conversations.size == 1 && !showConversationList ->
                MessagingFragmentScreen.ConversationFragmentScreen(conversations.getFirstConversation()?.x(), messagingScreen = screen)

            conversations.size == 1 ->
                MessagingFragmentScreen.ConversationListFragmentScreen

            // With several conversations an active one wins; otherwise the first conversation
            // opens when the list setting is off and the list opens when it is on. Example: three
            // conversations, none active, showConversationList true gives
            // ConversationListFragmentScreen.
            conversations.size > 1 && firstActiveConversation != null ->
                MessagingFragmentScreen.ConversationFragmentScreen(firstActiveConversation.x(), messagingScreen = screen)

            conversations.size > 1 && !showConversationList ->
                MessagingFragmentScreen.ConversationFragmentScreen(conversations.getFirstConversation()?.x(), messagingScreen = screen)

            conversations.size > 1 ->
                MessagingFragmentScreen.ConversationListFragmentScreen

            else -> MessagingFragmentScreen.ConversationListFragmentScreen
        }
    }

    /**
     * Determines the screen to show when the user has requested a new conversation.
     */
    private fun newConversationScreen(
        screen: MessagingScreen,
        conversations: List<Conversation>,
        showConversationList: Boolean,
        newConversationAllowed: Boolean,
    ): MessagingFragmentScreen {
        val firstActiveConversation = conversations.getConversationWithStatus(
            ConversationStatus.ACTIVE,
        )

        return when {
            // Allowing new conversations always opens a blank conversation screen for the request.
            // If they are not allowed, r() being true with no active conversation also opens one,
            // and every other combination falls back to conversationListOrFirstScreen. Example:
            // newConversationAllowed false, r() true and one active conversation reach the else
            // branch and show the list or the first conversation.
            conversations.size >= 1 && newConversationAllowed ->
                MessagingFragmentScreen.ConversationFragmentScreen(messagingScreen = screen)

            conversations.size >= 1 && messagingSettings.r() && firstActiveConversation == null ->
                MessagingFragmentScreen.ConversationFragmentScreen(messagingScreen = screen)

            conversations.size >= 1 && !messagingSettings.r() && firstActiveConversation != null ->
                conversationListOrFirstScreen(conversations, showConversationList)

            else ->
                conversationListOrFirstScreen(conversations, showConversationList)
        }
    }

    /**
     * Shared fallback for the list request, a failed id lookup and the new-conversation path: the
     * list setting alone decides between the list screen and the first conversation.
     */
    private fun conversationListOrFirstScreen(
        conversations: List<Conversation>,
        showConversationList: Boolean,
    ): MessagingFragmentScreen = if (showConversationList) {
        MessagingFragmentScreen.ConversationListFragmentScreen
    } else {
        // No messagingScreen is passed here, unlike the conversation screens built for a request;
        // the id is null when getFirstConversation yields null.
        MessagingFragmentScreen.ConversationFragmentScreen(
            conversationId = conversations.getFirstConversation()?.x(),
        )
    }

    companion object
}
