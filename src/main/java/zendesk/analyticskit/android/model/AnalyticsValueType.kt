package zendesk.analyticskit.android.model

/**
 * Converts [AnalyticsValueType] to its [String] name.
 */
fun AnalyticsValueType.toAnalyticsName(): String = when (this) {
    is AnalyticsValueType.DefaultValueType -> "Default"
    is AnalyticsValueType.ConversationExtensionValueType -> "ConversationExtension"
    is AnalyticsValueType.ArticleValueType -> "Article"
    is AnalyticsValueType.CustomizedAPIValueType -> "CustomizationAPI"
    is AnalyticsValueType.MessagingScreenValueType -> "ShowMessaging"
}
