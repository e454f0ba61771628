package zendesk.messaging.android.internal.permissions.compose

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.collections.immutable.ImmutableList

/**
 * Composable function that handles runtime permissions using Jetpack Compose.
 * This function launches a permission request for the provided list of permissions.
 *
 * @param permissionsList An immutable list of permissions to request.
 * @param onResult A callback function that receives the result of the permission request.
 */
@Composable
internal fun RuntimePermissionsHandler(
    permissionsList: ImmutableList<RuntimePermission>,
    onResult: (Set<Map.Entry<String, Boolean>>) -> Unit,
) {
    // The launcher is registered during composition and only launched from the effect below. Its
    // result maps each permission string to whether it was granted.
    val launcher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestMultiplePermissions(),
            onResult = { permissionsResult ->
                onResult(permissionsResult.entries)
            },
        )
    val permissions = permissionsList.map { it.permission }.toTypedArray()

    LaunchedEffect(permissionsList) {
        // For an empty list no request is made, so onResult is never called.
        if (permissions.isNotEmpty()) {
            launcher.launch(permissions)
        }
    }
}
