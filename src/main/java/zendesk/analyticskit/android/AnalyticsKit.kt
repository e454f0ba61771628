package zendesk.analyticskit.android

import zendesk.analyticskit.android.model.AnalyticsEvent

/**
 * Provides ability to collect and then send analytics events.
 */
public interface AnalyticsKit {

    /**
     * Send a new event
     *
     * @param event The [AnalyticsEvent] to be sent.
     */
    public suspend fun sendEvent(event: AnalyticsEvent)

    /**
     * Gets the current session identifier.
     *
     * @return The unique identifier for the current session,
     * or null if no session is available.
     */
    public fun getSessionId(): String?

    public suspend fun flush(): Boolean

    /**
     * Set if the analytics is enabled or not
     *
     * @param enabled true to enable analytics data collection,
     * false to disable it.
     */
    public suspend fun setTrackingEnabled(enabled: Boolean)
}
