/*
 * Loads a camera file's full image for Glide as a ByteBuffer. loadData builds an RxJava pipeline,
 * and each subscription parses the file description from JSON, tries the quick-view frame and
 * falls back to a full download. For image files (type 1) on three protocol kinds, an orientation
 * value from the protocol is written into the JPEG's EXIF before delivery. A busy camera raises
 * RetryException and a too-small buffer grows bufferSize; the result or the final failure goes to
 * Glide's DataCallback. cancel and cleanup work on the disposable and the fields that loading
 * sets.
 */
package com.altavan.sportdv.utils.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.evsalor.control.customer.ICatchCameraPlayback;
import com.evsalor.control.customer.ICatchCameraState;
import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.reliant.customer.exception.IchBufferTooSmallException;
import com.evsalor.reliant.customer.exception.IchDeviceException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchNoSuchFileException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.type.ICatchFile;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.exception.RetryException;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.net.protocol.icatch.IcatchProtocol;
import com.altavan.sportdv.net.protocol.icatch.Keychain2Protocol;
import com.altavan.sportdv.net.protocol.icatch.KeychainProtocol;
import com.altavan.sportdv.net.protocol.icatch.SNX91Protocol;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.GsonUtil;
import com.altavan.sportdv.utils.MyExifInterface;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class IcatchImageDataFetcher implements DataFetcher<ByteBuffer> {

    /**
     * Subscription created by loadData; cancel checks it to decide whether a load is still live
     * and the camera-side download must be stopped.
     */
    public Disposable disposable;

    /**
     * JSON form of an ICatchFile, parsed again on every subscription attempt so each retry starts
     * from the same description.
     */
    public String fileJson;
    /**
     * Backing array of the last frame read; null means neither quick view nor download produced a
     * frame, and then an empty buffer is emitted.
     */
    public byte[] imageBytes;
    public IcatchProtocol protocol;
    public ICatchCameraState cameraState;
    public ICatchCameraPlayback playback;
    /**
     * Frame from the last read; the EXIF branches read it directly rather than imageBytes, so
     * loadFileBytes must have set it before they run.
     */
    public ICatchFrameBuffer frameBuffer;
    /**
     * Busy-camera retries in the current load, reset by loadData; once it reaches 3, the next
     * attempt fails instead of retrying.
     */
    public int retryCount;
    /**
     * Only ever grown, by 1 MiB per IchBufferTooSmallException in retryWhen; the playback calls in
     * this class do not take it.
     */
    public int bufferSize = 9980928;
    public String tag = "ImageDataFetcher";

    /**
     * Binds to whatever protocol is active at construction; if that is not an IcatchProtocol the
     * cast throws ClassCastException.
     */
    public IcatchImageDataFetcher(String json) {
        fileJson = json;
        protocol = (IcatchProtocol) DeviceProtocolProvider.getInstance().getProtocol();
        cameraState = protocol.getStateClient();
        playback = protocol.getPlaybackClient();
    }

    @Override
    public Class<ByteBuffer> getDataClass() {
        return ByteBuffer.class;
    }

    @Override
    public void cleanup() {
        // Drops the description, bytes and state client but keeps protocol and playback, so a
        // later cancel can still reach playback.
        LogUtil.logVerboseWithTag(tag, "cleanup: ");
        fileJson = null;
        imageBytes = null;
        cameraState = null;
    }

    @Override
    public void cancel() {
        LogUtil.logVerboseWithTag(tag, "cancel: ");
        // Acts only while the load is live: the camera download is cancelled before disposing, and
        // a camera error there is printed without stopping the dispose.
        if (disposable != null && !disposable.isDisposed()) {
            try {
                playback.cancelFileDownload();
            } catch (IchInvalidSessionException | IchSocketException | IchCameraModeException | IchDeviceException e) {
                e.printStackTrace();
            }
            disposable.dispose();
        }
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super ByteBuffer> callback) {
        retryCount = 0;
        // Each subscription re-runs the whole body, so a retry re-checks the busy state, re-parses
        // fileJson and reads the file again.
        disposable = Observable.create(new ObservableOnSubscribe<ByteBuffer>() {
                    @Override
                    public void subscribe(ObservableEmitter<ByteBuffer> emitter) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IOException {
                        LogUtil.logVerboseWithTag(tag, "加载度图片");
                        // Example: the camera is busy on attempts one to three, which raises
                        // retryCount to 3, so a fourth attempt reports ApiException; if the
                        // emitter is already disposed the callback is told directly, because the
                        // emitter would not deliver the error.
                        if (retryCount >= 3) {
                            if (emitter.isDisposed()) {
                                callback.onLoadFailed(new Exception("Cancelled"));
                            } else {
                                emitter.onError(new ApiException(-1, "读取缩略图失败 重试超过次数"));
                            }
                            return;
                        }
                        // A busy camera counts one retry and throws RetryException with 1000,
                        // leaving the delay and resubscription to the composeRetryException stage.
                        if (cameraState.isCameraBusy()) {
                            LogUtil.logVerboseWithTag(tag, "isCameraBusy 重试: ");
                            if (!emitter.isDisposed()) {
                                retryCount++;
                                throw new RetryException(1000);
                            } else {
                                callback.onLoadFailed(new Exception("Cancelled"));
                                return;
                            }
                        }
                        ICatchFile file = (ICatchFile) GsonUtil.fromJson(fileJson, ICatchFile.class);
                        // Also sets frameBuffer as a side effect, which the EXIF branches below
                        // depend on.
                        imageBytes = loadFileBytes(file);
                        ByteBuffer fileBytes;
                        // image files get the orientation reported by the device written into their EXIF
                        if (imageBytes != null && protocol instanceof KeychainProtocol && file.getFileType() == 1) {
                            // Only type 1 files enter these branches; each protocol derives the
                            // orientation string from the file name with its own method, and the
                            // JPEG is rebuilt from the frame buffer and its frame size.
                            String value = ((KeychainProtocol) protocol).applyStringPropertyValue(file.getFileName());
                            MyExifInterface exif = new MyExifInterface(new ByteArrayInputStream(frameBuffer.getBuffer()));
                            exif.setAttribute("Orientation", value);
                            fileBytes = ByteBuffer.wrap(exif.buildJpegBytes(frameBuffer.getBuffer(), frameBuffer.getFrameSize()));
                        } else if (imageBytes != null && protocol instanceof SNX91Protocol && file.getFileType() == 1) {
                            String value = ((SNX91Protocol) protocol).mapVideoModeCode(file.getFileName());
                            MyExifInterface exif = new MyExifInterface(new ByteArrayInputStream(frameBuffer.getBuffer()));
                            exif.setAttribute("Orientation", value);
                            fileBytes = ByteBuffer.wrap(exif.buildJpegBytes(frameBuffer.getBuffer(), frameBuffer.getFrameSize()));
                        } else if (imageBytes != null && protocol instanceof Keychain2Protocol && file.getFileType() == 1) {
                            String value = ((Keychain2Protocol) protocol).setStringAndGetSuffix(file.getFileName());
                            MyExifInterface exif = new MyExifInterface(new ByteArrayInputStream(frameBuffer.getBuffer()));
                            exif.setAttribute("Orientation", value);
                            fileBytes = ByteBuffer.wrap(exif.buildJpegBytes(frameBuffer.getBuffer(), frameBuffer.getFrameSize()));
                        } else {
                            // Other file types, other protocols or a failed read end here; null
                            // becomes an empty array so onNext never receives a null buffer.
                            fileBytes = ByteBuffer.wrap(imageBytes != null ? imageBytes : new byte[0]);
                        }
                        emitter.onNext(fileBytes);
                        emitter.onComplete();
                    }
                })
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> observable) {
                        return observable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) {
                                // Example: 9980928 plus 1048576 gives 11029504; the new array is
                                // emitted only to make retryWhen resubscribe, while every other
                                // error is re-raised and ends this stage.
                                if (throwable instanceof IchBufferTooSmallException) {
                                    //如果缓冲区太小，则需要重新申请缓冲区然后重试
                                    bufferSize = bufferSize + 1024 * 1024;
                                    imageBytes = new byte[bufferSize];
                                    return Observable.just(imageBytes);
                                } else {
                                    return Observable.error(throwable);
                                }
                            }
                        });
                    }
                })
                .compose(RxUtils.composeRetryException())
                .subscribe(new Consumer<ByteBuffer>() {
                    @Override
                    public void accept(ByteBuffer content) {
                        callback.onDataReady(content);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Wraps the final error, including the retry-limit ApiException, so Glide
                        // gets a plain Exception.
                        callback.onLoadFailed(new Exception(throwable));
                    }
                });
    }

    @Override
    public DataSource getDataSource() {
        // REMOTE tells Glide the data came from off the device, which its automatic disk-cache
        // strategy uses to decide to cache the source bytes.
        return DataSource.REMOTE;
    }

    /**
     * Full download of the file; the listed camera exceptions, a too-small buffer included, are
     * printed and become null, which loadFileBytes treats as no data.
     */
    public ICatchFrameBuffer downloadFrameBuffer(ICatchFile file) {
        try {
            return playback.downloadFile(file);
        } catch (IchSocketException | IchCameraModeException | IchDeviceException | IchBufferTooSmallException | IchNoSuchFileException | IchInvalidSessionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prefers the quick-view frame and downloads the whole file only when that frame is missing or
     * empty; returns the frame's backing array, or null when both reads fail.
     */
    public final byte[] loadFileBytes(ICatchFile file) {
        frameBuffer = getQuickviewBuffer(file);
        if (frameBuffer == null || frameBuffer.getFrameSize() <= 0) {
            frameBuffer = downloadFrameBuffer(file);
        }
        if (frameBuffer != null && frameBuffer.getFrameSize() > 0) {
            return frameBuffer.getBuffer();
        }
        return null;
    }

    /**
     * Any listed camera exception yields null, which makes loadFileBytes fall back to the full
     * download.
     */
    public ICatchFrameBuffer getQuickviewBuffer(ICatchFile file) {
        try {
            return playback.getQuickview(file);
        } catch (IchSocketException | IchCameraModeException | IchDeviceException | IchBufferTooSmallException | IchNoSuchFileException | IchInvalidSessionException e) {
            e.printStackTrace();
        }
        return null;
    }

}
