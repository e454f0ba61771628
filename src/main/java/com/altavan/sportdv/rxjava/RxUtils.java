/*
 * Shared RxJava helpers for the app. Lifecycle converters dispose a subscription at a chosen
 * lifecycle event. Scheduler transformers run upstream work on the io pool and deliver results on
 * the main thread. Response transformers unwrap BaseResponse or OldResultEntity payloads, or turn
 * failed responses into ApiException. Download helpers stream a ResponseBody into a File or a
 * content Uri; the progress variants emit the fraction read. A retry transformer resubscribes
 * after a delay that a RetryException carries.
 */
package com.altavan.sportdv.rxjava;

import android.net.Uri;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.bean.BaseResponse;
import com.altavan.sportdv.bean.OldResultEntity;
import com.altavan.sportdv.exception.RetryException;
import com.altavan.sportdv.net.HttpMethods;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class RxUtils {
    /**
     * 生命周期绑定工具
     * @param lifecycleOwner 生命主 activity fragment 等等
     * @param <T> 被绑定对象
     * @return 被绑定对象,经过绑定处理 等待 destroy
     */
    public static <T> AutoDisposeConverter<T> autoDispose(LifecycleOwner lifecycleOwner) {
        // The AutoDispose converter disposes the stream when the owner reaches ON_DESTROY, so
        // results are not delivered to a destroyed activity or fragment.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY));
    }

    /**
     * 生命周期绑定工具
     * @param lifecycleOwner 生命主 activity fragment 等等
     * @param event  等待 event
     * @param <T> 被绑定对象
     * @return 被绑定对象,经过绑定处理 等待 event
     */
    public static <T> AutoDisposeConverter<T> autoDispose(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, event));
    }


    /**
     * 绑定线程的通用封装
     */
    public static <T> ObservableTransformer<T, T> composeIoScheduler() {
        // subscribeOn places the subscription, and so any blocking subscribeActual above, on the
        // io pool. observeOn moves onNext, onError and onComplete to the main thread.
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static CompletableTransformer completablecomposeIoScheduler() {
        return completable -> completable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<BaseResponse<T>, T> handleDataResult() {
        // flatMap lets each response become either one data item or an error. RxJava 2 rejects
        // null in just, so a successful response needs non-null data.
        return baseResponseObservable -> baseResponseObservable.flatMap(result -> {
            if (result.isSuccess()) {
                return Observable.just(result.getData());
            }
            // 在这里处理接口接口错误
            String msg = RequestErrorData.getRequestErrorData(result);
            // A failed response ends the stream with ApiException, carrying the response code and
            // the text from RequestErrorData, so subscribers handle API errors in onError.
            return Observable.error(new ApiException(result.getCode(), msg));
        });
    }

    public static <T> ObservableTransformer<OldResultEntity<T>, T> handlerCnestResult() {
        // Unwraps the payload without checking success. A null payload makes map fail with
        // NullPointerException in RxJava 2.
        return baseResponseObservable -> baseResponseObservable.map(tOldResultEntity -> {
            return tOldResultEntity.getData();
        });
    }

    public static ObservableTransformer<BaseResponse, BaseResponse> checkDataResultError() {
        // Same success check as handleDataResult, but the whole response passes through, for calls
        // whose payload is not needed.
        return baseResponse -> baseResponse.flatMap(result -> {
            if (result.isSuccess()) {
                return Observable.just(result);
            }
            // 在这里处理接口接口错误
            String msg = RequestErrorData.getRequestErrorData(result);
            return Observable.error(new ApiException(result.getCode(), msg));
        });
    }

    public static Observable<Float> downLoadFileProgree(String url, File file) {
        // This overload emits progress fractions between 0 and 1 while writing to the file; it
        // emits no File.
        return HttpMethods.getInstance().getDownloadApi().streamFile(url)
                .compose(downLoadTransFormerProgress(file));
    }

    public static Observable<Float> downLoadFileProgree(String url, Uri uri) {
        // This overload writes through the content resolver into the Uri and emits the same
        // progress fractions.
        return HttpMethods.getInstance().getDownloadApi().streamFile(url)
                .compose(downLoadTransFormer(uri));
    }

    public static ObservableTransformer<ResponseBody, File> downLoadTransFormer(File file) {
        // 写文件操作
        return responseBodyObservable -> responseBodyObservable.map(body -> {
            Source source = body.source();
            if (file == null) {
                throw new IllegalArgumentException("file is null");
            }
            //判断文件父目录是否存在
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            // An existing file is deleted first, so the result holds only the new body.
            if (file.exists()) {
                file.delete();
            }

            BufferedSink fileSink = null;
            try {
                // 输出流
                fileSink = Okio.buffer(Okio.sink(file));
                Buffer fileBuffer = fileSink.getBuffer();
                //读取bytes
                int bufferChunkSize = 200 * 1024;
                // Reads at most 200 KiB into the sink's own buffer. emit then writes everything
                // buffered to the file, so memory stays bounded. read returns -1 at the end of the
                // body.
                while (source.read(fileBuffer, bufferChunkSize) != -1) {
                    // 写入文件
                    fileSink.emit();
                }
                source.close();
                fileSink.close();
                LogUtil.logVerbose("下载完成");
                return file;
            } catch (IOException e) {
                // Both ends are closed before the IOException is rethrown, and map turns it into
                // onError.
                source.close();
                if (fileSink != null) {
                    fileSink.close();
                }
                throw e;
            }
        });
    }

    public static ObservableTransformer<ResponseBody, Float> downLoadTransFormerProgress(File file) {
        // 写文件操作
        return responseBodyObservable ->
                responseBodyObservable.flatMap(body ->
                        Observable.create(emitter -> {
                            Source source = body.source();
                            if (file == null) {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new IllegalArgumentException("file is null"));
                                }
                            } else if (!file.exists()) {
                                //判断文件父目录是否存在
                                File dir = file.getParentFile();
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                            }
                            BufferedSink fileSink = null;
                            try {
                                // 输出流
                                fileSink = Okio.buffer(Okio.sink(file));
                                Buffer fileBuffer = fileSink.getBuffer();
                                //读取bytes
                                int bufferChunkSize = 200 * 1024;
                                long count;
                                long byteRead;
                                // contentLength is -1 when the server gives no length, and then no
                                // progress is emitted.
                                long totalByte = body.contentLength();
                                //已读取的字节数
                                count = 0;
                                //上一个进度 的 毫秒值 用于计算 200ms更新一次进度
                                long oldprogrssTime = 0L;
                                while ((byteRead = source.read(fileBuffer, bufferChunkSize)) != -1) {
                                    // 写入文件
                                    fileSink.emit();
                                    count += byteRead;
                                    // For example, 250,000 bytes read of 1,000,000 gives 0.25.
                                    float floatPg = (float) count / totalByte;
                                    long nowprogrssTime = System.currentTimeMillis();
                                    // Progress is sent at most once per 200 ms, and the first
                                    // chunk always qualifies because oldprogrssTime starts at 0. A
                                    // final 1.0 is not guaranteed; onComplete marks the end.
                                    if (totalByte > 0 && nowprogrssTime - oldprogrssTime > 200) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onNext(floatPg);
                                        }
                                        oldprogrssTime = nowprogrssTime;
                                    }

                                }
                                source.close();
                                fileSink.close();
                                // Every emit is guarded because the subscriber may dispose during
                                // the long copy.
                                if (!emitter.isDisposed()) {
                                    emitter.onComplete();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                source.close();
                                if (fileSink != null) {
                                    fileSink.close();
                                }
                                if (!emitter.isDisposed()) {
                                    emitter.onError(e);
                                }
                            }
                        })
                );
    }

    /**
     * Opens the target in "rwt" mode. Any Exception, including a failure to open the stream, is
     * sent as onError.
     */
    private static ObservableTransformer<ResponseBody, Float> downLoadTransFormer(Uri uri) {
        // 写文件操作
        return responseBodyObservable ->
                responseBodyObservable.flatMap(body ->
                        Observable.create(emitter -> {
                            Source source = body.source();
                            BufferedSink fileSink = null;
                            try {
                                // 输出流
                                fileSink = Okio.buffer(Okio.sink(SportApplication.getInstance().getContentResolver().openOutputStream(uri, "rwt")));
                                Buffer fileBuffer = fileSink.getBuffer();
                                //读取bytes
                                int bufferChunkSize = 200 * 1024;
                                long count;
                                long byteRead;
                                // Progress works the same way as in the File variant: fraction
                                // count / totalByte, at most every 200 ms, skipped when the length
                                // is unknown.
                                long totalByte = body.contentLength();
                                //已读取的字节数
                                count = 0;
                                //上一个进度 的 毫秒值 用于计算 200ms更新一次进度
                                long oldprogrssTime = 0L;
                                while ((byteRead = source.read(fileBuffer, bufferChunkSize)) != -1) {
                                    // 写入文件
                                    fileSink.emit();
                                    count += byteRead;
                                    float floatPg = (float) count / totalByte;
                                    long nowprogrssTime = System.currentTimeMillis();
                                    if (totalByte > 0 && nowprogrssTime - oldprogrssTime > 200) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onNext(floatPg);
                                        }
                                        oldprogrssTime = nowprogrssTime;
                                    }

                                }
                                source.close();
                                fileSink.close();
                                if (!emitter.isDisposed()) {
                                    emitter.onComplete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The source is closed on every failure. The sink is closed only
                                // if opening the output stream succeeded.
                                source.close();
                                if (fileSink != null) {
                                    fileSink.close();
                                }
                                if (!emitter.isDisposed()) {
                                    emitter.onError(e);
                                }
                            }
                        })
                );
    }

    /**
     * 失败后的retry配置
     */
    public static <T> ObservableTransformer<T, T> composeRetryException() {
        // The delay timer runs on the computation scheduler by default.
        return composeRetryException(Schedulers.computation());
    }

    /**
     * 失败后的retry配置
     */
    public static <T> ObservableTransformer<T, T> composeRetryException(final Scheduler scheduler) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // retryWhen resubscribes to upstream each time the inner observable emits, and
                // ends the stream when it signals an error.
                return upstream.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {

                        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                // A RetryException's error code is the wait in milliseconds, so a
                                // code of 3000 resubscribes after 3 seconds. No retry limit
                                // exists, so repeated RetryExceptions keep retrying.
                                if (throwable instanceof RetryException) {
                                    return Observable.timer(((RetryException) throwable).getErrorCode(), TimeUnit.MILLISECONDS);
                                }
                                // Any other error is passed on, which ends the retries and reaches
                                // the subscriber's onError.
                                return Observable.error(throwable);
                            }
                        });
                    }
                });

            }
        };


    }
}
