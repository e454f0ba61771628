package zendesk.core.ui.android.internal.composable.richtext.annotatedString

import android.os.Build
import android.text.style.URLSpan
import android.text.util.Linkify
import androidx.compose.runtime.internal.StabilityInferred
import zendesk.core.ui.android.internal.InternalZendeskUIApi

/**
 * Utility class for extracting link information from text using Android's [Linkify].
 */
@InternalZendeskUIApi
@StabilityInferred(parameters = 1)
internal object LinkExtractor {
    /**
     * Detects web URLs in the text using Android's [Linkify].
     *
     * On API 29 and above, a custom URL span factory is supplied to [Linkify].
     * The detected links are then collected as [LinkInfo] objects.
     *
     * @param text The text to analyze
     * @return A list of [LinkInfo] objects containing URL and position information
     */
    internal fun findLinks(text: String): List<LinkInfo> {
        // Linkify attaches its spans to this instance in place, so the links are read back from it
        // at the end rather than from the Boolean that addLinks returns.
        val spannableString = TrackingSpannableString(text)

        @Suppress("MagicNumber")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The overload that takes a URLSpan factory exists only from API 29, hence the version
            // check; the factory wraps each detected url in a plain URLSpan.
            Linkify.addLinks(
                spannableString,
                Linkify.WEB_URLS,
            ) { url -> createUrlSpan(url) }
        } else {
            // Below API 29, Linkify creates its own URLSpan for each web URL.
            Linkify.addLinks(
                spannableString,
                Linkify.WEB_URLS,
            )
        }

        return spannableString.getLinkInfos()
    }

    /**
     * Creates a URLSpan with the specified URL.
     *
     * @param url The URL to use in the span
     * @return A new URLSpan instance
     */
    private fun createUrlSpan(url: String): URLSpan {
        return URLSpan(url)
    }
}
