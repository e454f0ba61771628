/*
 * Stand-in for the support-chat SDK's messaging entry (zendesk.android.messaging.Messaging), which
 * no registry serves. Written from its caller, commlib ZendeskUtils.showMessaging.
 */
package zendesk.android.messaging

import android.content.Context

interface Messaging {

    /** Opens the conversation screen. */
    fun showMessaging(context: Context)
}
