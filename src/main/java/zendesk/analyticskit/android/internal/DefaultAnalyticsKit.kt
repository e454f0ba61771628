/*
 * Implements the public analytics interface by handing every call to a single AnalyticsRepository,
 * so session, event and enablement state all live in that repository.
 */
package zendesk.analyticskit.android.internal

import zendesk.analyticskit.android.AnalyticsKit
import zendesk.analyticskit.android.internal.data.AnalyticsRepository
import zendesk.analyticskit.android.model.AnalyticsEvent

internal class DefaultAnalyticsKit(
    private val analyticsRepository: AnalyticsRepository
) : AnalyticsKit {

    /**
     * processAllAnalyticsEvents runs during construction, before any caller can send an event.
     */
    init {
        analyticsRepository.processAllAnalyticsEvents()
    }

    override suspend fun sendEvent(event: AnalyticsEvent) {
        analyticsRepository.processEvent(event)
    }

    override fun getSessionId(): String? = analyticsRepository.getSessionId()

    override suspend fun flush(): Boolean {
        return analyticsRepository.isInternalAnalyticsEnabled()
    }

    override suspend fun setTrackingEnabled(enabled: Boolean) {
        analyticsRepository.enableInternalAnalytics(enabled)
    }
}
