/*
 * Holds one goods line for display: image URL, name, count, spec text, price and a Long jifen
 * value, plus a fixed sample instance from testData.
 */
package com.altavan.mall.model

data class Goods(
    val icon:String,
    val name:String,
    val count:Int,
    val spec:String,
    val money:Float,
    val jifen:Long,
) {
    companion object {
        fun testData() = Goods(
            icon = "https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it/u=333294395,1671364992&fm=26&gp=0.jpg",
            name = "Nimbus 品牌形象玩偶",
            count = 2,
            spec = "颜色：灰色",
            money = 590f,
            jifen = 4290L
        )
    }

    /**
     * Prefixes the count with a multiplication sign, so a count of 2 gives "×2".
     */
    fun getCount_X():String{
        return "×$count"
    }
}
