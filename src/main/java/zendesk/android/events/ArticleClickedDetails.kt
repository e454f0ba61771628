/*
 * Immutable value pairing a numeric article id with its title; equality compares both fields.
 */
package zendesk.android.events

data class ArticleClickedDetails(
    val articleId: Long,
    val articleTitle: String
)
