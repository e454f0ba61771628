/*
 * Parses a nullable JSON string into a GoodsAttr list with Gson, returning null instead of
 * throwing on any parse exception.
 */
package com.altavan.mall.util.ext

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.altavan.mall.model.GoodsAttr
import java.lang.reflect.Type

fun String?.parseGoodsAttrs(): MutableList<GoodsAttr>? {

    return try {
        val listType: Type = object : TypeToken<ArrayList<GoodsAttr?>?>() {}.type
        Gson().fromJson(this, listType)
    } catch (e: Exception) {
        null
    }
}
