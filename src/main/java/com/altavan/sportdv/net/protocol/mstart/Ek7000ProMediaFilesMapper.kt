/*
 * Ignores its Float input and turns each record from the local database's DCF query into a
 * MediaBean. The file, thumbnail, source and playback URLs are built by joining a fixed device
 * address with the record's names and passing the result through DeviceHost.url. The whole list is
 * emitted at once as a single Observable item.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.net.protocol.DeviceHost
import com.altavan.sportdv.db.entity.MediaBean
import com.altavan.sportdv.utils.DBManager
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * Builds the media list from the file records stored in the local database.
 */
internal object Ek7000ProMediaFilesMapper : (Float) -> ObservableSource<out List<MediaBean>> {
    override fun invoke(it: Float): ObservableSource<out List<MediaBean>> {
        // The database is opened again on every call, before the query runs.
        DBManager.getInstance().openDatabase()
        val list = DBManager.getInstance().queryDcfList()
        val res = ArrayList<MediaBean>()
        for (bean in list) {
            val mediaBean = MediaBean()
            // Each relative name from the record is appended to the base address, so a fileName of
            // "a.mp4" becomes the base plus "a.mp4" before DeviceHost.url is applied.
            mediaBean.filePath = DeviceHost.url("http://192.168.1.1/" + bean.fileName)
            mediaBean.thumbUrl = DeviceHost.url("http://192.168.1.1/" + bean.thumbpath)
            mediaBean.fileName = bean.fileName
            mediaBean.size = bean.size
            mediaBean.sourceUrl = DeviceHost.url("http://192.168.1.1/" + bean.fileName)
            // Play the sub file when there is one, otherwise the main file
            if (bean.subfilename.isNullOrEmpty()) {
                mediaBean.playbackUrl = DeviceHost.url("http://192.168.1.1/" + bean.fileName)
            } else {
                mediaBean.playbackUrl = DeviceHost.url("http://192.168.1.1/" + bean.subfilename)
            }
            // Any type other than 2 is marked as a video with duration 0, while type 2 records
            // keep the MediaBean defaults.
            if (bean.type != 2) {
                mediaBean.isVideo = true
                mediaBean.duration = 0
            }
            res.add(mediaBean)
        }
        // Emits exactly one list, which is empty when the query returns no records.
        return Observable.just(res)
    }
}
