/*
 * Declares an empty singleton object that has no members.
 */
package com.altavan.community.utils

object PlayerUtil {

}
