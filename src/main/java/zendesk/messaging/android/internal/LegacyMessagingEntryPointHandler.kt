/*
 * Chooses which messaging fragment screen to open for a requested MessagingScreen.
 * resolveEntryPoint fetches conversations only when the settings' q() is true and the kit's h() is
 * non-null; otherwise it returns a conversation screen with the splash shown. After a successful
 * fetch, resolveScreen sends each screen variant to its own helper, and each helper picks a single
 * conversation or the list from the conversation count and two boolean settings. A failed fetch
 * becomes a failed screen carrying the failure's a() value. The only state is the two constructor
 * dependencies, which are read on every call.
 */
package zendesk.messaging.android.internal

import unnamed.getConversationsWithDefaults

import zendesk.android.messaging.MessagingScreen
import zendesk.android.messaging.model.MessagingSettings
import zendesk.conversationkit.android.ConversationKit
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationStatus
import zendesk.messaging.android.internal.extension.getConversationWithStatus
import zendesk.messaging.android.internal.extension.getFirstConversation
import zendesk.messaging.android.internal.messagingscreen.MessagingFragmentScreen

internal class LegacyMessagingEntryPointHandler(
    private val conversationKit: ConversationKit,
    private val messagingSettings: MessagingSettings
) : MessagingEntryPointHandler {

    /**
     * The result depends on both settings and fetched data, so every call may suspend on
     * getConversationsWithDefaults().
     */
    override suspend fun resolveEntryPoint(screen: MessagingScreen): MessagingFragmentScreen {

        val user = conversationKit.h()

        val isAuthRequired = messagingSettings.q()

        // Both conditions must hold before the fetch is attempted; if either fails, control falls
        // through to the splash screen.
        if (isAuthRequired && user != null) {
            return when (val result = conversationKit.getConversationsWithDefaults()) {
                is ConversationKitResult.Success -> {
                    val pagination = result.a()
                    val conversations = pagination.d()
                    val newConversationsEnabled = messagingSettings.c()
                    val keepMessagingActiveOnLogout = messagingSettings.b()
                    // The two boolean settings are read once here and passed down, so every helper
                    // in this resolution sees the same values.
                    return resolveScreen(
                        conversations,
                        newConversationsEnabled,
                        keepMessagingActiveOnLogout,
                        screen
                    )
                }

                is ConversationKitResult.Failure -> MessagingFragmentScreen.FailedResolvedFragmentScreen(
                    result.a()
                )
            }
        }

        // Unlike the empty-list case, this screen keeps the requested screen and turns the splash
        // on.
        return MessagingFragmentScreen.ConversationFragmentScreen(screen = screen, isShowSplash = true)
    }

    private suspend fun resolveScreen(
        conversations: List<Conversation>,
        newConversationsEnabled: Boolean,
        keepMessagingActiveOnLogout: Boolean,
        screen: MessagingScreen
    ): MessagingFragmentScreen {
        // With an empty list, the requested screen is dropped and a default conversation screen is
        // returned. As a result, every helper below only receives a non-empty list from this path.
        if (conversations.isEmpty()) {
            return MessagingFragmentScreen.ConversationFragmentScreen()
        }

        return when (screen) {
            is MessagingScreen.Conversation -> {
                // The conversation id comes from the Conversation screen's h() and is checked
                // against the kit before it is used.
                conversationIdEntryPoint(
                    screen.h(), 
                    screen, 
                    conversations, 
                    newConversationsEnabled,
                    keepMessagingActiveOnLogout
                )
            }

            is MessagingScreen.ConversationsList -> {
                conversationsListScreen(
                    conversations,
                    newConversationsEnabled,
                    keepMessagingActiveOnLogout
                )
            }

            is MessagingScreen.NewConversation -> {
                newConversationScreen(
                    screen,
                    conversations,
                    newConversationsEnabled,
                    keepMessagingActiveOnLogout
                )
            }

            is MessagingScreen.MostRecentActiveConversation -> {
                mostRecentActiveScreen(
                    conversations = conversations,
                    newConversationsEnabled = newConversationsEnabled,
                    keepMessagingActiveOnLogout = keepMessagingActiveOnLogout,
                    conversation = screen
                )
            }
        }
    }

    private suspend fun conversationIdEntryPoint(
        conversationId: String,
        screen: MessagingScreen,
        conversations: List<Conversation>,
        newConversationsEnabled: Boolean,
        keepMessagingActiveOnLogout: Boolean
    ): MessagingFragmentScreen {
        // Only success or failure of p() matters here; the success value is ignored. On failure,
        // the same rules as the list entry point decide the screen.
        return when (conversationKit.p(conversationId)) {
            is ConversationKitResult.Success -> {
                MessagingFragmentScreen.ConversationFragmentScreen(conversationId = conversationId, screen = screen)
            }

            is ConversationKitResult.Failure -> {
                conversationsListScreen(
                    conversations = conversations,
                    newConversationsEnabled = newConversationsEnabled,
                    keepMessagingActiveOnLogout = keepMessagingActiveOnLogout
                )
            }
        }
    }

    private fun newConversationScreen(
        conversation: MessagingScreen,
        conversations: List<Conversation>,
        newConversationsEnabled: Boolean,
        keepMessagingActiveOnLogout: Boolean
    ): MessagingFragmentScreen {
        // Example: with 3 conversations and keepMessagingActiveOnLogout true, a conversation
        // screen opens carrying the requested screen and no id. With that flag false, the list
        // rules decide instead.
        if (conversations.size >= 1 && keepMessagingActiveOnLogout) {
            return MessagingFragmentScreen.ConversationFragmentScreen(
                screen = conversation
            )
        } else if (conversations.size >= 1 && !keepMessagingActiveOnLogout) {
            return conversationsListScreen(
                conversations = conversations,
                newConversationsEnabled = newConversationsEnabled,
                keepMessagingActiveOnLogout = keepMessagingActiveOnLogout
            )
        }
        return MessagingFragmentScreen.ConversationListFragmentScreen
    }

    private fun conversationsListScreen(
        conversations: List<Conversation>,
        newConversationsEnabled: Boolean,
        keepMessagingActiveOnLogout: Boolean
    ): MessagingFragmentScreen {
        // With one conversation, the list is shown only when both flags are true; otherwise that
        // conversation opens. With more than one, newConversationsEnabled alone decides: true
        // shows the list, false opens the first conversation. The safe call passes a null id if
        // getFirstConversation() yields nothing.
        if (conversations.size == 1 && newConversationsEnabled && keepMessagingActiveOnLogout) {
            return MessagingFragmentScreen.ConversationListFragmentScreen
        } else if (conversations.size == 1 && !newConversationsEnabled) {
            return MessagingFragmentScreen.ConversationFragmentScreen(
                conversationId = conversations.getFirstConversation()?.x()
            )
        } else if (conversations.size == 1 && newConversationsEnabled && !keepMessagingActiveOnLogout) {
            return MessagingFragmentScreen.ConversationFragmentScreen(
                conversationId = conversations.getFirstConversation()?.x()
            )
        } else if (conversations.size > 1 && newConversationsEnabled) {
            return MessagingFragmentScreen.ConversationListFragmentScreen
        } else if (conversations.size > 1 && !newConversationsEnabled) {
            return MessagingFragmentScreen.ConversationFragmentScreen(
                conversationId = conversations.getFirstConversation()?.x()
            )
        }
        return MessagingFragmentScreen.ConversationListFragmentScreen
    }

    private fun mostRecentActiveScreen(
        conversations: List<Conversation>,
        newConversationsEnabled: Boolean,
        keepMessagingActiveOnLogout: Boolean,
        conversation: MessagingScreen.MostRecentActiveConversation
    ): MessagingFragmentScreen {
        // This lookup is null when no conversation has ACTIVE status, which sends the branches
        // below to their fallbacks.
        val activeConversation = conversations.getConversationWithStatus(ConversationStatus.ACTIVE)

        // Branch order matters. With one conversation and keepMessagingActiveOnLogout false, the
        // first conversation opens even if an active one exists. Example: one conversation, flag
        // true, no active conversation, newConversationsEnabled false: the first conversation
        // opens. The same case with newConversationsEnabled true shows the list.
        return when {
            conversations.size == 1 && !keepMessagingActiveOnLogout -> {
                MessagingFragmentScreen.ConversationFragmentScreen(
                    conversationId = conversations.getFirstConversation()?.x(),
                    screen = conversation
                )
            }

            conversations.size == 1 && activeConversation != null -> {
                MessagingFragmentScreen.ConversationFragmentScreen(
                    conversationId = activeConversation.x(),
                    screen = conversation
                )
            }

            conversations.size == 1 && !newConversationsEnabled -> {
                MessagingFragmentScreen.ConversationFragmentScreen(
                    conversationId = conversations.getFirstConversation()?.x(),
                    screen = conversation
                )
            }

            conversations.size == 1 -> {
                MessagingFragmentScreen.ConversationListFragmentScreen
            }

            // With several conversations, an active one wins whatever keepMessagingActiveOnLogout
            // is. Only without one does newConversationsEnabled choose between the first
            // conversation and the list.
            conversations.size > 1 && activeConversation != null -> {
                MessagingFragmentScreen.ConversationFragmentScreen(
                    conversationId = activeConversation.x(),
                    screen = conversation
                )
            }

            conversations.size > 1 && !newConversationsEnabled -> {
                MessagingFragmentScreen.ConversationFragmentScreen(
                    conversationId = conversations.getFirstConversation()?.x(),
                    screen = conversation
                )
            }

            conversations.size > 1 -> {
                MessagingFragmentScreen.ConversationListFragmentScreen
            }

            else -> {
                MessagingFragmentScreen.ConversationListFragmentScreen
            }
        }
    }
}
