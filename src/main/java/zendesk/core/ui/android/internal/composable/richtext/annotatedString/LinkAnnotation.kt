package zendesk.core.ui.android.internal.composable.richtext.annotatedString

import androidx.compose.runtime.internal.StabilityInferred
import zendesk.core.ui.android.internal.InternalZendeskUIApi

/**
 * Represents different types of text links that can be detected in rich text content.
 *
 * Each variant corresponds to a different kind of link target.
 *
 * @property text The text of the link
 */
@InternalZendeskUIApi
public sealed class LinkAnnotation(
    public val text: String,
) {
    /**
     * A regular URL link.
     *
     * @param url The target URL
     */
    @StabilityInferred(parameters = 1)
    @InternalZendeskUIApi
    public data class Url(public val url: String) : LinkAnnotation(url)

    /**
     * An email link.
     *
     * @param emailAddress The email address
     */
    @StabilityInferred(parameters = 1)
    @InternalZendeskUIApi
    public data class Email(public val emailAddress: String) : LinkAnnotation(emailAddress)

    /**
     * A phone number link.
     *
     * @param phoneNumber The phone number
     */
    @StabilityInferred(parameters = 1)
    @InternalZendeskUIApi
    public data class Phone(public val phoneNumber: String) : LinkAnnotation(phoneNumber)

    /**
     * Plain text content that should not be treated as a link.
     *
     * @param normalText The non-link text content
     */
    @StabilityInferred(parameters = 1)
    @InternalZendeskUIApi
    public data class None(public val normalText: String) : LinkAnnotation(normalText)
}
