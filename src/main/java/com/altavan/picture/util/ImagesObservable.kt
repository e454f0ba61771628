/*
 * Holds one shared LocalMedia list for the whole process, created lazily under a class lock with a
 * double check.
 */
package com.altavan.picture.util

import com.altavan.picture.entity.LocalMedia

/**
 * 预览图片数据被观察者容器
 */
class ImagesObservable {
    /**
     * Reads go through the getter, so when nothing is stored each read returns a new empty list
     * that is not kept.
     */
    var images: MutableList<LocalMedia>? = null
        get() = field ?: ArrayList()

    fun clear() {
        if (images != null) {
            images!!.clear()
        }
    }

    companion object {
        private var sInstance: ImagesObservable? = null

        val instance: ImagesObservable?
            get() {
                if (sInstance == null) {
                    synchronized(ImagesObservable::class.java) {
                        if (sInstance == null) {
                            sInstance = ImagesObservable()
                        }
                    }
                }
                return sInstance
            }
    }
}
