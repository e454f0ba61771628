package com.altavan.picture.util

import android.os.Build

/**
 * Android version checks of the picker.
 */
object SdkVersionUtils {
    /** Android 10 (Q) or newer: shared media is reached through content URIs. */
    @JvmStatic
    fun checkedAndroid_Q(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
