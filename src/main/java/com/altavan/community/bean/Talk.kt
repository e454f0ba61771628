/*
 * Parcelable pair of an integer id and a name, so it can be placed in a Bundle.
 */
package com.altavan.community.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Talk(
    val id: Int,
    val name: String,
) : Parcelable {
}
