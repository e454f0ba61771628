/*
 * Formats nullable numbers with exactly two decimals and returns "0.00" for null. For example,
 * 3.456 becomes "3.46" under DecimalFormat's default HALF_EVEN rounding. The decimal separator
 * follows the default locale.
 */
package com.altavan.commlib.utils

import java.text.DecimalFormat

fun Double?.formatDouble(): String {
	if (this == null) return "0.00"
	val decimalFormat = DecimalFormat("0.00")
	return decimalFormat.format(this)
}

fun Float?.formatFloat(): String {
	if (this == null) return "0.00"
	val decimalFormat = DecimalFormat("0.00")
	return decimalFormat.format(this)
}
