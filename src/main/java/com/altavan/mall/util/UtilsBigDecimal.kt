package com.altavan.mall.util

import java.math.BigDecimal

/**
 * Parsing strings keeps inputs exact before the result goes back to Double. For example, "0.1"
 * plus "0.2" gives exactly 0.3.
 */
object UtilsBigDecimal {

    @JvmStatic
    fun  add2(d1:String,d2:String):Double{

        // A string that is not a decimal number throws NumberFormatException here and in the other
        // helpers.
        val result = BigDecimal(d1).add(BigDecimal(d2))
        return result.toDouble()
    }
    @JvmStatic
    fun  subtract2(d1:String,d2:String):Double{

        val result = BigDecimal(d1).subtract(BigDecimal(d2))
        return result.toDouble()
    }
    @JvmStatic
    fun  divide2(d1:String,d2:String):Double{

        // No scale or rounding is given, so a divisor of "0" or a non-terminating quotient such as
        // "1" / "3" throws ArithmeticException.
        val result = BigDecimal(d1).divide(BigDecimal(d2))
        return result.toDouble()
    }

    @JvmStatic
    fun  multiply2(d1:String,d2:String):Double{

        val result = BigDecimal(d1).multiply(BigDecimal(d2))
        return result.toDouble()
    }
}
