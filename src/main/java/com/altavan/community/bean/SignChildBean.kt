/*
 * Parcelable model pairing an id, a type, optional picture strings and a daily count with a list
 * of nested reward entries.
 */
package com.altavan.community.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SignChildBean(
    val id: Int,
    val type: Int,
    val minPic: String? = null,
    val maxPic: String? = null,
    val everydayCount: Int,
    val childList: List<SignRewardChildBean>
) : Parcelable {
    /**
     * Each reward entry is itself Parcelable, so the list can be written into a Parcel along with
     * its parent.
     */
    @Parcelize
    data class SignRewardChildBean(
        val integrals: Int,
        val superGold: Int,
        val minPic: String
    ) : Parcelable
}
