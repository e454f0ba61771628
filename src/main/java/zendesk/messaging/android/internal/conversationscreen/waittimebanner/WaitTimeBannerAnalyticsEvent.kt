/*
 * The two analytics events the wait time banner can report: agent queued and agent assigned.
 */
package zendesk.messaging.android.internal.conversationscreen.waittimebanner

internal sealed interface WaitTimeBannerAnalyticsEvent {

    data object TrackAgentQueued : WaitTimeBannerAnalyticsEvent

    data object TrackAgentAssigned : WaitTimeBannerAnalyticsEvent
}
