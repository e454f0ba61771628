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
 * Same copy as the other uri copier: file bytes go into the uri opened "rwt". IOExceptions are
 * passed to onError; others reach onError through Completable.create.
 */
class MediaFileUtils$7 implements CompletableOnSubscribe {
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
            }
            LogUtil.logVerboseWithTag("MediaFileUtils", "复制完成");
            e.onComplete();
        } catch (IOException ioException) {
            e.onError(ioException);
        }
    }
}
