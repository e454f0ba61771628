/*
 * Fills each item_pay_goods row from a RepMallGoods with its image, its name and a price built
 * from points and cash.
 */
package com.altavan.mall.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.mall.R
import com.altavan.mall.model.rep.RepMallGoods
import com.altavan.mall.util.ext.loadImage
import com.altavan.mall.util.ext.setGoodsPrice

class LikeGoodsAdapter : BaseQuickAdapter<RepMallGoods, BaseViewHolder>(R.layout.item_pay_goods) {
    override fun convert(helper: BaseViewHolder, item: RepMallGoods) {
        helper.loadImage(R.id.goods_image, item.pic)
        helper.setText(R.id.goods_name, item.name)
        // Both giftPoint and price go into one view; setGoodsPrice decides how they are combined.
        helper.setGoodsPrice(R.id.goods_price, item.giftPoint, item.price)

    }
}
