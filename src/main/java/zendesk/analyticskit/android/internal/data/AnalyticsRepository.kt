/*
 * Buffers analytics events in storage and uploads them to the service in batches sized by the
 * settings threshold. One mutex guards every storage access, so adding an event and the batch pass
 * that follows it run as a single step. Each added event starts a pass that sends only full
 * batches, while processAllAnalyticsEvents also sends the last partial batch. Events leave storage
 * only after their batch is sent without error.
 */
package zendesk.analyticskit.android.internal.data

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import zendesk.analyticskit.android.internal.model.AnalyticsEventsDto
import zendesk.analyticskit.android.internal.model.toAnalyticsEvent
import zendesk.analyticskit.android.internal.storage.AnalyticsStorage
import zendesk.analyticskit.android.model.AnalyticsEvent
import zendesk.analyticskit.android.model.AnalyticsSettings
import zendesk.analyticskit.android.model.toDto
import zendesk.logger.Logger

internal class AnalyticsRepository(
    private val analyticsSettings: AnalyticsSettings,
    private val analyticsService: AnalyticsService,
    private val analyticsStorage: AnalyticsStorage,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * Created once per repository, so every call on the same instance returns the same id.
     */
    private val sessionId: String = UUID.randomUUID().toString()
    private val mutex = Mutex()

    suspend fun enableInternalAnalytics(isEnabled: Boolean) =
        mutex.withLock {
            analyticsStorage.enableInternalAnalytics(isEnabled)
        }

    fun getSessionId() = sessionId

    suspend fun isInternalAnalyticsEnabled(): Boolean =
        mutex.withLock {
            analyticsStorage.isInternalAnalyticsEnabled()
        }

    suspend fun processEvent(event: AnalyticsEvent) =
        mutex.withLock {
            analyticsStorage.addAnalyticsEvent(event)
            processAnalyticsEvents(
                events = analyticsStorage.getAnalyticsEvents(),
            )
        }

    fun processAllAnalyticsEvents() {
        // Launched on the given scope, so this returns before the pass finishes.
        coroutineScope.launch {
            mutex.withLock {
                val events = analyticsStorage.getAnalyticsEvents()
                processAnalyticsEvents(events, forceFlush = true)
            }
        }
    }

    private suspend fun processAnalyticsEvents(
        events: List<AnalyticsEvent>,
        forceFlush: Boolean = false,
    ) {
        // Example with threshold 3 and five stored events: the chunks hold 3 and 2 events, and
        // without a forced flush only the first is sent while the 2 stay stored. The threshold
        // must be positive, because chunked rejects zero or negative sizes.
        events
            .chunked(analyticsSettings.threshold)
            .map { AnalyticsEventsDto(it.map { event -> event.toDto() }) }
            // Only full batches are sent, unless a flush is forced.
            .filter { it.events.size >= analyticsSettings.threshold || forceFlush }
            .forEach {
                // A failed batch is only logged and stays stored for a later pass, and the
                // remaining batches are still tried.
                sendAnalyticsEvents(it).fold(
                    onSuccess = { events -> storeEvents(events) },
                    onFailure = { e -> Logger.d("AnalyticsRepository", e.message) },
                )
            }
    }

    private suspend fun storeEvents(analyticsEventsDto: AnalyticsEventsDto) {
        // Maps the sent DTOs back to events so that the matching stored entries can be removed.
        val events = analyticsEventsDto.events.map { it.toAnalyticsEvent() }
        analyticsStorage.removeAnalyticsEvents(events)
    }

    private suspend fun sendAnalyticsEvents(
        events: AnalyticsEventsDto,
    ): Result<AnalyticsEventsDto> =
        withContext(ioDispatcher) {
            try {
                analyticsService.sendEvents(analyticsSettings.clientId, events)
                Result.success(events)
            } catch (e: Exception) {
                // Rethrown so that cancelling the coroutine stops it rather than being reported as
                // a failed send.
                if (e is CancellationException) throw e
                Result.failure(e)
            }
        }

    companion object
}
