package zendesk.messaging.android.internal.permissions

/**
 * Interface to request a runtime permission.
 */
internal fun interface RuntimePermissionRequester {

    /**
     * Request a runtime permission.
     *
     * @param permission The permission to request.
     * @param resultCallback The callback to be invoked when the request completes.
     * The callback takes a boolean indicating whether the permission was granted.
     */
    fun requestPermission(permission: String, resultCallback: ((Boolean) -> Unit)?)
}
