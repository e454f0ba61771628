/*
 * Stand-in for the support-chat SDK's messaging factory (zendesk.android.messaging.MessagingFactory),
 * which no registry serves. Zendesk.initialize hands the factory the conversation client it built.
 */
package zendesk.android.messaging

import android.content.Context
import zendesk.conversationkit.android.ConversationKit

interface MessagingFactory {

    fun create(context: Context, conversationKit: ConversationKit): Messaging
}
