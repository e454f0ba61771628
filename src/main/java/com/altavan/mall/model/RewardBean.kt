/*
 * Reward entry with an icon, text and an optional value that defaults to null.
 */
package com.altavan.mall.model

data class RewardBean(val coverIcon: String, val text: String, val value: Int? = null)
