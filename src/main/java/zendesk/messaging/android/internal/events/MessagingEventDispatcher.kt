/*
 * Turns SDK activity into public ZendeskEvent objects and hands each one to the single
 * dispatchEvent callback. There are two paths in. ConversationKit events arrive through the
 * listener registered at construction and are translated in handleConversationKitEvent. UI and
 * notification code calls the named methods directly. Most methods default id to a fresh random
 * UUID and time to the current Date().timestamp, so callers pass those only to pin values. The
 * only state kept is the callback, and every dispatch runs synchronously on the caller's thread.
 */
package zendesk.messaging.android.internal.events

import java.util.Date
import java.util.UUID
import zendesk.android.events.ArticleBrowserClickedDetails
import zendesk.android.events.ArticleClickedDetails
import zendesk.android.events.ConnectionStatus
import zendesk.android.events.ConversationAgentAssignedDetails
import zendesk.android.events.ConversationExtensionDisplayedDetails
import zendesk.android.events.ConversationExtensionOpenedDetails
import zendesk.android.events.ConversationServedByAgentDetails
import zendesk.android.events.ConversationUnreadCountChange
import zendesk.android.events.ConversationWithAgentRequestedDetails
import zendesk.android.events.Form
import zendesk.android.events.MetadataFailureDetails
import zendesk.android.events.MetadataSuccessDetails
import zendesk.android.events.NewConversationButtonClickedDetails
import zendesk.android.events.NotificationDisplayedDetails
import zendesk.android.events.NotificationOpenedDetails
import zendesk.android.events.PostbackButtonClickedDetails
import zendesk.android.events.ProactiveMessageClickedDetails
import zendesk.android.events.ProactiveMessageDisplayedDetails
import zendesk.android.events.ZendeskEvent
import zendesk.conversationkit.android.ConversationKit
import zendesk.conversationkit.android.ConversationKitEvent
import zendesk.conversationkit.android.model.Message
import zendesk.core.android.internal.timestamp
import zendesk.messaging.android.internal.di.MessagingScope

/**
 * Dispatches public analytics Events
 *
 * @param dispatchEvent Code to call when an event needs to be dispatched
 * @param conversationKit Observe events emitted from ConversationKit for analytics
 * */
@MessagingScope
internal class MessagingEventDispatcher(
    private val dispatchEvent: (ZendeskEvent) -> Unit,
    conversationKit: ConversationKit
) {
    /**
     * Registering in init means ConversationKit events start flowing as soon as the instance is
     * built. Building a second instance against the same ConversationKit would add a second
     * listener, so each event would be dispatched twice.
     */
    init {
        conversationKit.addEventListener { conversationKitEvent: ConversationKitEvent ->
            handleConversationKitEvent(conversationKitEvent)
        }
    }

    /**
     * Maps a ConversationKit event to at most one public event. Any event not matched by the five
     * branches below dispatches nothing. The listener calls this, and so can other code in the
     * module.
     */
    internal fun handleConversationKitEvent(conversationKitEvent: ConversationKitEvent) {
        when (conversationKitEvent) {
            is ConversationKitEvent.ConnectionStatusChanged -> {
                // Converts by enum constant name, so the public ConnectionStatus must declare a
                // constant with exactly the same name as each ConversationKit status. For example,
                // a status named X becomes ConnectionStatus.X. If no constant has that name,
                // valueOf throws IllegalArgumentException inside the listener callback.
                dispatchEvent(
                    ZendeskEvent.ConnectionStatusChanged(
                        ConnectionStatus.valueOf(
                            conversationKitEvent.connectionStatus.name
                        )
                    )
                )
            }

            is ConversationKitEvent.SendMessageFailed -> {
                // The failure cause is passed through unchanged as failedMessage. Unlike most
                // events here, this one carries no generated id or time argument.
                dispatchEvent(
                    ZendeskEvent.SendMessageFailed(
                        failedMessage = conversationKitEvent.cause
                    )
                )
            }

            is ConversationKitEvent.ConversationAddedSuccess -> {
                // Only the id of the added conversation is forwarded; the rest of the conversation
                // object is dropped.
                dispatchEvent(ZendeskEvent.ConversationAdded(conversationKitEvent.conversation.id))
            }

            is ConversationKitEvent.MetadataSuccess -> {
                // Routes through metadataSucceeded so that the default id and timestamp are
                // generated there, just as for direct callers.
                metadataSucceeded(conversationKitEvent.conversationId)
            }

            is ConversationKitEvent.MetadataFailure -> {
                // A cause with a null message yields an empty reason string rather than null,
                // while conversationId may stay null.
                metadataFailed(
                    conversationId = conversationKitEvent.conversationId,
                    reason = conversationKitEvent.cause.message ?: "",
                )
            }
        }
    }

    /**
     * Default arguments are evaluated on every call, so two calls without arguments produce two
     * different ids and their own timestamps.
     */
    internal fun messagingOpened(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp
    ) {
        dispatchEvent(
            ZendeskEvent.MessagingOpened(
                id = id,
                time = time
            )
        )
    }

    /**
     * The reason is required, but conversationId is nullable for failures that are not tied to a
     * conversation.
     */
    internal fun metadataFailed(
        conversationId: String?,
        reason: String,
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp
    ) {
        dispatchEvent(
            ZendeskEvent.MetadataFailure(
                id = id,
                time = time,
                data = MetadataFailureDetails(
                    conversationId = conversationId,
                    reason = reason
                )
            )
        )
    }

    /**
     * Shares its event shape with metadataFailed, minus the reason; the ConversationKit success
     * branch calls it with only the conversation id.
     */
    internal fun metadataSucceeded(
        conversationId: String?,
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp
    ) {
        dispatchEvent(
            ZendeskEvent.MetadataSuccess(
                id = id,
                time = time,
                data = MetadataSuccessDetails(
                    conversationId = conversationId
                )
            )
        )
    }

    /**
     * The caller builds the details object, and this method only stamps it with an id and time.
     */
    internal fun newConversationButtonClicked(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp,
        data: NewConversationButtonClickedDetails
    ) {
        dispatchEvent(
            ZendeskEvent.NewConversationButtonClicked(
                id = id,
                time = time,
                data = data
            )
        )
    }

    /**
     * messageReceivedTimestamp is a Double describing when the message arrived, which is separate
     * from time, the moment this event is created.
     */
    internal fun notificationDisplayed(
        conversationId: String,
        messageReceivedTimestamp: Double,
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp
    ) {
        dispatchEvent(
            ZendeskEvent.NotificationDisplayed(
                id = id,
                time = time,
                data = NotificationDisplayedDetails(
                    conversationId = conversationId,
                    messageReceivedTimestamp = messageReceivedTimestamp
                )
            )
        )
    }

    internal fun notificationOpened(
        conversationId: String,
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp
    ) {
        dispatchEvent(
            ZendeskEvent.NotificationOpened(
                id = id,
                time = time,
                data = NotificationOpenedDetails(
                    conversationId = conversationId
                )
            )
        )
    }

    /**
     * Because id and time come first with defaults, callers must name conversationId and
     * actionName. A positional call such as postbackButtonClicked("c", "a") would try to bind "a"
     * to the Long time and fail to compile.
     */
    internal fun postbackButtonClicked(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp,
        conversationId: String,
        actionName: String
    ) {
        dispatchEvent(
            ZendeskEvent.PostbackButtonClicked(
                id = id,
                time = time,
                data = PostbackButtonClickedDetails(
                    conversationId = conversationId,
                    actionName = actionName
                )
            )
        )
    }

    /**
     * Must be called with named arguments for the same reason as postbackButtonClicked.
     * proactiveMessageId is an Int while campaignId is a String.
     */
    internal fun proactiveMessageClicked(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp,
        proactiveMessageId: Int,
        campaignId: String
    ) {
        dispatchEvent(
            ZendeskEvent.ProactiveMessageClicked(
                id = id,
                time = time,
                data = ProactiveMessageClickedDetails(
                    proactiveMessageId = proactiveMessageId,
                    campaignId = campaignId
                )
            )
        )
    }

    /**
     * Builds the same fields as proactiveMessageClicked but wraps them in the displayed event
     * type.
     */
    internal fun proactiveMessageDisplayed(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp,
        proactiveMessageId: Int,
        campaignId: String
    ) {
        dispatchEvent(
            ZendeskEvent.ProactiveMessageDisplayed(
                id = id,
                time = time,
                data = ProactiveMessageDisplayedDetails(
                    proactiveMessageId = proactiveMessageId,
                    campaignId = campaignId
                )
            )
        )
    }

    /**
     * The per-conversation change comes in data, and totalUnreadMessagesCount is passed alongside
     * it at the top level of the event rather than inside data.
     */
    internal fun unreadMessageCountChanged(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp,
        data: ConversationUnreadCountChange,
        totalUnreadMessagesCount: Int
    ) {
        dispatchEvent(
            ZendeskEvent.UnreadMessageCountChanged(
                id = id,
                time = time,
                data = data,
                totalUnreadMessagesCount = totalUnreadMessagesCount
            )
        )
    }

    /**
     * Only the URL is carried, with no conversation id.
     */
    internal fun articleBrowserClicked(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp,
        url: String
    ) {
        dispatchEvent(
            ZendeskEvent.ArticleBrowserClicked(
                id = id,
                time = time,
                data = ArticleBrowserClickedDetails(
                    url = url
                )
            )
        )
    }

    /**
     * articleId is a Long and articleTitle is a required String; both go into the details object
     * unchanged.
     */
    internal fun articleClicked(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp,
        articleId: Long,
        articleTitle: String
    ) {
        dispatchEvent(
            ZendeskEvent.ArticleClicked(
                id = id,
                time = time,
                data = ArticleClickedDetails(
                    articleId = articleId,
                    articleTitle = articleTitle
                )
            )
        )
    }

    /**
     * Wraps the conversation id in a details object, whereas conversationOpened and
     * conversationStarted put it directly on the event.
     */
    internal fun conversationAgentAssigned(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp,
        conversationId: String
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationAgentAssigned(
                id = id,
                time = time,
                data = ConversationAgentAssignedDetails(
                    conversationId = conversationId
                )
            )
        )
    }

    /**
     * The displayed and opened extension events take identical arguments and differ only in the
     * event type they emit.
     */
    internal fun conversationExtensionDisplayed(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp,
        conversationId: String,
        url: String
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationExtensionDisplayed(
                id = id,
                time = time,
                data = ConversationExtensionDisplayedDetails(
                    conversationId = conversationId,
                    url = url
                )
            )
        )
    }

    /**
     * Must be called with named conversationId and url because the defaulted id and time come
     * first.
     */
    internal fun conversationExtensionOpened(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp,
        conversationId: String,
        url: String
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationExtensionOpened(
                id = id,
                time = time,
                data = ConversationExtensionOpenedDetails(
                    conversationId = conversationId,
                    url = url
                )
            )
        )
    }

    /**
     * The parameter order differs from most methods: conversationId comes first and time precedes
     * id. A positional call conversationOpened(cid, t) therefore sets time, not id. conversationId
     * may be null.
     */
    internal fun conversationOpened(
        conversationId: String?,
        time: Long = Date().timestamp,
        id: String = UUID.randomUUID().toString()
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationOpened(
                id = id,
                time = time,
                conversationId = conversationId
            )
        )
    }

    /**
     * As with newConversationButtonClicked, the caller supplies the complete details object.
     */
    internal fun conversationServedByAgent(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp,
        data: ConversationServedByAgentDetails
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationServedByAgent(
                id = id,
                time = time,
                data = data
            )
        )
    }

    /**
     * Same parameter order as conversationOpened, but conversationId is required here.
     */
    internal fun conversationStarted(
        conversationId: String,
        time: Long = Date().timestamp,
        id: String = UUID.randomUUID().toString()
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationStarted(
                id = id,
                time = time,
                conversationId = conversationId
            )
        )
    }

    /**
     * The conversation id is placed in a details object, like conversationAgentAssigned.
     */
    internal fun conversationWithAgentRequested(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp,
        conversationId: String
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationWithAgentRequested(
                id = id,
                time = time,
                data = ConversationWithAgentRequestedDetails(
                    conversationId = conversationId
                )
            )
        )
    }

    /**
     * Takes no id or time, and the event receives only the validation results. An empty list is
     * still dispatched.
     */
    internal fun fieldValidationFailed(result: List<Form.ValidationResult>) {
        dispatchEvent(ZendeskEvent.FieldValidationFailed(result))
    }

    /**
     * The messages list reference is handed to the event as data. conversationId is set at the
     * event's top level, not inside data.
     */
    internal fun messagesShown(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp,
        conversationId: String,
        messages: List<Message>
    ) {
        dispatchEvent(
            ZendeskEvent.MessagesShown(
                id = id,
                conversationId = conversationId,
                time = time,
                data = messages
            )
        )
    }

    /**
     * Each call generates its own id, so the id gives no link between a MessagingClosed event and
     * the earlier MessagingOpened event.
     */
    internal fun messagingClosed(
        id: String = UUID.randomUUID().toString(),
        time: Long = Date().timestamp
    ) {
        dispatchEvent(
            ZendeskEvent.MessagingClosed(
                id = id,
                time = time
            )
        )
    }
}
