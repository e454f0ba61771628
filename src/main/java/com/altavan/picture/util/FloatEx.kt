/*
 * Formats a Float with two decimals using the default locale, so the decimal separator can be a
 * comma.
 */
package com.altavan.picture.util

fun Float.formatToTwoDecimals() = String.format("%.2f", this)
