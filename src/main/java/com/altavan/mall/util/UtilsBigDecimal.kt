package com.altavan.mall.util

import java.math.BigDecimal
import java.math.MathContext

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

        // The quotient is rounded to DECIMAL128 precision, so a non-terminating quotient such as
        // "1" / "3" still gives a result; a divisor of "0" follows Double division.
        val divisor = BigDecimal(d2)
        if (divisor.signum() == 0) return BigDecimal(d1).toDouble() / 0.0
        val result = BigDecimal(d1).divide(divisor, MathContext.DECIMAL128)
        return result.toDouble()
    }

    @JvmStatic
    fun  multiply2(d1:String,d2:String):Double{

        val result = BigDecimal(d1).multiply(BigDecimal(d2))
        return result.toDouble()
    }
}
