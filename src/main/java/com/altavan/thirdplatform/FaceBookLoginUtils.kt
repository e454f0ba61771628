/*
 * Wraps Facebook login for one activity. The constructor swaps in a fresh CallbackManager and
 * registers a login callback on the shared LoginManager. login() asks for email and
 * public_profile. On success, a Graph "me" request runs, and its JSON is copied into one reused
 * infoBean that is handed to the listener. Each outcome also sets the activity result code, so the
 * host must route the login result through getCallbackManager() for any of this to fire.
 */
package com.altavan.thirdplatform

import android.app.Activity
import android.os.Bundle

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.altavan.thirdplatform.facebook.bean.FaceBookLoginInfoBean

import org.json.JSONObject

open class FaceBookLoginUtils(
    val activity: Activity,
    private var callbackManager: CallbackManager
) {

    /**
     * Result codes given to activity.setResult: 1002 for success, 1003 for cancel and 1004 for
     * error.
     */
    private val successCode = 1002
    private val cancelCode = 1003
    private val errorCode = 1004
    private val successCodeLazy= lazy {successCode }
    private val cancelCodeLazy = lazy {  cancelCode }
    private val errorCodeLazy = lazy {  errorCode}
    /**
     * The bean is created on first access and then reused, so each successful login overwrites the
     * fields of the same object the listener may already hold.
     */
    private val infoBeanLazy = lazy { createEmptyInfoBean()}

    val infoBean: FaceBookLoginInfoBean
        get() = infoBeanLazy.value

    private val cancelCodeValue: Int
        get() = cancelCodeLazy.value

    private val errorCodeValue: Int
        get() = errorCodeLazy.value

    private val successCodeValue: Int
        get() = successCodeLazy.value

    /**
     * Returns the manager created in init, not the one passed to the constructor, because init
     * replaces that one.
     */
    open fun getCallbackManager(): CallbackManager {
        return callbackManager
    }

    private fun createEmptyInfoBean(): FaceBookLoginInfoBean {
        return FaceBookLoginInfoBean()
    }


    private val loginManager: LoginManager

    // 定义需要申请的权限
    private val permissions: List<String> = listOf("email", "public_profile")

    /**
     * Stays null until setListener is called; outcomes before that still set the activity result,
     * but no one is told.
     */
    private var listener: FaceBookLoginListener? = null

    init {
        // Each new instance registers another callback on the singleton LoginManager with its own
        // CallbackManager.
        loginManager = LoginManager.getInstance()
        // 创建 CallbackManager
        callbackManager = CallbackManager.Factory.create()

        // 注册回调
        loginManager.registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    activity.setResult(cancelCodeValue)
                    listener?.onCancel(activity.getString(R.string.login_cancel))
                }

                override fun onError(error: FacebookException) {
                    activity.setResult(errorCodeValue)
                    listener?.onError(activity.getString(R.string.login_failed))
                }

                override fun onSuccess(result: LoginResult) {
                    // The success code is set even when the token is null, and in that case the
                    // listener never hears back.
                    activity.setResult(successCodeValue)
                    // 登录成功后，请求用户的基本信息
                    val accessToken: AccessToken? = result.accessToken
                    if (accessToken != null) {
                        requestUserProfile(accessToken)
                    }
                }
            })
    }

    /**
     * Runs asynchronously, so onSuccess reaches the listener only after the Graph response
     * arrives, not during the login callback.
     */
    private fun requestUserProfile(accessToken: AccessToken) {
        val request: GraphRequest = GraphRequest.newMeRequest(
            accessToken
        ) { obj, response ->
            // 处理用户信息
            populateUserInfo(obj, response)
        }

        // 请求用户的基本信息，包括昵称、电子邮件和头像
        val parameters = Bundle()
        // Of these fields, populateUserInfo keeps only id, name, gender, email, picture and
        // locale.
        parameters.putString(
            "fields",
            "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name"
        )
        request.setParameters(parameters)
        request.executeAsync()
    }


    /**
     * 回调返回用户信息
     */
    private fun populateUserInfo(obj: JSONObject?, response: GraphResponse?) {
        // With a null object nothing is reported, so no listener method is called for that login.
        if (obj != null) {
            val id = obj.optString("id")
            val name = obj.optString("name")
            val gender = obj.optString("gender")
            val email = obj.optString("email")
            // For a response like {"picture":{"data":{"url":"u"}}}, photo becomes "u", while
            // picture and data keep the nested objects as JSON text.
            val picture = obj.optJSONObject("picture")
            val data = picture.optJSONObject("data")
            val pictureUrl = data.optString("url")
            val locale = obj.optString("locale")

            infoBean.run {
                this.id = id
                this.name = name
                this.email = email
                this.gender = gender
                this.picture = picture.toString()
                this.data = data.toString()
                this.photo = pictureUrl
                this.locale = locale
            }

            listener?.onSuccess(infoBean)
        }
    }

    fun login() {
        loginManager.logIn(activity, permissions)
    }

    open fun setListener(faceBookLoginListener: FaceBookLoginListener) {
        listener = faceBookLoginListener
    }

    interface FaceBookLoginListener {
        fun onSuccess(infoBean: FaceBookLoginInfoBean)
        fun onError(message: String)
        fun onCancel(message: String)
    }

}
