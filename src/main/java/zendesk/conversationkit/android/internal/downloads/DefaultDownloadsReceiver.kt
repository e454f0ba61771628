/*
 * Listens for the system download-complete broadcast and republishes each finished download id on
 * a shared flow. A flag guards against double registration and against unregistering when not
 * registered. Because onReceive cannot suspend, each id is emitted from a new coroutine in the
 * given scope.
 */
package zendesk.conversationkit.android.internal.downloads

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import zendesk.logger.Logger

internal class DefaultDownloadsReceiver(
    private val scope: CoroutineScope,
) : BroadcastReceiver(), DownloadsReceiver {

    companion object {
        const val TAG = "AttachmentsDownloadReceiver"
    }

    /**
     * This flag prevents a second register call from adding the receiver twice, and makes
     * unregister do nothing when the receiver is not registered.
     */
    private var registered: Boolean = false
    /**
     * There is no replay, so an id emitted while no collector is active is lost.
     */
    private val events = MutableSharedFlow<Long>()

    override val completions: SharedFlow<Long> = events.asSharedFlow()

    override fun register(context: Context) {
        if (!registered) {
            // The receiver is exported so that the broadcast sent by the system download service
            // can reach it.
            ContextCompat.registerReceiver(
                context,
                this,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                ContextCompat.RECEIVER_EXPORTED,
            )
            registered = true
        }
    }

    override fun unregister(context: Context) {
        if (registered) {
            try {
                context.unregisterReceiver(this)
                registered = false
            } catch (e: IllegalArgumentException) {
                Logger.c(TAG, "Failed to unregister AttachmentsDownloadReceiver", e)
            }
        }
    }

    override fun onReceive(
        context: Context,
        intent: Intent?,
    ) {
        intent ?: return
        // A broadcast without the id extra gives -1, and that value is still emitted.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

        scope.launch {
            events.emit(downloadId)
        }
    }
}
