/*
 * Merges the device network status and the realtime client's status into one connection status,
 * which it publishes through a StateFlow and as ConnectionStatusChanged events. Building the
 * object starts the connectivity observer and launches two coroutines in the given scope. One
 * combines both statuses, connects the realtime client when only the network is up, and refreshes
 * the user on reaching realtime. The other listens for authentication events and shuts everything
 * down. stopRealtimeConnection cancels both jobs, and startRealtimeConnection can launch them
 * again.
 */
package zendesk.conversationkit.android.internal

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import zendesk.conversationkit.android.ConnectionStatus
import zendesk.conversationkit.android.ConversationKitEvent
import zendesk.conversationkit.android.internal.faye.SunCoFayeClient
import zendesk.conversationkit.android.internal.usecases.RefreshUserUseCase
import zendesk.conversationkit.android.internal.user.AuthenticationErrorHandler
import zendesk.conversationkit.android.internal.user.data.UserActionProcessorRepository
import zendesk.logger.Logger

/**
 * Runtime connection manager that combines the network status with the realtime (Faye) status
 * and reacts to authentication events by stopping the realtime connection.
 */
class RuntimeConnectionManager(
    private val eventDispatcher: ConversationKitEventDispatcher,
    private val connectivityObserver: ConnectivityObserver,
    private val coroutineScope: CoroutineScope,
    private val sunCoFayeClient: SunCoFayeClient,
    private val userActionProcessorRepository: UserActionProcessorRepository,
    private val refreshUserUseCase: RefreshUserUseCase,
    private val authenticationErrorHandler: AuthenticationErrorHandler,
) {
    /**
     * Each job is null when not started or after a stop. The start methods skip relaunching only
     * while the job is still active, so a finished or cancelled job is replaced.
     */
    private var connectionMonitoringJob: Job? = null
    private var disconnectionMonitoringJob: Job? = null

    /**
     * Stays DISCONNECTED until the combining coroutine collects its first value.
     */
    private val mutableStatus =
        MutableStateFlow(ConnectionStatus.DISCONNECTED)
    /**
     * A read-only view of mutableStatus, so callers can observe the status but only the collector
     * sets it.
     */
    private val statusFlow: StateFlow<ConnectionStatus> = mutableStatus

    // Guard to prevent duplicate concurrent user.refresh calls.
    private val refreshing = AtomicBoolean(false)

    /**
     * The observer is started before monitoring begins, so the combined flow has a network status
     * to read.
     */
    init {
        connectivityObserver.start()
        startConnectionMonitoring()
        startDisconnectionEventMonitoring()
    }

    fun status(): StateFlow<ConnectionStatus> = statusFlow

    /**
     * Connects only when the client reports DISCONNECTED and the user has at least one
     * conversation. For example, a user with zero conversations is never connected, even with the
     * network up.
     */
    private suspend fun connectFaye() {
        // Only connect when the client is disconnected and the user has conversations.
        if (sunCoFayeClient.connectionStatus().value == ConnectionStatus.DISCONNECTED &&
            userActionProcessorRepository.getUser().conversations.isNotEmpty()
        ) {
            sunCoFayeClient.connect()
            return
        }
        // Both values are read again here only for the log message.
        val clientStatus = sunCoFayeClient.connectionStatus().value
        val conversationsSize = userActionProcessorRepository.getUser().conversations.size
        Logger.f(
            RUNTIME_CONNECTION_MANAGER_TAG,
            """"Skipping connection attempt as the faye client is $clientStatus.
                        |User has $conversationsSize conversations.
    """.trimMargin(),
        )
    }

    /**
     * The isActive check stops a second combining coroutine from running, which would dispatch
     * each status change twice.
     */
    private fun startConnectionMonitoring() {
        if (connectionMonitoringJob?.isActive == true) {
            Logger.i(
                RUNTIME_CONNECTION_MANAGER_TAG,
                "Connection monitoring is already active. Skipping startConnectionMonitoring.",
            )
            return
        }

        connectionMonitoringJob =
            coroutineScope.launch {
                // combine emits only after both flows have produced a value, then recomputes
                // whenever either one changes.
                combine(
                    connectivityObserver.status(),
                    sunCoFayeClient.connectionStatus(),
                ) { networkStatus, realtimeStatus ->
                    Logger.b(
                        RUNTIME_CONNECTION_MANAGER_TAG,
                        "Combining status - Network: $networkStatus, Realtime: $realtimeStatus",
                    )
                    // Branches are checked in order, so a network outage wins over any realtime
                    // state. For example, network CONNECTED with realtime CONNECTING_REALTIME
                    // gives CONNECTING_REALTIME, while network CONNECTED with realtime
                    // DISCONNECTED gives CONNECTED.
                    when {
                        networkStatus == ConnectionStatus.DISCONNECTED -> ConnectionStatus.DISCONNECTED

                        realtimeStatus == ConnectionStatus.CONNECTED_REALTIME -> ConnectionStatus.CONNECTED_REALTIME

                        realtimeStatus == ConnectionStatus.CONNECTING_REALTIME -> ConnectionStatus.CONNECTING_REALTIME

                        networkStatus == ConnectionStatus.CONNECTED -> ConnectionStatus.CONNECTED

                        else -> ConnectionStatus.DISCONNECTED
                    }
                }.distinctUntilChanged()
                    .collect { combinedStatus ->
                        val previousStatus = mutableStatus.value
                        Logger.b(RUNTIME_CONNECTION_MANAGER_TAG, "Combined status changed: $previousStatus -> $combinedStatus")
                        // The state is updated before the event is sent, so listeners that read
                        // status() on the event see the new value.
                        mutableStatus.update { combinedStatus }

                        eventDispatcher.dispatchAll(listOf(ConversationKitEvent.ConnectionStatusChanged(combinedStatus)))
                        // Plain CONNECTED occurs only when the network is up and the realtime
                        // client is neither connected nor connecting, which is when a connection
                        // attempt is due.
                        if (combinedStatus == ConnectionStatus.CONNECTED) {
                            connectFaye()
                        }

                        if (combinedStatus == ConnectionStatus.CONNECTED_REALTIME) {
                            // Trigger a user refresh on entering realtime.
                            // compareAndSet ensures only one refresh runs at a time.
                            if (refreshing.compareAndSet(false, true)) {
                                // The refresh runs in its own coroutine, so the collector keeps
                                // processing status changes while it runs.
                                coroutineScope.launch {
                                    try {
                                        Logger.b(RUNTIME_CONNECTION_MANAGER_TAG, "Triggering user refresh on realtime connection")
                                        refreshUserUseCase.execute()
                                    } finally {
                                        // The flag is reset even when the refresh throws or is
                                        // cancelled, so later realtime transitions can trigger a
                                        // refresh again.
                                        refreshing.set(false)
                                    }
                                }
                            } else {
                                Logger.b(RUNTIME_CONNECTION_MANAGER_TAG, "Skipping user refresh - refresh already in progress")
                            }
                        }
                    }
            }
    }

    private fun startDisconnectionEventMonitoring() {
        if (disconnectionMonitoringJob?.isActive == true) {
            Logger.i(
                RUNTIME_CONNECTION_MANAGER_TAG,
                "Disconnection event monitoring is already active. Skipping startDisconnectionEventMonitoring.",
            )
            return
        }

        disconnectionMonitoringJob =
            coroutineScope.launch {
                // Both event types call stopRealtimeConnection, which cancels this very job, so
                // the loop handles at most one such event per start.
                for (event in authenticationErrorHandler.events()) {
                    Logger.b(RUNTIME_CONNECTION_MANAGER_TAG, "Received disconnection event: $event")
                    when (event) {
                        is AuthenticationErrorHandler.AuthenticationEvent.UserRevoked -> {
                            Logger.b(RUNTIME_CONNECTION_MANAGER_TAG, "Disconnecting due to user revocation")
                            stopRealtimeConnection()
                        }

                        is AuthenticationErrorHandler.AuthenticationEvent.ReAuthenticationRequired -> {
                            Logger.b(RUNTIME_CONNECTION_MANAGER_TAG, "Disconnecting due to re-authentication requirement")
                            stopRealtimeConnection()
                        }
                    }
                }
            }
    }

    /**
     * This is a suspend function because connectFaye suspends. The immediate connect attempt comes
     * before monitoring restarts, so it does not wait for the combined status to reach CONNECTED.
     */
    suspend fun startRealtimeConnection() {
        Logger.b(RUNTIME_CONNECTION_MANAGER_TAG, "Starting realtime connection system")

        connectivityObserver.start()

        // Attempt to connect the Faye client immediately.
        connectFaye()

        startConnectionMonitoring()
        startDisconnectionEventMonitoring()
    }

    /**
     * Setting the job to null lets a later start launch a new job.
     */
    private fun stopConnectionMonitoring() {
        connectionMonitoringJob?.cancel()
        connectionMonitoringJob = null
    }

    private fun stopDisconnectionEventMonitoring() {
        disconnectionMonitoringJob?.cancel()
        disconnectionMonitoringJob = null
    }

    /**
     * Monitoring is cancelled before the client disconnects, so the client's move to DISCONNECTED
     * is not collected. status() keeps its last published value after a stop.
     */
    fun stopRealtimeConnection() {
        Logger.b(RUNTIME_CONNECTION_MANAGER_TAG, "Stopping realtime connection system")

        stopConnectionMonitoring()
        stopDisconnectionEventMonitoring()

        connectivityObserver.stop()
        sunCoFayeClient.disconnect()
    }

    private companion object {
        const val RUNTIME_CONNECTION_MANAGER_TAG = "RuntimeConnManager"
    }
}
