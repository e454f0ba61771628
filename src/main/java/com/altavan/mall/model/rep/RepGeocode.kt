/*
 * Holds only a single status string from a geocode reply.
 */
package com.altavan.mall.model.rep

data class RepGeocode(
    val status: String,
)
