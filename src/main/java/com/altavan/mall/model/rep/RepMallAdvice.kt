/*
 * Holds one advice entry: id, description text, integer open flag and type.
 */
package com.altavan.mall.model.rep

data class RepMallAdvice(
    val id: Int,
    val describe: String,
    val isOpen: Int,
    val type: Int,
)
