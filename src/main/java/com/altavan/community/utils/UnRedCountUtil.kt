/*
 * Process-wide singleton with a public mutable observer list; callers add to it directly.
 */
package com.altavan.community.utils

object UnRedCountUtil {
    val observers = mutableListOf<UnRedCountObserver>()

    fun removeObserver(observer: UnRedCountObserver) {
        this.observers.remove(observer)
    }
}
