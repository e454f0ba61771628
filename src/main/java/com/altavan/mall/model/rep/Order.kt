/*
 * Parcelable order record that formats its points-plus-payment amount and its creation time as
 * display strings.
 */
package com.altavan.mall.model.rep

import android.os.Parcelable
import com.blankj.utilcode.util.TimeUtils
import kotlinx.parcelize.Parcelize

@Parcelize
data class Order(
    val orderId: Long,
    val customerId: Long,
    val customerEmail: String,
    val addressId: Long,
    val usedIntegrals: Long,
    val orderAmount: Float,
    var orderStatus: Int,
    var shoppingStatus: Int,
    val orderType: Int,
    val remarks: String,
    val createTime: String,
    val sourceType: Int,
    val orderSn: String,
    val payType: Int,
    val payAmount: Float,
    val freightAmount: Float,
    val isPromote: Int,
    val promoterId: String?,
    val shipCode: String?,
    val shipCompany: String?
) : Parcelable {

    /**
     * Joins points and payment without arithmetic, e.g. usedIntegrals 200 and payAmount 9.5 give
     * "200 + $9.5".
     */
    fun getMoney() = "$usedIntegrals + $" + "$payAmount";

    fun getOrderTime(): String {
        // Parsing succeeds only when the milliseconds are literally ".000Z"; other inputs yield
        // null.
        val date = TimeUtils.string2Date(createTime, "yyyy-MM-dd'T'HH:mm:ss.000Z")
        return if (date != null) {
            TimeUtils.date2String(date)
        } else {
            // Unparseable timestamps are shown exactly as received.
            createTime
        }
    }
}
