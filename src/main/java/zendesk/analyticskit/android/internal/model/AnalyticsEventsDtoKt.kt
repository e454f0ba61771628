/*
 * Maps deserialized analytics DTOs onto the public model types. toAnalyticsEvent copies the
 * top-level fields, hands the user action to toUserAction, which hands its value to toValue, and
 * toValue picks a value type from the DTO's type string. Type-specific fields that are null become
 * empty strings.
 */
@file:JvmName("AnalyticsEventsDtoKt")

package zendesk.analyticskit.android.internal.model

import zendesk.analyticskit.android.model.AnalyticsEvent
import zendesk.analyticskit.android.model.AnalyticsValueType
import zendesk.analyticskit.android.model.UserAction
import zendesk.analyticskit.android.model.Value

/**
 * Fields are copied one to one; only the nested value needs converting.
 */
internal fun toUserAction(dto: UserActionDto) = UserAction(
    name = dto.name,
    sdkVersion = dto.sdkVersion,
    timestamp = dto.timestamp,
    value = toValue(dto.value)
)

/**
 * The value type is built from this same DTO. For example, type "Article" with a null articleId
 * gives ArticleValueType with id "".
 */
internal fun toValue(dto: ValueDto): Value = Value(
    uiMode = dto.uiMode,
    screenName = dto.screenName,
    sdkGuid = dto.sdkGuid,
    value = dto.value,
    customerServiceRatings = dto.customerServiceRatings,
    emailSubmitted = dto.emailSubmitted,
    portalModule = dto.portalModule,
    messagingChannel = dto.messagingChannel,
    valueType = toAnalyticsValueType(dto)
)

// Unknown type names fall back to the default value type.
internal fun toAnalyticsValueType(
    dto: ValueDto
): AnalyticsValueType = when (dto.type) {
    "Article" -> AnalyticsValueType.ArticleValueType(
        id = dto.articleId ?: ""
    )

    "ConversationExtension" -> AnalyticsValueType.ConversationExtensionValueType(
        url = dto.extensionUrl ?: "",
        id = dto.extensionId ?: ""
    )

    "CustomizationAPI" -> AnalyticsValueType.CustomizedAPIValueType(
        method = dto.apiMethod ?: ""
    )

    "Default" -> AnalyticsValueType.DefaultValueType

    "ShowMessaging" -> AnalyticsValueType.MessagingScreenValueType(
        channelType = dto.channelType ?: ""
    )

    else -> AnalyticsValueType.DefaultValueType
}

/**
 * Entry point of the mapping chain: the top-level strings pass through unchanged, and the user
 * action goes through toUserAction.
 */
internal fun AnalyticsEventDto.toAnalyticsEvent(): AnalyticsEvent = AnalyticsEvent(
    buid = buid,
    suid = suid,
    uuid = uuid,
    version = version,
    channel = channel,
    timestamp = timestamp,
    acceptLanguage = acceptLanguage,
    userAction = toUserAction(userAction)
)
