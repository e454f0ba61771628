/*
 * Bundles an order, an order item and an optional payment order id for passing in a Parcel.
 */
package com.altavan.mall.model.rep

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class BayOrderResult(val orderItem: OrderItem,
                          val order: Order,
                          val payOrderId: String?
) : Parcelable
