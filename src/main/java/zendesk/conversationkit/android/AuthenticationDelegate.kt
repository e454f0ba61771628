package zendesk.conversationkit.android

/**
 * Handles a failed authentication of the user. The result of handling the error is passed
 * to [onCompletion].
 */
fun interface AuthenticationDelegate {
    /**
     * As a fun interface, this can be a lambda; implementations report their outcome by calling
     * onCompletion.
     */
    fun handleAuthenticationError(throwable: Throwable, onCompletion: (String) -> Unit)
}
