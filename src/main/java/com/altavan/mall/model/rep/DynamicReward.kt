/*
 * Describes a point reward after a task as parcelable text fields, all nullable and defaulting to
 * null, so any subset can be filled.
 */
package com.altavan.mall.model.rep

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
class DynamicReward(
        val customerId:String? = null,
        val incrPoint:String? = null,
        val isFirst:String? = null,//是否完成一次
        val nextLevel:String? = null,
        val nowLevel:String? = null,
        val oldPoints:String? = null,
        val percentage:String? = null,
        val pointDouble:String? = null,
        val taskType:String? = null,
) : Parcelable{
        companion object{

                /**
                 * Builds a fixed sample reward, for example incrPoint "20" with levels "3" to "4",
                 * and leaves customerId and taskType null.
                 */
                fun test():DynamicReward{
                        return  DynamicReward(incrPoint = "20",isFirst = "0",nextLevel = "4",
                         nowLevel = "3", oldPoints = "20",percentage = "0.5",pointDouble = "1.5")
                }

        }
}
