package com.altavan.sportdv.utils;

import android.content.Context;
import android.net.Uri;

import com.altavan.commlib.LogUtil;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import java.io.File;
import java.io.IOException;

import okio.Okio;
import okio.Sink;

/**
 * Streams file into the content uri opened in "rwt" mode. IOExceptions go to onError directly;
 * anything else thrown here reaches onError through Completable.create.
 */
class MediaFileUtils$3 implements CompletableOnSubscribe {
    public Context context;
    public File file;
    public Uri uri;

    @Override
    public void subscribe(CompletableEmitter e) throws Exception {
        LogUtil.logVerboseWithTag("MediaFileUtils", "将文件复制到指定uri" + uri);
        try {
            try (Sink outStreamSink = Okio.sink(context.getContentResolver().openOutputStream(uri, "rwt"));
                 okio.Source inStreamSource = Okio.source(file)) {
                Okio.buffer(inStreamSource).readAll(outStreamSink);
                outStreamSink.flush();
            }
            LogUtil.logVerboseWithTag("MediaFileUtils", "复制完成");
            e.onComplete();
        } catch (IOException ioException) {
            e.onError(ioException);
        }
    }
}
