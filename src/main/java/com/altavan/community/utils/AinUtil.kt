/*
 * Holds a shared list of float values and one shared Random.
 */
package com.altavan.community.utils

import java.util.Random

object AinUtil {
    @JvmField
    val scores = mutableListOf<Float>(5f, 4.5f, 4.8f, 5.5f, 5.8f, 6f, 6.5f)
    @JvmField
    val random = Random()
}
