/*
 * Parcelable sign-in entry with optional images, a daily count and a list of nested reward
 * children.
 */
package com.altavan.mall.model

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
):Parcelable {
    /**
     * Must itself be Parcelable so the parent's childList can be parcelized.
     */
    @Parcelize
    data class SignRewardChildBean(
        val integrals: Int,
        val superGold: Int,
        val minPic: String
    ) : Parcelable
}
