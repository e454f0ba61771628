/*
 * Holds the analytics configuration: a base URL, an optional integration id, and a client id and
 * threshold that have defaults.
 */
package zendesk.analyticskit.android.model

data class AnalyticsSettings(
    val baseUrl: String,
    val integrationId: String?,
    val clientId: String = "00000000-0000-0000-0000-000000000000",
    val threshold: Int = 10
) {
    internal companion object
}
