/*
 * Resumes an HTTP download into a local file and reports progress as a fraction of the total size.
 * downLoadFileProgree builds a Range header from the bytes already on disk, requests the file
 * through the shared download API and passes the response to the transformer from
 * downLoadTransFormer. The transformer checks the status and size headers. It then streams the
 * body into the file, starting at the same offset used for the range. While writing, it emits file
 * length divided by total size at most once every 200 ms, and completes when the body ends.
 */
package com.altavan.sportdv.rxjava;

import android.text.TextUtils;

import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.net.HttpMethods;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class RxDownload {

    private static final String TAG = "RxDownload";

    public static Observable<Float> downLoadFileProgree(String saveKey, final File saveFile) {
        // With no existing file, the whole body is requested from byte 0 and written from offset
        // 0.
        String range = "bytes=0-";
        long startsPoint = 0;
        if (saveFile.exists()) {
            startsPoint = saveFile.length();
            // Resumes one byte before the end of the stored data, so the last stored byte is
            // requested and written again. For a 1000-byte file the header becomes bytes=999- and
            // writing starts at offset 999. The length check keeps an empty file at offset 0.
            if (startsPoint > 0) {
                startsPoint -= 1;
            }
            // Names containing tmp.db get the start offset with no trailing dash. Every other name
            // gets the open-ended bytes=N- form.
            if (saveFile.getName().contains("tmp.db")) {
                range = "bytes=" + startsPoint;
            } else {
                range = "bytes=" + startsPoint + "-";
            }
        }

        LogUtil.logVerboseWithTag(TAG, "断点下载 " + range);
        // startsPoint is passed on so the write offset matches the first byte requested.
        return HttpMethods.getInstance().getDownloadApi().downloadFile(saveKey, range).compose(downLoadTransFormer(saveFile, startsPoint));
    }

    public static ObservableTransformer<Response<ResponseBody>, Float> downLoadTransFormer(final File file, final long startPsoint) {
        return observable -> observable.flatMap(response -> Observable.create(emitter -> {
            Headers headers = response.headers();
            LogUtil.logVerboseWithTag(TAG, headers.toString());

            BufferedInputStream bufferedInputStream = null;
            InputStream inputStream = null;
            RandomAccessFile randomAccessFile = null;

            String contentRangeStr = headers.get("Content-Range");
            long totalSize = 0;
            if (!TextUtils.isEmpty(contentRangeStr)) {
                // The total is the part after the last '/'. For example, "bytes 999-4999/5000"
                // gives totalSize 5000. Without the header, the body length is used instead.
                totalSize = Long.parseLong(contentRangeStr.substring(contentRangeStr.lastIndexOf("/") + 1));
            }

            if (file == null) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new IllegalArgumentException("file is null"));
                }
            } else {
                if (!file.exists()) {
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                }
            }

            int responseCode = response.code();
            if (responseCode >= 400) {
                // Throwing inside Observable.create routes the HttpException to the subscriber's
                // onError, so nothing is written for error responses.
                throw new HttpException(response);
            }

            if (totalSize <= 0) {
                // Falls back to the body length when Content-Range is missing or gives no positive
                // total. If that is also unknown (-1), totalSize stays non-positive and no
                // progress is emitted, but the body is still written.
                totalSize = response.body().contentLength();
            }

            // 首次写入后立即上报进度
            long currentTime = 0;
            try {
                //用远程输入流代替文件输入流，由远程获取文件流
                inputStream = response.body().byteStream();
                bufferedInputStream = new BufferedInputStream(inputStream);
                // Mode rwd makes each write reach the storage device before write returns.
                randomAccessFile = new RandomAccessFile(file, "rwd");
                // Seeking to startPsoint overwrites the repeated byte instead of appending after
                // it.
                randomAccessFile.seek(startPsoint);

                long readSize = 0;
                final int BUFFER_SIZE = 1024 * 200;
                byte[] buff = new byte[BUFFER_SIZE];
                while (-1 != (readSize = bufferedInputStream.read(buff))) {
                    randomAccessFile.write(buff, 0, (int) readSize);
                    long nowTime = System.currentTimeMillis();
                    // Throttles progress to at most one emission per 200 ms, however many blocks
                    // are read in between.
                    if(nowTime - currentTime > 200) {
                        currentTime = nowTime;
                        if(!emitter.isDisposed() && totalSize > 0) {
                            // Progress is the whole file length over the total, so resumed bytes
                            // count. With 2500 bytes on disk and a total of 5000, this emits 0.5.
                            emitter.onNext(file.length() * 1.0f / totalSize);
                        }
                    }
                }
                if(!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if(!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            } finally {
                try {
                    // All three are closed in finally, so the body stream and file handle are
                    // released both on success and on IOException.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }
}
