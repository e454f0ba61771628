/*
 * Declares an empty singleton object with no members or state.
 */
package com.altavan.sportdv.utils

object GooglePlayInnerAppHelper
