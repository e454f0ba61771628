/*
 * Declares a handler that receives a failure and answers asynchronously by passing a String to the
 * callback.
 */
package zendesk.android

interface ZendeskAuthenticationDelegate {

    fun handleError(throwable: Throwable, callback: (String) -> Unit)
}
