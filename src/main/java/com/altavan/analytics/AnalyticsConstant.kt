/*
 * Declares an empty singleton object in the analytics package.
 */
package com.altavan.analytics

object AnalyticsConstant
