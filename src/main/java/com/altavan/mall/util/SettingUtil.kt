/*
 * Declares an empty singleton object that holds no state or behaviour.
 */
package com.altavan.mall.util

object SettingUtil
