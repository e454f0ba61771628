package zendesk.conversationkit.android.internal.user

import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import retrofit2.HttpException
import zendesk.conversationkit.android.AuthenticationDelegate
import zendesk.conversationkit.android.ConversationKit
import zendesk.conversationkit.android.ConversationKitResult
import zendesk.conversationkit.android.getOrNull
import zendesk.conversationkit.android.internal.Effect
import zendesk.conversationkit.android.internal.exception.JwtIsExpiredException
import zendesk.conversationkit.android.internal.extension.isExpired
import zendesk.conversationkit.android.internal.user.data.UserActionProcessorRepository
import zendesk.conversationkit.android.model.RestRetryPolicy
import zendesk.logger.Logger

/**
 * Wraps a request block so that an expired stored JWT or an HTTP 401 triggers a JWT refresh
 * through the ConversationKit authentication delegate and a retry, an HTTP 403 triggers
 * re-authentication, and repeated failure ends in a UserRevoked event and effect.
 */
internal class DefaultAuthenticationErrorHandler(
    private val userActionProcessorRepository: UserActionProcessorRepository,
    private val jwtDecoder: Jwt.Decoder = Jwt.Decoder(),
    private val restRetryPolicy: RestRetryPolicy
) : AuthenticationErrorHandler {

    /**
     * Shared across all calls and reset to 0 only after a retried block succeeds, so failed
     * attempts from earlier calls count toward maxRetries.
     */
    private var retryCount: Int = 0
    /**
     * Used as a success flag during a retry: set false before a retry starts and true once the
     * retried block returns, which ends the retry loop.
     */
    private var jwtExpired: Boolean = false
    private val authEvents = Channel<AuthenticationErrorHandler.AuthenticationEvent>(Channel.BUFFERED)

    override val events: Channel<AuthenticationErrorHandler.AuthenticationEvent> = authEvents

    /**
     * Held only while one coroutine waits on the delegate, so concurrent callers share a single
     * JWT fetch.
     */
    private val mutex = Mutex()

    override suspend fun executeWithAuthErrorHandling(block: suspend () -> Effect): Effect =
        try {
            val u: zendesk.conversationkit.android.model.User =
                userActionProcessorRepository.getUser()
            when {
                // Checked before running the block, so a JWT known to be expired is refreshed up
                // front instead of waiting for a 401; once maxRetries is reached the block runs as
                // is.
                isJwtExpired(u.jwt) &&
                    retryCount < restRetryPolicy.maxRetries -> {
                    jwtExpired = false
                    retryInvalidAuthentication(JwtIsExpiredException(), block)
                }

                else -> {
                    block()
                }
            }
        } catch (exception: HttpException) {
            // Only 401 and 403 are handled here; any other HTTP status reaches the caller
            // unchanged.
            when (exception.code()) {
                HTTP_UNAUTHORIZED_CODE -> {
                    jwtExpired = false
                    retryInvalidAuthentication(exception, block)
                }

                HTTP_FORBIDDEN_CODE -> reAuthenticateUser(exception)

                else -> throw exception
            }
        }

    /**
     * trySend does not suspend on the buffered channel; if the send fails, the event is dropped.
     */
    override fun handleUserRevoked(error: Throwable?): Effect.UserAccessRevoked {
        authEvents.trySend(AuthenticationErrorHandler.AuthenticationEvent.UserRevoked)
        Logger.i(TAG, "Sent UserRevoked event")

        // A given error becomes a Failure result; a null error becomes Success(Unit).
        val result =
            error
                ?.let<Throwable, ConversationKitResult<Unit>> { ConversationKitResult.Failure(it) }
                ?: ConversationKitResult.Success(Unit)

        return Effect.UserAccessRevoked(result)
    }

    private fun isJwtExpired(jwt: String?): Boolean {
        // A null JWT or one that fails to decode counts as not expired.
        val decodedJwt = jwt?.let { jwtDecoder.decode(it).getOrNull() }
        return decodedJwt?.isExpired() ?: false
    }

    /**
     * Suspends until the delegate calls back with a new JWT; cancellation, including a withTimeout
     * expiry, stops the wait.
     */
    private suspend fun onInvalidAuthSuspend(
        delegate: AuthenticationDelegate,
        error: Throwable
    ) = suspendCancellableCoroutine<String> { cont: CancellableContinuation<String> ->
        delegate.handleAuthenticationError(error) { jwt -> cont.resume(jwt) }
    }

    /**
     * When we get a 403 from the endpoint we attempt to re-authenticate with the appId and userId.
     */
    private suspend fun reAuthenticateUser(exception: HttpException): Effect =
        if (userActionProcessorRepository.isReAuthenticating()) {
            // we have already attempted an APP_ID/USER_ID authentication unsuccessfully,
            // give up and issue a UserRevoked.
            handleUserRevoked(exception)
        } else {
            // mark that we are currently attempting authentication with the APP_ID/USER_ID credentials.
            userActionProcessorRepository.setReAuthenticating(true)
            // The event is sent before the user is read, so listeners are notified even when the
            // result is UserRevoked.
            authEvents.trySend(AuthenticationErrorHandler.AuthenticationEvent.ReAuthenticationRequired)
            Logger.i(TAG, "Sent ReAuthenticationRequired event")
            val u: zendesk.conversationkit.android.model.User =
                userActionProcessorRepository.getUser()
            u.jwt
                ?.let { authToken ->
                    Effect.ReAuthenticateUser(authToken)
                }
                ?: handleUserRevoked(exception)
        }

    /**
     * Mutex is used to make sure that only one request for a JWT is executed at a time.
     * While the stored JWT is expired and retryCount < maxRetries we try and get a new one.
     */
    private suspend fun retrieveJWT(
        delegate: AuthenticationDelegate,
        e: Exception
    ) {
        var throwable = e
        // Re-reading the stored user on every pass lets a JWT saved by another coroutine end the
        // loop.
        while (isJwtExpired(userActionProcessorRepository.getUser().jwt) &&
            retryCount < restRetryPolicy.maxRetries
        ) {
            // Locking an empty block just waits for the current holder to finish; the loop then
            // re-checks the stored JWT before asking the delegate again.
            if (mutex.isLocked) {
                // another fetch is in progress, wait for it to finish and check again
                mutex.withLock { }
            } else {
                mutex.withLock {
                    try {
                        withTimeout(restRetryPolicy.timeoutMillis) {
                            onInvalidAuthSuspend(delegate, throwable)
                        }.let { jwt ->
                            userActionProcessorRepository.updateJwt(jwt)
                            Logger.i(TAG, "Completed JWT fetch from Delegate. Retry: ${retryCount + 1}")
                            // retryCount grows whether the delegate returns a token or fails, so
                            // the loop stops after maxRetries attempts.
                            retryCount++
                        }
                    } catch (e: Exception) {
                        // A timeout from withTimeout is a CancellationException and is rethrown
                        // like any cancellation; other failures count as one retry.
                        when (e) {
                            is CancellationException -> throw e
                            else -> {
                                Logger.e(TAG, "Failed to fetch JWT from delegate.")
                                retryCount++
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called on a 401 or an expired JWT: refreshes the JWT through the delegate and retries.
     * If no delegate attached then return a UserRevoked
     */
    private suspend fun retryInvalidAuthentication(
        originalException: Exception,
        block: suspend () -> Effect
    ): Effect {
        // Holds the result of the last successful run of the block and is returned only when
        // jwtExpired is true.
        var effect: Effect = Effect.None
        val delegate: AuthenticationDelegate =
            ConversationKit.authenticationDelegate ?: return handleUserRevoked(originalException)

        // Example with maxRetries = 3: a 401 while the stored JWT is not expired skips the
        // delegate fetch, so each failing block raises retryCount from 0 to 1, 2, then 3, the loop
        // ends, and UserRevoked is returned.
        while (retryCount < restRetryPolicy.maxRetries && !jwtExpired) {
            // Saved so that a failed attempt is counted only once, whether retrieveJWT or this
            // loop raises retryCount.
            val retriesBefore = retryCount
            retrieveJWT(delegate, originalException)
            try {
                effect = block()
                // Setting the flag and clearing retryCount together ends the loop and gives later
                // calls a full set of retries.
                jwtExpired = true
                retryCount = 0
            } catch (e: Exception) {
                when {
                    e is CancellationException -> throw e
                    // Once the retries are used up, the block's own exception is rethrown rather
                    // than turned into UserRevoked.
                    retryCount >= restRetryPolicy.maxRetries -> {
                        Logger.e(TAG, "Failed to fetch JWT from delegate.")
                        throw e
                    }
                    retryCount == retriesBefore -> retryCount++
                }
            }
        }

        // Reached when the retries are used up without a successful block, or when the loop never
        // runs because retryCount is already at maxRetries.
        return if (jwtExpired) effect else handleUserRevoked(originalException)
    }

    private companion object {
        private const val HTTP_UNAUTHORIZED_CODE = 401
        private const val HTTP_FORBIDDEN_CODE = 403
        private const val TAG = "AuthenticationErrorHandler"
    }
}
