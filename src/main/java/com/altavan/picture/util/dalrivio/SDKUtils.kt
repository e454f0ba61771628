package com.altavan.picture.util.dalrivio

import android.content.Context
import com.dalrivio.api.BaseSdkEntry
import com.pelvovik.api.SdkEntry

/**
 * Starts the video editor once the privacy notice is accepted. The editor takes the app key and
 * secret, and shows its export prompts through [SdkHandler]'s callback; the speech service's
 * secret pair (speech to captions) goes to the editors' speech models.
 */
object SDKUtils {

    private val sdkHandler = SdkHandler()

    fun initializeSdk(
        context: Context,
        appId: String,
        license: String,
        licenseUrl: String,
        appKey: String,
        debug: Boolean,
        appSecret: String,
        secretId: String,
        secretKey: String
    ): Boolean {
        BaseSdkEntry.setTencentKey(secretId, secretKey)
        return SdkEntry.initialize(context, appKey, appSecret, sdkHandler.exportCallBack)
    }
}
