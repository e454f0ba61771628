/*
 * Fetches a camera file's thumbnail for Glide as a ByteBuffer, using an RxJava pipeline whose body
 * is emitThumbnail. Each attempt parses the file from JSON, fetches the thumbnail frame and
 * re-encodes it as a scaled PNG. For image files (type 1) on three protocol kinds, the raw frame
 * gets an EXIF orientation from the protocol instead. For other files, those protocols update the
 * stored super-steady flag in the local media database and post a SupportSuperSteadyEvent. A
 * static lock serialises pipeline setup across all instances, and a busy camera raises
 * RetryException for the downstream retry stage.
 */
package com.altavan.sportdv.utils.glide;

import android.graphics.Bitmap;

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
import com.altavan.commlib.utils.RxBus;
import com.altavan.sportdv.constant.CommonConstant;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.event.SupportSuperSteadyEvent;
import com.altavan.sportdv.exception.RetryException;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.net.protocol.icatch.IcatchProtocol;
import com.altavan.sportdv.net.protocol.icatch.Keychain2Protocol;
import com.altavan.sportdv.net.protocol.icatch.KeychainProtocol;
import com.altavan.sportdv.net.protocol.icatch.SNX91Protocol;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.BitmapTools;
import com.altavan.sportdv.utils.GsonUtil;
import com.altavan.sportdv.utils.MyExifInterface;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class IcatchThumbDataFetcher implements DataFetcher<ByteBuffer> {

    /**
     * Shared by every instance, so only one loadData at a time builds and subscribes its pipeline;
     * if the composed pipeline runs synchronously, the fetch itself also runs while the lock is
     * held.
     */
    public static final Object LOCK = new Object();
    public Disposable disposable;
    public String tag = "ThumbDataFetcher";
    public String fileJson;
    public IcatchProtocol protocol;
    public ICatchCameraState cameraState;
    public ICatchCameraPlayback playback;
    /**
     * Frame from the last fetch; the type 1 EXIF branches read it directly instead of the PNG
     * bytes.
     */
    public ICatchFrameBuffer frameBuffer;
    /**
     * Busy-camera retry count checked against 3 in emitThumbnail; loadData does not reset it, so
     * it counts across every load of one instance.
     */
    public int retryCount;

    /**
     * Binds to whatever protocol is active at construction; a protocol that is not an
     * IcatchProtocol fails the cast.
     */
    public IcatchThumbDataFetcher(String json) {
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
        // Clears protocol and the state client but not playback, which cancel still calls.
        fileJson = null;
        cameraState = null;
        protocol = null;
    }

    @Override
    public void cancel() {
        LogUtil.logVerboseWithTag(tag, "cancel: ");
        // Acts only while the load is live, cancelling the camera download before disposing; a
        // camera error there is printed and the dispose still happens.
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
        synchronized (LOCK) {
            // The lambda hands the callback to emitThumbnail as well, because the retry-limit and
            // cancelled paths report to Glide directly.
            disposable = Observable.<ByteBuffer>create(emitter -> emitThumbnail(priority, callback, emitter))
                    .compose(RxUtils.composeRetryException())
                    .subscribe(new Consumer<ByteBuffer>() {
                        @Override
                        public void accept(ByteBuffer content) {
                            callback.onDataReady(content);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            callback.onLoadFailed(new Exception(throwable));
                        }
                    });
        }
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    /**
     * Decodes the frame through BitmapTools.decodeSampledBitmap with 200 by 200 and re-encodes it
     * as PNG, where quality 100 has no effect because PNG is lossless; the bitmap is recycled once
     * its bytes are captured, and null is returned when there is no frame, no bitmap or no output.
     */
    public final byte[] createThumbnailBytes(ICatchFile file) {
        frameBuffer = fetchThumbnail(file);
        if (frameBuffer != null) {
            Bitmap bitmap = BitmapTools.decodeSampledBitmap(frameBuffer.getBuffer(), 200, 200);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            if (bitmap == null) {
                return null;
            }
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
            bitmap.recycle();
            byte[] bytes = bao.toByteArray();
            if (bytes != null && bytes.length > 0) {
                return bytes;
            }
        }
        return null;
    }

    /**
     * Wraps camera errors in a RuntimeException instead of returning null, so inside emitThumbnail
     * they end the attempt as an error.
     */
    public ICatchFrameBuffer fetchThumbnail(ICatchFile file) {
        try {
            return playback.getThumbnail(file);
        } catch (IchSocketException | IchCameraModeException | IchNoSuchFileException | IchDeviceException | IchBufferTooSmallException | IchInvalidSessionException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public final void emitThumbnail(Priority priority, DataCallback<? super ByteBuffer> callback, ObservableEmitter<ByteBuffer> emitter) throws IchCameraModeException, IchDevicePropException, IchInvalidSessionException, IchSocketException, IOException {
        // When CommonConstant.enabled is true the method returns without emitting or completing,
        // so this attempt never calls the callback.
        if (CommonConstant.enabled) {
            return;
        }
        LogUtil.logVerboseWithTag(tag, "获取缩略图" + Thread.currentThread().getName() + " priority  " + priority.name());
        // Example: three busy attempts raise retryCount to 3, so the next attempt reports
        // ApiException, or tells the callback directly if the emitter is already disposed.
        if (retryCount >= 3) {
            if (emitter.isDisposed()) {
                callback.onLoadFailed(new Exception("Cancelled"));
            } else {
                emitter.onError(new ApiException(-1, "读取缩略图失败 重试超过次数"));
            }
            return;
        }
        // A busy camera counts one retry and throws RetryException with 1000, leaving the delay
        // and resubscription to the composeRetryException stage.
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
        // Computed before the protocol check, so the PNG is produced even in the type 1 branches,
        // which then use the raw frame instead.
        byte[] bytes = createThumbnailBytes(file);
        ByteBuffer thumbBytes;
        // The three protocol branches share one shape: type 1 writes an EXIF orientation into the
        // raw JPEG frame, and any other type gets the PNG plus a database update.
        if (protocol instanceof KeychainProtocol) {
            if (file.getFileType() == 1) {
                String value = ((KeychainProtocol) protocol).applyStringPropertyValue(file.getFileName());
                MyExifInterface exif = new MyExifInterface(new ByteArrayInputStream(frameBuffer.getBuffer()));
                exif.setAttribute("Orientation", value);
                thumbBytes = ByteBuffer.wrap(exif.buildJpegBytes(frameBuffer.getBuffer(), frameBuffer.getFrameSize()));
            } else {
                thumbBytes = ByteBuffer.wrap(bytes);
                //更新数据库中mediaInfo是否超级防抖
                boolean superSteady = ((KeychainProtocol) protocol).isCodeNine(file.getFileName());
                // The media row is looked up by file name and size; with no row nothing is saved
                // or posted, and with one the flag is rewritten and the event posted on every
                // fetch.
                MediaBean mediaBean = LocalDataBase.getInstance().getMediaInfoDAO().queryMedia(file.getFileName(), file.getFileSize());
                if (mediaBean != null) {
                    mediaBean.setSuperSteady(superSteady);
                    LocalDataBase.getInstance().getMediaInfoDAO().saveMedia(mediaBean);
                    RxBus.getInstance().post(new SupportSuperSteadyEvent(mediaBean));
                }
            }
        } else if (protocol instanceof SNX91Protocol) {
            if (file.getFileType() == 1) {
                String value = ((SNX91Protocol) protocol).mapVideoModeCode(file.getFileName());
                MyExifInterface exif = new MyExifInterface(new ByteArrayInputStream(frameBuffer.getBuffer()));
                exif.setAttribute("Orientation", value);
                thumbBytes = ByteBuffer.wrap(exif.buildJpegBytes(frameBuffer.getBuffer(), frameBuffer.getFrameSize()));
            } else {
                thumbBytes = ByteBuffer.wrap(bytes);
                MediaBean mediaBean = LocalDataBase.getInstance().getMediaInfoDAO().queryMedia(file.getFileName(), file.getFileSize());
                if (mediaBean != null) {
                    // Example: a name containing _S stores true and any other name stores false,
                    // overwriting the previous value.
                    mediaBean.setSuperSteady(file.getFileName().contains("_S"));
                    LocalDataBase.getInstance().getMediaInfoDAO().saveMedia(mediaBean);
                    RxBus.getInstance().post(new SupportSuperSteadyEvent(mediaBean));
                }
            }
        } else if (protocol instanceof Keychain2Protocol) {
            if (file.getFileType() == 1) {
                String value = ((Keychain2Protocol) protocol).setStringAndGetSuffix(file.getFileName());
                MyExifInterface exif = new MyExifInterface(new ByteArrayInputStream(frameBuffer.getBuffer()));
                exif.setAttribute("Orientation", value);
                thumbBytes = ByteBuffer.wrap(exif.buildJpegBytes(frameBuffer.getBuffer(), frameBuffer.getFrameSize()));
            } else {
                thumbBytes = ByteBuffer.wrap(bytes);
                MediaBean mediaBean = LocalDataBase.getInstance().getMediaInfoDAO().queryMedia(file.getFileName(), file.getFileSize());
                if (mediaBean != null) {
                    mediaBean.setSuperSteady(file.getFileName().contains("_S"));
                    LocalDataBase.getInstance().getMediaInfoDAO().saveMedia(mediaBean);
                    RxBus.getInstance().post(new SupportSuperSteadyEvent(mediaBean));
                }
            }
        } else {
            // Any other protocol gets the PNG with no EXIF or database work.
            thumbBytes = ByteBuffer.wrap(bytes);
        }
        // One value and then completion; a failure in any step above ends the attempt as an error
        // instead.
        emitter.onNext(thumbBytes);
        emitter.onComplete();
    }

}
