/*
 * Holds one loaded page: an untyped, nullable list and whether more follows.
 */
package com.altavan.picture.entity

data class MediaData(
    var isHasNextMore: Boolean,
    var data: List<*>?
)
