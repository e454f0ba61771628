/*
 * Holds the album state for one device model: a protocol object picked from the model string when
 * the instance is built, and a cached media list. The stream from loadMediaList replaces the
 * cached list with each list it emits, and the stream from removeMedia takes each emitted bean out
 * of it. observeMediaList hands out the list reference itself, so whoever subscribes later sees
 * the same list object shrink in place.
 */
package com.altavan.sportdv.ui.media;

import android.content.ContentResolver;

import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.net.protocol.IDeviceProtocol;
import com.altavan.sportdv.net.protocol.amba.AmbaProtocol;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AlbumViewModel {

    public final String TAG = "AlbumViewModel";
    public final ContentResolver contentResolver;//内容提供者

    public String[] suffixes = new String[]{".mp4", ".jpg", ".lrv", "mov"};
    /**
     * Shared by reference with every subscriber of observeMediaList; it is swapped out wholesale
     * by loadMediaList and shrunk in place by removeMedia.
     */
    public List<MediaBean> mediaList = new ArrayList<>();
    public String deviceModel;
    public IDeviceProtocol protocol;

    /**
     * 设备模式
     */
    public AlbumViewModel(String deviceModel) {

        this.deviceModel = deviceModel;
        LogUtil.logVerboseWithTag(TAG, "deviceModel: " + deviceModel);
        contentResolver = SportApplication.getInstance().getContentResolver();
        protocol = DeviceProtocolProvider.getInstance().createProtocol(deviceModel);
    }

    /**
     * 获取相册列表
     */
    public Observable<List<MediaBean>> loadMediaList() {

        return protocol.syncTime().doOnNext(new Consumer<List<MediaBean>>() {
            @Override
            public void accept(List<MediaBean> mediaList) {
                // Replaces the reference rather than merging into it, so a screen that already
                // holds the old list keeps the old object.
                AlbumViewModel.this.mediaList = mediaList;
            }
        });
    }

    public Observable<Boolean> checkSuperSteady() {
        // Only an AmbaProtocol is asked; any other protocol emits a single true.
        if (protocol instanceof AmbaProtocol) {
            return ((AmbaProtocol) protocol).checkSuperSteady();
        } else {
            return Observable.just(true);
        }
    }

    public Observable<MediaBean> resolveUrls(List<MediaBean> media) {
        return protocol.deleteFiles(media);
    }

    public Observable<MediaBean> removeMedia(List<MediaBean> media) {
        return protocol.downloadFiles(media).doOnNext(new Consumer<MediaBean>() {
            @Override
            public void accept(MediaBean data) {
                // 更新列表
                if (mediaList != null && mediaList.size() > 0) {
                    mediaList.remove(data);
                }
            }
        });
    }

    public Observable<List<MediaBean>> observeMediaList() {
        // Emits the reference held at subscription time, once; a later replacement by
        // loadMediaList is not pushed to existing subscribers.
        return Observable.just(mediaList);
    }
}
