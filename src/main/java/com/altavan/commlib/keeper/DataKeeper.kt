/*
 * Typed get and put helpers over an MMKV store that subclasses supply through getMmkv, which every
 * call goes through. Primitives, strings and Parcelables map straight to MMKV calls, while
 * Serializable values are stored as Java-serialized bytes and read back the same way.
 */
package com.altavan.commlib.keeper

import android.os.Parcelable
import com.tencent.mmkv.MMKV
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * 数据持久化
 */
abstract class DataKeeper {

    abstract fun getMmkv(): MMKV

    fun containsKey(key: String): Boolean {
        return getMmkv().containsKey(key)
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return getMmkv().decodeBool(key, defValue)
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return getMmkv().decodeInt(key, defaultValue)
    }

    /**
     * Returns null when nothing decodes for the key.
     */
    fun <T : Parcelable> getParcelable(key: String, clazz: Class<T>): T? {
        return getMmkv().decodeParcelable(key, clazz)
    }

    /**
     * 获取对象 如果不存在，返回默认值
     * @param key   键
     * @param clazz   对象类型
     * @param defaultValue   默认值
     * @return  返回对象
     */
    fun <T : Parcelable> getParcelableOrDefault(key: String, clazz: Class<T>, defaultValue: () -> T): T {
        // The default factory runs only when no Parcelable decodes for the key.
        return getMmkv().decodeParcelable(key, clazz) ?: defaultValue()
    }

    /**
     * 获取Serializable 可以获得相应的数组
     * @param key   键
     * @return  返回对象
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Serializable> getSerializable(key: String): T? {
        var item: T? = null
        // A missing key skips decoding and returns null.
        getMmkv().decodeBytes(key)?.apply {
            try {
                ByteArrayInputStream(this).use { bais ->
                    ObjectInputStream(bais).use { ois ->
                        item = ois.readObject() as T
                    }
                }
            } catch (exception: Exception) {
                // A failed read is printed and yields null rather than throwing.
                exception.printStackTrace()
            }
        }
        return item
    }

    fun getString(key: String): String? {
        return getMmkv().decodeString(key)
    }

    fun getStringOrDefault(key: String, defaultValue: String): String? {
        // MMKV returns defaultValue when the key is absent.
        return getMmkv().decodeString(key, defaultValue)
    }

    fun remove(key: String) {
        getMmkv().removeValueForKey(key)
    }

    fun putBoolean(key: String, value: Boolean) {
        getMmkv().encode(key, value)
    }

    fun putInt(key: String, value: Int) {
        getMmkv().encode(key, value)
    }

    fun putParcelable(key: String, parcelable: Parcelable): Boolean {
        return getMmkv().encode(key, parcelable)
    }

    fun putSerializable(key: String, serializable: Serializable): Boolean {
        try {
            // The object is serialized into memory, and the byte array is encoded under the key;
            // the encode result is returned.
            ByteArrayOutputStream().use { baos ->
                ObjectOutputStream(baos).use { oos ->
                    oos.writeObject(serializable)
                    return getMmkv().encode(key, baos.toByteArray())
                }
            }
        } catch (exception: Exception) {
            // Any serialization or encoding failure is printed and reported as false.
            exception.printStackTrace()
        }
        return false
    }

    fun putString(key: String, value: String) {
        getMmkv().encode(key, value)
    }
}
