/*
 * Backs the payment step. It requests a confirm-order preview built from a
 * CreatePreOrderParameter, submits the final order and reads the default address.
 */
package com.altavan.mall.repository

import com.altavan.mall.api.MallApi
import com.altavan.mall.model.CreatePreOrderParameter
import com.altavan.user.db.UserInfoDAO

class RepPaymentRepository(private val mallApi: MallApi, private val userDao: UserInfoDAO) :
    Repository {

    /**
     * with(parameter) passes the parameter's four fields to MallApi in the order the call expects.
     */
    suspend fun createPreOrder(parameter: CreatePreOrderParameter) = with(parameter) {
        mallApi.generateConfirmOrder(productId, productSkuCode, quantity, productType)
    }

    /**
     * Nullable product, SKU, gift and promoter values pass straight through, and this method adds
     * no checks.
     */
    suspend fun createOrder(
        addressId: Long, useIntegration: Long, productId: Long?, productSkuCode: String?,
        quantity: Int, productType: Int, receiveGiftId: Long?, promoterId: String?
    ) = mallApi.generateOrder(
        addressId, useIntegration, productId, productSkuCode, quantity, productType, receiveGiftId,
        promoterId
    )

    suspend fun getDefaultAddress() = mallApi.getScrollAdvice(0)

}
