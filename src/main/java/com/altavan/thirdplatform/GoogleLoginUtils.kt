/*
 * Wraps Google sign-in with the email scope. init builds the client. startSignIn launches its
 * intent under requestCode. The caller turns that activity result into a Task and passes it to
 * handleSignInResult, which reports to signListener.
 */
package com.altavan.thirdplatform

import android.app.Activity
import android.content.Intent

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.altavan.commlib.LogUtil

/**
描述　　:登录utils
 */
open class GoogleLoginUtils(private val activity: Activity, listener: GoogleSignListener) {

    private var signListener: GoogleSignListener? = listener
    /**
     * Fixed at 10 and read-only outside the class, so the host can match onActivityResult against
     * it.
     */
    var requestCode: Int = 10
        private set

    private val signInClient: GoogleSignInClient

    init {
        // requestEmail on top of DEFAULT_SIGN_IN asks for the account email as well.
        val googleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        signInClient = GoogleSignIn.getClient(activity, googleSignInOptions)
    }

    interface GoogleSignListener {
        fun onSignInSuccess(account: GoogleSignInAccount?)
        fun onSignInFailure(message: String?)
    }

    /**
     * 处理授权
     */
    fun handleSignInResult(completedTask: Task<GoogleSignInAccount?>) {
        // getResult throws ApiException when sign-in failed. That exception is logged, and the
        // listener is notified of the failure unless the user cancelled.
        try {
            val account =
                completedTask.getResult(ApiException::class.java)
            // Getting here means getResult did not throw; a null account is still treated as a
            // failure.
            if (completedTask.isSuccessful) {
                if (account != null) {
                    // Callbacks go to the constructor listener unless replaced through
                    // setSignListener; if it is null, the result is dropped.
                    if (signListener != null) {
                        signListener!!.onSignInSuccess(account)
                    }
                    LogUtil.logVerbose("account" + account.account)
                } else if (signListener != null) {
                    signListener!!.onSignInFailure(activity.getString(com.altavan.commlib.R.string.conect_fail))
                }
            }
        } catch (e: ApiException) {
            LogUtil.logVerbose("signInResult:failed code=" + e.statusCode)
            // A cancel only writes the log line; for example, any other status code leads to the
            // conect_fail message.
            if (e.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                signListener?.onSignInFailure(activity.getString(com.altavan.commlib.R.string.conect_fail))
            }
        }
    }

    /**
     * Passing null silences all later outcomes.
     */
    open fun setSignListener(googleSignListener: GoogleSignListener?) {
        signListener = googleSignListener
    }

    open fun startSignIn() {
        val signInIntent: Intent = signInClient.getSignInIntent()
        activity.startActivityForResult(signInIntent, requestCode)
    }
}
