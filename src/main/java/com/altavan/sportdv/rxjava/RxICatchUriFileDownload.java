/*
 * Downloads one camera file into a cache file, then copies it to a content Uri, reporting progress
 * while the camera transfer runs on the subscribing thread. If a cache file of exactly the camera
 * size already exists, the transfer is skipped and the observer gets an empty Disposable.
 * Otherwise startProgress begins a 200 ms poll that creates the Listener, and downloadFileQuick
 * blocks until the transfer ends. On success the cache file is streamed through a ContentResolver
 * output stream to the Uri, and onComplete follows. On success and on each caught failure, the
 * finally block deletes the cache file and closes the channel, sink and source.
 */
package com.altavan.sportdv.rxjava;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.evsalor.control.customer.ICatchCameraPlayback;
import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.reliant.customer.exception.IchDeviceException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchNoSuchFileException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.type.ICatchFile;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.utils.MediaFileUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

public class RxICatchUriFileDownload extends Observable<Float> {

    /**
     * Uses the same log tag string as RxICatchFileDownload, so log lines from both classes carry
     * the same tag.
     */
    String TAG = "RxICatchFileDownload";

    /**
     * Stays null on the reused-cache path, because only startProgress creates it; the failure
     * branch and the catch blocks check for that.
     */
    private Listener listener;
    private final ICatchCameraPlayback mPlayback;
    private final ICatchFile mICatchFile;
    private final Uri mUri;

    private RxICatchUriFileDownload(final ICatchCameraPlayback playback, final ICatchFile iCatchFile, final Uri uri) {
        mPlayback = playback;
        mICatchFile = iCatchFile;
        mUri = uri;
    }

    public static RxICatchUriFileDownload downloadFile(final ICatchCameraPlayback playback, final ICatchFile iCatchFile, final Uri uri) {
        return new RxICatchUriFileDownload(playback, iCatchFile, uri);
    }

    /**
     * Polls the cache file length every 200 ms. It is also the only place that creates
     * listener.
     */
    private void startProgress(final File file, final Observer observer) {
        // interval calls onSubscribe before returning, so listener is set and the observer holds
        // it as its Disposable before the transfer starts.
        Observable.interval(0, 200, TimeUnit.MILLISECONDS).subscribe(new Observer<Long>() {

            Disposable mProgressDisposable;

            @Override
            public void onSubscribe(Disposable d) {
                mProgressDisposable = d;
                listener = new Listener(d, mPlayback);
                observer.onSubscribe(listener);
            }

            @Override
            public void onNext(Long aLong) {
                // Bytes in the cache file over the camera's file size; 6 MB of 8 MB gives 0.75.
                float progress = (float) file.length() / mICatchFile.getFileSize();
                observer.onNext(progress);

                // Polling stops itself only on an exact 1.0f ratio. Otherwise it runs until the
                // download ends or the Listener is disposed.
                if(progress == 1.0f) {
                    mProgressDisposable.dispose();
                }
            }

            @Override
            public void onError(Throwable e) {
                if(!listener.isDisposed()) {
                    observer.onError(e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Runs the whole download and copy on the subscribing thread. The observer's Disposable is
     * either the empty one from the reuse branch or the Listener from startProgress.
     */
    @Override
    public void subscribeActual(Observer  observer) {
            BufferedSource source = null;
            Sink sink = null;
            File file = null;
            try {
                LogUtil.logVerboseWithTag(TAG, "准备下载: " + mICatchFile);

                //先下载到缓存文件
                Context context = SportApplication.getInstance();
                // The cache name is built from the camera file name, so a repeat request for the
                // same file resolves to the same cache path.
                file = MediaFileUtils.getCacheFile("cache_" + mICatchFile.getFileName());
                boolean downloadSuccess = false;
                // Reuse happens only when the cached length equals the camera size exactly.
                if (file.exists() && file.length() == mICatchFile.getFileSize()) {
                    observer.onSubscribe(Disposables.empty());
                    downloadSuccess = true;
                } else {
                    LogUtil.logVerboseWithTag(TAG, "开始下载: " + file.getAbsolutePath());
                    //开始下载
                    startProgress(file, observer);    //开始监听下载进度
                    mPlayback.openFileTransChannel();
                    downloadSuccess = mPlayback.downloadFileQuick(mICatchFile, file.getAbsolutePath());
                    // Ends the poll once the transfer returns, before the copy starts.
                    stopProgress();
                }
                if (downloadSuccess == true) {
                    //再复制到公共存储空间
                    LogUtil.logVerboseWithTag(TAG, "下载结束 , 开始复制到公共存储 " + mUri.toString());
                    ContentResolver contentResolver = context.getContentResolver();
                    // Mode rwt opens the Uri for writing and truncates it, so earlier content at
                    // that Uri is replaced rather than partly overwritten.
                    sink = Okio.sink(contentResolver.openOutputStream(mUri,"rwt"));
                    source = Okio.buffer(Okio.source(file));
                    // readAll streams the entire cache file into the sink; no progress is emitted
                    // during this copy.
                    source.readAll(sink);
                    observer.onComplete();
                } else {
                    // A failed transfer is reported only while the Listener exists and is not
                    // disposed.
                    if(null != listener && !listener.isDisposed()) {
                        observer.onError(new ApiException(-1, " download failed"));
                    }
                }
            } catch (IchDeviceException e) {
                stopProgress();
                if(null != listener && !listener.isDisposed()) {
                    observer.onError(e);
                }
                e.printStackTrace();
            } catch (IchNoSuchFileException | IchCameraModeException | IchSocketException | IchInvalidSessionException | IOException e) {
                stopProgress();
                // Unlike the IchDeviceException branch, these errors are also reported when
                // listener is null. This is how an IOException while copying a reused cache file
                // still reaches the observer.
                if(null == listener || !listener.isDisposed()) {
                    observer.onError(e);
                }
                e.printStackTrace();
            } finally {
                try {
                    if (file != null) {
                        //再删缓存文件
                        boolean delete = file.delete();
                        LogUtil.logVerboseWithTag(TAG, "下载任务结束,删除文件 " + delete);
                    }
                    try {
                        // The inner finally closes the sink and source even if closing the channel
                        // throws.
                        mPlayback.closeFileTransChannel();
                    } finally {
                        if (sink != null) {
                            sink.close();
                        }
                        if (source != null) {
                            source.close();
                        }
                    }
                } catch (IchInvalidSessionException | IchSocketException | IOException e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * Reads listener once into a local. The null checks cover the reused-cache path, where no
     * Listener exists, and a Listener whose onDispose has already cleared its poll.
     */
    private void stopProgress() {
        Listener l = listener;
        if (l != null) {
            Disposable d = l.mProgressDisposable;
            if (d != null) {
                d.dispose();
            }
        }
    }

    /**
     * MainThreadDisposable runs onDispose once, on the main thread; here the camera cancel runs
     * there directly, with no delay.
     */
    public class Listener extends MainThreadDisposable {

        Disposable mProgressDisposable;
        private final ICatchCameraPlayback mPlayback;

        public Listener(Disposable disposable, ICatchCameraPlayback playback) {
            mProgressDisposable = disposable;
            mPlayback = playback;
        }

        @Override
        public void onDispose() {
            try {
                mPlayback.cancelFileDownload();
            } catch (IchDeviceException | IchCameraModeException | IchSocketException | IchInvalidSessionException e) {
                e.printStackTrace();
            } finally {
                // The poll is disposed even when cancel throws, and the reference is cleared so
                // stopProgress skips it.
                mProgressDisposable.dispose();
                mProgressDisposable = null;
            }
        }
    }
}
