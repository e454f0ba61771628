/*
 * Reads the duration of the media at the given URL and emits it once as an Integer, then
 * completes. The work runs inside subscribeActual on the subscribing thread, so setDataSource
 * blocks that thread. Any failure while loading or parsing becomes onError. The retriever is
 * released either in the finally block or when the subscriber disposes.
 */
package com.altavan.sportdv.rxjava;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.altavan.commlib.LogUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

import java.io.IOException;
import java.util.HashMap;

public class RxMediaMetadataRetriever extends Observable<Integer> {

    private String TAG = "RxMediaMetadata";
    private String url;
    /**
     * Shared with Listener so that disposing can release the retriever while extraction is still
     * running.
     */
    private MediaMetadataRetriever retriever = null;

    public RxMediaMetadataRetriever(String url) {
        this.url = url;
    }

    @Override
    public void subscribeActual(Observer<? super Integer> observer) {
        Listener listener = new Listener();
        // Handing over the disposable before the blocking work lets the subscriber cancel while
        // setDataSource is still waiting.
        observer.onSubscribe(listener);
        try {
            LogUtil.logDebugWithTag(TAG, "开始解析 " + url);
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(url, new HashMap<>());
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A null or empty duration string leaves 0, which is still emitted. A non-numeric
            // string makes parseInt throw, and that ends in onError.
            int duration = 0;
            if (!TextUtils.isEmpty(time)) {
                duration = Integer.parseInt(time);
            }
            LogUtil.logWarningWithTag(TAG, "xdv获取持续时间: " + duration + "  " + url);
            // METADATA_KEY_DURATION is given in milliseconds, so "90500" is emitted as 90500.
            observer.onNext(duration);
            observer.onComplete();
        } catch (Exception e) {
            LogUtil.logDebugWithTagAndException(TAG, "解析失败+ isDisposed " + listener.isDisposed() + "  " + url, e);
            // A failure that follows disposal is only logged, because a disposed observer must not
            // receive events.
            if (!listener.isDisposed()) {
                observer.onError(e);
            }
        } finally {
            // The retriever is released on both success and failure; Listener may release it a
            // second time if the subscriber disposes.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class Listener extends MainThreadDisposable {

        @Override
        public void onDispose() {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
