/*
 * Stand-in for the support-chat SDK's default messaging factory
 * (zendesk.messaging.android.DefaultMessagingFactory), which no registry serves. Written from its
 * caller, commlib ZendeskUtils.initZendesk: its Messaging opens MessagingActivity.
 */
package zendesk.messaging.android

import android.content.Context
import android.content.Intent
import zendesk.android.messaging.Messaging
import zendesk.android.messaging.MessagingFactory
import zendesk.conversationkit.android.ConversationKit
import zendesk.messaging.android.internal.messagingscreen.MessagingActivity

class DefaultMessagingFactory : MessagingFactory {

    override fun create(context: Context, conversationKit: ConversationKit): Messaging {
        return DefaultMessaging(conversationKit)
    }

    private class DefaultMessaging(private val conversationKit: ConversationKit) : Messaging {

        override fun showMessaging(context: Context) {
            MessagingActivity.conversationKit = conversationKit
            val intent = Intent(context, MessagingActivity::class.java)
            // A context that is no activity (the application) can start one only in a new task.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
