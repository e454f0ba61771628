/*
 * Downloads one camera file to a local path and reports progress while the blocking download runs
 * on the subscribing thread. Subscribing deletes any existing target and starts a 200 ms poll. The
 * poll's onSubscribe builds a Listener and gives it to the observer as its Disposable. The code
 * then opens the transfer channel and calls downloadFileQuick. When that call returns or throws,
 * stopProgress ends the poll before onComplete or onError is sent, and the channel is closed in
 * every case. Disposing the Listener asks the camera to cancel the transfer and stops the poll.
 */
package com.altavan.sportdv.rxjava;

import android.annotation.SuppressLint;

import com.evsalor.control.customer.ICatchCameraPlayback;
import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.reliant.customer.exception.IchDeviceException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchNoSuchFileException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.type.ICatchFile;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 监听有监听就要开始下载！否则不应该开始下载
 */
public class RxICatchFileDownload extends Observable<Float> {

    String TAG = "RxICatchFileDownload";

    /**
     * Holds one Listener per subscription; subscribing the same instance again replaces it.
     */
    private Listener listener;
    private final ICatchCameraPlayback mPlayback;
    private final ICatchFile mICatchFile;
    private final File mSaveFile;

    private RxICatchFileDownload(final ICatchCameraPlayback playback, final ICatchFile iCatchFile, final File saveFile) {
        mPlayback = playback;
        mICatchFile = iCatchFile;
        mSaveFile = saveFile;
    }

    /**
     * Creates a cold Observable: nothing happens until subscribe, and the download then runs on
     * whichever thread subscribes.
     */
    public static RxICatchFileDownload downloadFile(final ICatchCameraPlayback playback, final ICatchFile iCatchFile, final File saveFile) {
        return new RxICatchFileDownload(playback, iCatchFile, saveFile);
    }

    @Override
    public void subscribeActual(Observer<? super Float> observer) {
            // Deleting first makes mSaveFile.length() start at 0, so polled progress counts only
            // this transfer's bytes.
            if (mSaveFile.exists()) {
                mSaveFile.delete();
            }
            // The 200 ms poll starts before the download. Its onSubscribe runs during this call, so listener
            // exists and the observer can dispose it before the blocking download begins.
            Observable.interval(0, 200, TimeUnit.MILLISECONDS).subscribe(new Observer<Long>() {

                Disposable mProgressDisposable;

                @Override
                public void onSubscribe(Disposable d) {
                    mProgressDisposable = d;
                    listener = new Listener(d, mPlayback);
                    if(observer != null) {
                        observer.onSubscribe(listener);
                    }
                }

                @Override
                public void onNext(Long aLong) {
                    // Locks the same monitor as the synchronized stopProgress. A tick that
                    // overlaps stopProgress either emits before it or sees the poll disposed and
                    // skips, so no progress follows the terminal event.
                    synchronized (RxICatchFileDownload.this) {
                        if (mProgressDisposable.isDisposed()) {
                            return;
                        }
                        // Progress is bytes written so far over the camera's reported size; 3 MB
                        // of a 12 MB file gives 0.25.
                        float progress = (float) mSaveFile.length() / mICatchFile.getFileSize();
                        if (null != observer) {
                            observer.onNext(progress);
                        }
                        // The poll ends itself only on an exact 1.0f ratio. Otherwise it runs until
                        // the Listener is disposed or the download ends.
                        if(progress == 1.0f) {
                            mProgressDisposable.dispose();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are forwarded only while the observer has not disposed the Listener.
                    if(!listener.isDisposed()) {
                        if (null != observer) {
                            observer.onError(e);
                        }
                    }
                }

                @Override
                public void onComplete() {

                }
            });
            try {
                LogUtil.logVerboseWithTag(TAG, "开始下载: " + mICatchFile);
                LogUtil.logVerboseWithTag(TAG, "保存位置: " + mSaveFile.getAbsolutePath());
                //开始下载
                mPlayback.openFileTransChannel();
                boolean downloadSuccess = mPlayback.downloadFileQuick(mICatchFile, mSaveFile.getAbsolutePath());
                // The poll is stopped before the terminal event so no progress follows onComplete
                // or onError.
                stopProgress();
                if (downloadSuccess == true) {
                    observer.onComplete();
                } else {
                    // A false result is reported only while the Listener is not disposed. After
                    // disposal, a failed download sends the observer no terminal event.
                    if(!listener.isDisposed()) {
                        observer.onError(new ApiException(-1, " download failed"));
                    }
                }
            } catch (IchDeviceException | IchNoSuchFileException | IchCameraModeException | IchSocketException | IchInvalidSessionException e) {
                stopProgress();
                if (listener != null && !listener.isDisposed()) {
                    observer.onError(e);
                }
                e.printStackTrace();
            } finally {
                try {
                    // The transfer channel is closed after success, after a false result and after
                    // each caught exception.
                    mPlayback.closeFileTransChannel();
                } catch (IchInvalidSessionException | IchSocketException e) {
                    e.printStackTrace();
                }
            }
    }

    private synchronized void stopProgress() {
        Disposable poll = listener.mProgressDisposable;
        if (poll != null) {
            poll.dispose();
        }
    }

    /**
     * This is the Disposable handed to the observer. MainThreadDisposable runs onDispose once, on
     * the main thread, whichever thread calls dispose.
     */
    public class Listener extends MainThreadDisposable {

        Disposable mProgressDisposable;
        private final ICatchCameraPlayback mPlayback;

        public Listener(Disposable disposable, ICatchCameraPlayback playback) {
            mProgressDisposable = disposable;
            mPlayback = playback;
        }

        @Override
        @SuppressLint("CheckResult")
        public void onDispose() {
            // After a 100 ms timer, observeOn moves the camera cancel call onto the main thread.
            Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(aLong -> {
                        try {
                            if (null != mPlayback) {
                                mPlayback.cancelFileDownload();
                            }
                        } catch (IchDeviceException | IchCameraModeException | IchSocketException | IchInvalidSessionException e) {
                            e.printStackTrace();
                        } finally {
                            // The poll is disposed in finally even when cancel throws. The
                            // reference is then cleared, so stopProgress skips it.
                            mProgressDisposable.dispose();
                            mProgressDisposable = null;
                        }
                    });
        }
    }
}
