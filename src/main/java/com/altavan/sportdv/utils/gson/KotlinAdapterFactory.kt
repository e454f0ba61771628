/*
 * Gson factory that wraps the adapter for any Kotlin class in KotlinAdapter and returns null for
 * all other classes, which leaves them to Gson's other factories. Kotlin classes are recognised by
 * the kotlin.Metadata annotation.
 */
package com.altavan.sportdv.utils.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import kotlin.reflect.KClass

class KotlinAdapterFactory : TypeAdapterFactory {
    private fun isKotlinClass(clazz: Class<*>): Boolean {
        // Only annotations declared directly on the class are checked.
        return clazz.declaredAnnotations.any { annotation ->
            annotation.annotationClass.qualifiedName == "kotlin.Metadata"
        }
    }
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType
        if (isKotlinClass(rawType)) { // 判断是否是 Kotlin 类
            val kClass = (type.rawType as Class<*>).kotlin
            // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would
            // otherwise pick and the wrapping does not recurse.
            val delegate: TypeAdapter<T> = gson.getDelegateAdapter(this, type)
             return KotlinAdapter<T>(delegate, kClass as KClass<T>) // 包装适配器进行校验
        }
        return null
    }
}
