package com.altavan.picture.util.dalrivio

import android.content.Context
import com.pelvovik.api.SdkEntry

/**
 * Starts the video editor once the privacy notice is accepted. The editor takes the app key and
 * secret, and shows its export prompts through [SdkHandler]'s callback.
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
        return SdkEntry.initialize(context, appKey, appSecret, sdkHandler.exportCallBack)
    }
}
