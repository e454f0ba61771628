/*
 * Singleton exposing an init entry point that takes a Context; its body runs no statements.
 */
package com.altavan.sportdv.utils

import android.content.Context

object BugllyHelper {


    fun init(context: Context) {
    }

}
