/*
 * Parcelable address entry that can hold nested child entries of the same type in its list.
 */
package com.altavan.commlib.bean

import android.os.Parcelable
import com.altavan.commlib.utils.cn.CN
import kotlinx.parcelize.Parcelize

@Parcelize
data class AddressBean(
    val code: String,
    val list: List<AddressBean>?,
    val name: String?,
    val phone_code: String?
): Parcelable,CN {
    override fun chinese(): String {
        // A null name yields an empty string rather than null.
        return name?:""
    }

}
