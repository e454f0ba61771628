/*
 * Pairs a mutable list of sign-in records with an optional reward, which defaults to null.
 */
package com.altavan.mall.model

import com.altavan.mall.model.rep.DynamicReward
import com.altavan.mall.model.rep.RepSignData

data class SignModel(val list:MutableList<RepSignData>,val reward: DynamicReward? = null)
