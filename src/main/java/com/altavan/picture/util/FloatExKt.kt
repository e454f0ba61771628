/*
 * Renders a Float as text with exactly two decimal places.
 */
package com.altavan.picture.util

/**
 * Uses the default locale, so 3.14159f may become "3,14".
 */
fun Float.formatTwoDecimals() =  String.format("%.2f", this)
