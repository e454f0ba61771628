/*
 * Converts the public analytics model into internal DTOs, working down from the event to its user
 * action and then to its value. toDto copies the event fields and passes the nested action to
 * toUserActionDto, which passes the value on to toValueDto. toValueDto picks a branch by the
 * value's type, copies the common fields and adds the extra fields that type carries.
 */
@file:JvmName("AnalyticsEventKt")

package zendesk.analyticskit.android.model

import zendesk.analyticskit.android.internal.model.AnalyticsEventDto
import zendesk.analyticskit.android.internal.model.UserActionDto
import zendesk.analyticskit.android.internal.model.ValueDto
import zendesk.analyticskit.android.model.AnalyticsValueType.ArticleValueType
import zendesk.analyticskit.android.model.AnalyticsValueType.ConversationExtensionValueType
import zendesk.analyticskit.android.model.AnalyticsValueType.CustomizedAPIValueType
import zendesk.analyticskit.android.model.AnalyticsValueType.DefaultValueType
import zendesk.analyticskit.android.model.AnalyticsValueType.MessagingScreenValueType

/**
 * Copies each field one for one; the nested user action is the only field that gets converted.
 */
internal fun AnalyticsEvent.toDto() = AnalyticsEventDto(
    buid = buid,
    suid = suid,
    uuid = uuid,
    version = version,
    channel = channel,
    timestamp = timestamp,
    language = language,
    userAction = userAction.toUserActionDto()
)

/**
 * Category, action and label pass through unchanged, and the value is converted by toValueDto.
 */
internal fun UserAction.toUserActionDto() = UserActionDto(
    category = category,
    action = action,
    label = label,
    value = value.toValueDto()
)

/**
 * With no else branch, the compiler requires these cases to cover every AnalyticsValueType, so a
 * new subtype needs its own branch here; the is checks smart-cast type so each branch can read
 * that subtype's fields.
 */
internal fun Value.toValueDto() = when (type) {
    // DefaultValueType is matched by equality and sets none of the type-specific fields.
    DefaultValueType -> ValueDto(
        type = type.toAnalyticsName(),
        key = key,
        label = label,
        isPrivate = isPrivate,
        isInternal = isInternal,
        isRequired = isRequired,
        description = description,
        group = group,
        title = title
    )

    is ArticleValueType -> ValueDto(
        type = type.toAnalyticsName(),
        key = key,
        label = label,
        isPrivate = isPrivate,
        isInternal = isInternal,
        isRequired = isRequired,
        description = description,
        group = group,
        title = title,
        articleId = type.articleId
    )

    is CustomizedAPIValueType -> ValueDto(
        type = type.toAnalyticsName(),
        key = key,
        label = label,
        isPrivate = isPrivate,
        isInternal = isInternal,
        isRequired = isRequired,
        description = description,
        group = group,
        title = title,
        customizedApi = type.customizedApi
    )

    is ConversationExtensionValueType -> ValueDto(
        type = type.toAnalyticsName(),
        key = key,
        label = label,
        isPrivate = isPrivate,
        isInternal = isInternal,
        isRequired = isRequired,
        description = description,
        group = group,
        title = title,
        extensionId = type.extensionId,
        extensionName = type.extensionName
    )

    is MessagingScreenValueType -> ValueDto(
        type = type.toAnalyticsName(),
        key = key,
        label = label,
        isPrivate = isPrivate,
        isInternal = isInternal,
        isRequired = isRequired,
        description = description,
        group = group,
        title = title,
        screen = type.screen
    )
}
