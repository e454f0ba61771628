/*
 * Handles any throwable only by printing its stack trace to standard error.
 */
package com.altavan.community.ui.dynamics

object DynamicDetailsInitViewErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = throwable.printStackTrace()

}
