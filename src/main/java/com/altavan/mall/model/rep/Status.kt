/*
 * Maps an order status, and for order status 1 also a goods status, to a label string read from
 * resources.
 */
package com.altavan.mall.model.rep

import com.blankj.utilcode.util.StringUtils
import com.altavan.mall.R

object Status {
    /**
     * Goods status only matters when orderStatus is 1; there goods 0 gives the same label as order
     * 0, and goods 2 the same label as order 3.
     */
    fun getGoodsStatusText(orderStatus: Int, goodsStatus: Int): String {
        val text: String
        when (orderStatus) {
            0 -> {
                text = StringUtils.getString(R.string.mall_text_109)
            }
            1 -> {
                when (goodsStatus) { //商品状态
                    0 -> {
                        text = StringUtils.getString(R.string.mall_text_109)
                    }
                    1 -> {
                        text = StringUtils.getString(R.string.mall_text_39)
                    }
                    2 -> {
                        text = StringUtils.getString(R.string.mall_text_37)
                    }
                    else -> {//其他(兜底)
                        text = StringUtils.getString(R.string.mall_text_42)
                    }
                }
            }
            2 -> {
                text = StringUtils.getString(R.string.mall_text_36)
            }
            3 -> {
                text = StringUtils.getString(R.string.mall_text_37)
            }
            else -> {//其他(兜底)
                // Any unlisted order status, such as 5 or -1, gets the same label as an unlisted
                // goods status.
                text = StringUtils.getString(R.string.mall_text_42)
            }
        }
        return text
    }
}
