/*
 * Immutable pair of an address and its detail string, both non-null.
 */
package com.altavan.community.bean

data class LocalAddress(
    val address: String,
    val addressDetail: String,
)
