package zendesk.core.ui.android.internal.composable.richtext.annotatedString

import android.text.style.CharacterStyle
import android.text.style.URLSpan
import androidx.compose.runtime.internal.StabilityInferred
import zendesk.core.ui.android.internal.InternalZendeskUIApi

/**
 * Represents counts of different types of links.
 *
 * This data class tracks:
 * - URLs (links that are neither mailto: nor tel:)
 * - Email addresses (mailto: links)
 * - Phone numbers (tel: links)
 *
 * It provides utility methods to:
 * - Count different types of spans (links, emails, phones)
 * - Combine link counts from multiple sources
 *
 * @property urls Number of standard URL links
 * @property emails Number of email links
 * @property phoneNumbers Number of phone number links
 */
@InternalZendeskUIApi
@StabilityInferred(parameters = 1)
public data class Links(
    public val urls: Int = 0,
    public val emails: Int = 0,
    public val phoneNumbers: Int = 0,
) {
    /**
     * Updates the link counter based on the type of span found.
     *
     * Increments the appropriate counter based on the URL scheme:
     * - mailto: increments emails count
     * - tel: increments phone number count
     * - Any other scheme increments URL count
     *
     * Spans that are not [URLSpan]s are ignored.
     *
     * @param span The span to count
     * @return A new [Links] instance with updated counts
     */
    public fun countSpan(span: CharacterStyle): Links {
        // Only a URLSpan carries a url. Any other style leaves the counts unchanged and returns
        // this same instance.
        if (span is URLSpan) {
            return when {
                // The prefix checks are case-sensitive, so "MAILTO:" or "Tel:" is counted as a
                // URL. An empty url also falls through to the URL count.
                span.url.startsWith("mailto:") -> copy(emails = emails + 1)
                span.url.startsWith("tel:") -> copy(phoneNumbers = phoneNumbers + 1)
                else -> copy(urls = urls + 1)
            }
        }
        // Returning this rather than a copy lets callers fold over all spans with countSpan
        // without allocating for non-link styles.
        return this
    }

    /**
     * Combines link counts from another [Links] instance.
     *
     * Adds the counts of each link type together.
     *
     * @param other Another [Links] instance to add
     * @return A new [Links] instance with combined counts
     */
    public operator fun plus(other: Links): Links =
        Links(
            urls = urls + other.urls,
            emails = emails + other.emails,
            phoneNumbers = phoneNumbers + other.phoneNumbers,
        )
}
