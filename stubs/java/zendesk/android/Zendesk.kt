/*
 * Stand-in for the support-chat SDK's entry class (zendesk.android.Zendesk), which no registry
 * serves. Written from its caller, commlib ZendeskUtils: initialize builds the conversation client,
 * fetches the channel's settings from the messaging server (the replacement server in
 * stubs/server/zendeskstub; its address is the setting ConversationKit.SERVER_URL_PROPERTY) and
 * then calls back on the main thread. The channel key is passed to the server as it is given.
 */
package zendesk.android

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import zendesk.android.messaging.Messaging
import zendesk.android.messaging.MessagingFactory
import zendesk.conversationkit.android.ConversationKit
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.logger.Logger

class Zendesk private constructor(
    val messaging: Messaging,
) {

    companion object {
        private const val LOG_TAG = "Zendesk"

        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        @Volatile
        private var initialized: Zendesk? = null

        /** Until initialize has succeeded, messaging does nothing but log. */
        private val notInitialized = Zendesk(object : Messaging {
            override fun showMessaging(context: Context) {
                Logger.w(LOG_TAG, "Zendesk is not initialized, the conversation can't be shown.")
            }
        })

        @JvmStatic
        val instance: Zendesk
            get() = initialized ?: notInitialized

        @JvmStatic
        fun initialize(
            context: Context,
            channelKey: String,
            successCallback: (Zendesk) -> Unit,
            failureCallback: (Throwable) -> Unit,
            messagingFactory: MessagingFactory,
        ) {
            val appContext = context.applicationContext ?: context
            val conversationKit = ConversationKit(appContext, channelKey)
            scope.launch {
                when (val result = conversationKit.fetchSettings()) {
                    is ConversationKitResult.Success -> {
                        val zendesk = Zendesk(messagingFactory.create(appContext, conversationKit))
                        initialized = zendesk
                        successCallback(zendesk)
                    }

                    is ConversationKitResult.Failure -> {
                        Logger.e(LOG_TAG, "Failed to initialize Zendesk.", result.cause)
                        failureCallback(result.cause)
                    }
                }
            }
        }
    }
}
