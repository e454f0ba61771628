/*
 * A predicate that accepts every response, returning true without inspecting it.
 */
package com.altavan.sportdv.net.protocol.mstart

internal object StartWorkModeFilter : (Any) -> Boolean {
    override fun invoke(response: Any): Boolean = true
}
