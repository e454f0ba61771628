/*
 * Handles reward gifts. It lists received boxes by type, lets only verified users claim a gift,
 * and turns a claimed goods gift into an order.
 */
package com.altavan.mall.repository

import com.blankj.utilcode.util.StringUtils
import com.altavan.mall.R
import com.altavan.mall.api.MallApi
import com.altavan.mall.model.exception.AppException
import com.altavan.mall.model.rep.ApiResponse
import com.altavan.mall.model.rep.OrderAddress
import com.altavan.mall.model.rep.RepReward
import com.altavan.user.bean.UserInfo
import com.altavan.user.db.UserInfoDAO

class RewardRepository(private val mallApi: MallApi, private val userDao: UserInfoDAO) : Repository {

    suspend fun getRewardList(type: Int) = mallApi.getReceivedBoxList(type)

    suspend fun claimGift(giftId: Long): Any {
        // blockingFirst blocks the calling thread until the first user-info emission arrives, and
        // the cast throws if that value is not a UserInfo.
        with(userDao.observeUserInfo().blockingFirst() as UserInfo) {
            // An isVerify of 0 stops the claim with AppException code -100 before any network
            // call.
            if (this.isVerify == 0) {
                throw AppException(-100, StringUtils.getString(R.string.mall_text_96))
            }
        }
        return mallApi.receiveGift(giftId)
    }

    suspend fun userReceivedGoodsGift(address: OrderAddress, gift: RepReward): Any {
        // The claim uses the gift's config id, while the order below references the gift's own id.
        val rewardResult = claimGift(gift.ocSignGiftConfigId) as ApiResponse<*>
        if (rewardResult.isSuccess()) {
            // The order is sent with 0 integration, quantity 1 and product type 1, and with no SKU
            // or promoter.
            return mallApi.generateOrder(
                address.addressId, 0, gift.productId,
                null, 1, 1, gift.id, null
            )
        } else {
            // A failed claim is rethrown with its code and responseMsg, so no order is created.
            throw AppException(rewardResult.code, rewardResult.responseMsg)
        }
    }



}
