/*
 * Builds an observable that reads a media file's duration from its sourceUrl and passes each value
 * to a DurationUpdater for that bean, which saves the bean and emits it again.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import com.altavan.sportdv.db.entity.MediaBean
import com.altavan.sportdv.rxjava.RxMediaMetadataRetriever
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

// 读取媒体源的时长并写回 MediaBean
private object MediaInfoUpdater : (MediaBean) -> ObservableSource<out MediaBean> {

    override fun invoke(mediaBean: MediaBean): ObservableSource<out MediaBean> {
        // subscribeOn(io) makes the metadata read subscribe on the IO scheduler instead of the
        // caller's thread.
        return RxMediaMetadataRetriever(mediaBean.sourceUrl).subscribeOn(Schedulers.io())
            .map(DurationUpdater(mediaBean))
    }
}
