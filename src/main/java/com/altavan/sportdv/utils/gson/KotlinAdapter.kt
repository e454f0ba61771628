/*
 * Wraps Gson's own adapter for a Kotlin class and, after each read, uses Kotlin reflection to
 * check that every property declared non-null actually received a value. A missing value becomes a
 * JsonParseException that names the property and class. Writes pass straight to the delegate
 * without checks. Reflection here needs kotlin-reflect at runtime.
 */
package com.altavan.sportdv.utils.gson

import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.isAccessible

class KotlinAdapter<T : Any>(
    private val delegate: TypeAdapter<T>,
    private val kClass: KClass<T>
) : TypeAdapter<T>() {
    private fun validateNonNullFields(value: T) {
        // declaredMemberProperties lists only properties declared in this class, not inherited
        // ones.
        for (property in kClass.declaredMemberProperties) {
            // Allows private properties to be read; without it, invoking a private property's
            // getter throws.
            property.isAccessible = true

            // 检查字段是否被标记为 non-null
            if (!property.returnType.isMarkedNullable) {
                val fieldValue = property(value)
                if (fieldValue == null) {
                    throw JsonParseException("Field: '${property.name}' in Class '${kClass.java.name}' is marked nonnull but found null value")
                }
            }
        }
    }

    override fun read(`in`: JsonReader?): T? {
        val value = delegate.read(`in`)
        // A null read, such as JSON null, skips validation and returns null.
        value?.let { validateNonNullFields(it) }
        return value
    }

    override fun write(out: JsonWriter?, value: T?) {
        delegate.write(out, value)
    }
}
