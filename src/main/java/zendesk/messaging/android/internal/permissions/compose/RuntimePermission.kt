package zendesk.messaging.android.internal.permissions.compose

import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import zendesk.messaging.R

/**
 * Provides the list of dangerous permissions that require user intervention in the context of that SDK.
 * For their correct handling in our runtime permissions request logic.
 *
 * @property permission the standard android permission
 */
internal enum class RuntimePermission(
    val permission: String,
    @StringRes
    val rationaleResId: Int? = null,
) {
    /**
     * This permission exists only from API 33, so callers must check the SDK level before
     * requesting it.
     */
    @RequiresApi(33)
    POST_NOTIFICATIONS(android.Manifest.permission.POST_NOTIFICATIONS),
    CAMERA(android.Manifest.permission.CAMERA),
    /**
     * Only this entry supplies a rationale string. The others keep the null default.
     */
    READ_EXTERNAL_STORAGE(
        permission = android.Manifest.permission.READ_EXTERNAL_STORAGE,
        rationaleResId = R.string.zuia_attachment_permissions_rationale,
    )
}
