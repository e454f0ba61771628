/*
 * Body of an RxJava Completable that streams a local file into a content uri via the
 * ContentResolver and Okio. context, sourceFile and destUri must be assigned before subscription,
 * and every subscription copies again from the start. The stream is closed before onComplete
 * fires. IOExceptions, including one thrown while closing, are handed to onError.
 */
package com.altavan.sportdv.utils;

import android.content.Context;
import android.net.Uri;

import com.altavan.commlib.LogUtil;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

class CopyToUriOnSubscribe implements CompletableOnSubscribe {
    public Context context;
    public File sourceFile;
    public Uri destUri;

    @Override
    public void subscribe(CompletableEmitter emitter) throws Exception {
        LogUtil.logDebugWithTag("MediaFileUtils", "将文件复制到指定uri" + destUri);
        try {
            // Opens destUri in "rwt" mode; readAll then copies the whole source into it.
            try (OutputStream outputStream = context.getContentResolver()
                    .openOutputStream(destUri, "rwt");
                 Sink sink = Okio.sink(outputStream);
                 Source source = Okio.source(sourceFile);
                 BufferedSource bufferedSource = Okio.buffer(source)) {
                bufferedSource.readAll(sink);
            }
            LogUtil.logDebugWithTag("MediaFileUtils", "复制完成");
            // Runs after the resources are closed, so the destination holds the whole file by the
            // time subscribers are told.
            emitter.onComplete();
        } catch (IOException e) {
            // Only IOException is caught here, and the uri may be left partly written.
            emitter.onError(e);
        }
    }
}
