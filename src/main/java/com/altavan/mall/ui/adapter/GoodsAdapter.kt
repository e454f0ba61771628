/*
 * Binds each RepMallGoods to one item_goods row: image, name, current price and a struck-through
 * original price, plus a discount label whose visibility comes from commissionPrice.
 */
package com.altavan.mall.ui.adapter

import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.commlib.utils.formatFloat
import com.altavan.mall.R
import com.altavan.mall.model.rep.RepMallGoods
import com.altavan.mall.util.ext.loadImageOrEmpty

class GoodsAdapter : BaseQuickAdapter<RepMallGoods, BaseViewHolder>(R.layout.item_goods) {
    override fun convert(helper: BaseViewHolder, item: RepMallGoods) {
        helper.loadImageOrEmpty(R.id.goods_image, item.pic)
        helper.setText(R.id.goods_name, item.name)
        // The first dollar sign is a literal character and the second opens the template, so the
        // formatted price is shown with a leading dollar sign.
        helper.setText(R.id.goods_price, "$${item.price.formatFloat()}")
        helper.setText(R.id.or_goods_price, "$${item.originalPrice.formatFloat()}")
        (helper.getView(R.id.or_goods_price) as? TextView)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        helper.setGone(R.id.discount, !item.commissionPrice.isNullOrEmpty())
        helper.setText(R.id.discount, item.commissionPrice.toString() + "% off")

    }
}
