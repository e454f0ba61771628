/*
 * Requests one runtime permission at a time through an ActivityResultRegistry and reports whether
 * it was granted. Add it as a lifecycle observer so that onCreate registers the launcher before
 * requestPermission is called. A permission that is already granted is answered at once, without
 * launching. Otherwise the callback is held until the registry returns the result.
 */
package zendesk.messaging.android.internal.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class RuntimePermissionLauncher(
    private val registry: ActivityResultRegistry,
    private val context: Context
) : DefaultLifecycleObserver {

    private lateinit var singlePermissionLauncher: ActivityResultLauncher<String>

    /**
     * Only one callback is held, so a second request made before the first result arrives replaces
     * it.
     */
    private var pendingCallback: PermissionResultCallback? = null

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        registerPermissionLauncher(owner)
    }

    private fun registerPermissionLauncher(owner: LifecycleOwner) {
        singlePermissionLauncher = registry.register(
            SINGLE_PERMISSION_KEY,
            owner,
            ActivityResultContracts.RequestPermission(),
        ) { isGranted ->
            pendingCallback?.invoke(isGranted)
            // Clearing the callback stops a later result from reaching a callback that has already
            // been answered.
            pendingCallback = null
        }
    }

    internal fun isPermissionGranted(permission: String) =
        (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)

    internal fun requestPermission(
        permission: String,
        callback: PermissionResultCallback?
    ) {
        if (isPermissionGranted(permission)) {
            callback?.invoke(true)
        } else {
            pendingCallback = callback
            // Calling this before onCreate throws UninitializedPropertyAccessException, because
            // the launcher is lateinit.
            singlePermissionLauncher.launch(permission)
        }
    }

    companion object {
        /**
         * A fixed key means this class makes one registration per registry.
         */
        private const val SINGLE_PERMISSION_KEY = "SINGLE_PERMISSION_KEY"
    }
}

private typealias PermissionResultCallback = (Boolean) -> Unit
