/*
 * Parses the JSON reply and stores its size on the bean, plus its duration only for videos. It
 * then saves the bean through the media DAO and returns the same object.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.db.LocalDataBase
import com.altavan.sportdv.db.entity.MediaBean
import org.json.JSONObject

class MediaInfoUpdater(private val bean: MediaBean) : (String) -> MediaBean {
    override fun invoke(t: String): MediaBean {
        val json = JSONObject(t)
        // A missing key yields 0, which still overwrites the stored value.
        val length = json.optLong("size")
        val duration = json.optInt("duration")
        bean.size = length
        if (bean.isVideo) {
            bean.duration = duration
        }
        LocalDataBase.getInstance().mediaDao().updateMedia(bean)
        return bean
    }
}
