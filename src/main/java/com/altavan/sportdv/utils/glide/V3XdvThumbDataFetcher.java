/*
 * Loads a remote file's thumbnail as an InputStream for Glide in two stages. First it asks the
 * device, over the IOCtrl message channel, for a thumbnail of the file's /mnt path. Then it
 * downloads the thumbnail that the device reports over HTTP. loadData subscribes to reply events,
 * and the subscribe hook sends the request, so the listener exists before any reply can arrive.
 * The first matching reply leads to fetchThumb, which enqueues an OkHttp call with this object as
 * its callback. cancel stops both the subscription and the call, and cleanup also closes the
 * stream and body.
 */
package com.altavan.sportdv.utils.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;
import com.rp.rptool.model.IOCtrlMessage;
import com.rp.rptool.util.V3RPIOCtrlDefs;
import com.rp.rptool.util.V3RPToolUtil;
import com.altavan.commlib.LogUtil;
import com.altavan.xdvlib.V3RxMsg;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 加载V3远程文件thumb
 */
public class V3XdvThumbDataFetcher implements DataFetcher<InputStream>, Callback {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Call.Factory client;
    public final String url;
    public Disposable subscription;
    public DataCallback callback;
    public InputStream stream;
    public ResponseBody responseBody;
    /**
     * Volatile so that cancel, which may run on another thread, sees the call set by fetchThumb;
     * cancel reads it once into a local before using it.
     */
    public volatile Call call;

    public V3XdvThumbDataFetcher(Call.Factory client, String url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        LogUtil.logVerboseWithTag("XdvThumbDataFetcher", "cleanup " + url);
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
        callback = null;
    }

    @Override
    public void cancel() {
        LogUtil.logVerboseWithTag("XdvThumbDataFetcher", "cancel " + url);
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public void loadData(Priority priority, final DataCallback callback) {
        LogUtil.logVerbose("thread Name " + Thread.currentThread().getName() + "V3 load thumb" + this.url);
        String baseUrl = url.substring(url.indexOf("http"), url.indexOf("/mnt"));
        // The name between the last "/" and the last ".", with ".bmp" appended: "a.mp4" becomes
        // "a.bmp".
        String expectedThumbName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")) + ".bmp";
        subscription =
                V3RxMsg.getInstance().subscribeEvents(41033)
                        .doOnSubscribe(disposable -> onSubscribed(callback, disposable))
                        .map(msg -> {
                            V3RPIOCtrlDefs.AW_cdr_get_thumbnail resp = new V3RPIOCtrlDefs.AW_cdr_get_thumbnail(msg.getData());
                            // trim also strips the NUL padding left by decoding a fixed-size byte
                            // field, so endsWith can match.
                            return new String(resp.path, "UTF-8").trim();
                        })
                        .filter(path -> path.endsWith(expectedThumbName))
                        .take(1)
                        .subscribe(realThumbPath -> fetchThumb(baseUrl, callback, realThumbPath),
                                e -> callback.onLoadFailed(new Exception(e)));
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    /**
     * Runs from doOnSubscribe. If encoding fails it reports the failure and disposes the
     * subscription, so nothing waits for a reply.
     */
    public final void onSubscribed(DataCallback callback, Disposable disposable) {
        try {
            sendThumbRequest();
        } catch (UnsupportedEncodingException e) {
            callback.onLoadFailed(e);
            disposable.dispose();
        }
    }

    public final void fetchThumb(String baseUrl, DataCallback callback, String realThumbPath) {
        String realThumbUrl = baseUrl + realThumbPath;
        LogUtil.logVerboseWithTag("XdvThumbDataFetcher", "thread  " + Thread.currentThread().getName() + " realThumbUrl " + realThumbUrl);
        Request request = new Request.Builder()
                .url(realThumbUrl)
                .build();

        // Stored before enqueue because onResponse and onFailure read this field rather than a
        // parameter.
        this.callback = callback;
        call = client.newCall(request);
        call.enqueue(this);
    }

    public final void sendThumbRequest() throws UnsupportedEncodingException {
        // The tail starting at "/mnt", e.g. "/mnt/sd/a.mp4", is encoded as UTF-8 and packed into a
        // fixed-size message body.
        String path = url.substring(url.indexOf("/mnt"));
        byte[] pathBytes = path.getBytes("UTF-8");
        IOCtrlMessage msg = new IOCtrlMessage(
                V3RPToolUtil.getInstance().getDeviceSid(),
                41032,
                V3RPIOCtrlDefs.AW_cdr_get_thumbnail.combindContent(pathBytes),
                V3RPIOCtrlDefs.AW_cdr_get_thumbnail.getTotalSize());

        V3RPToolUtil.getInstance().handleSendIOCtrlMsgToDevs(msg);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.logDebugWithTagAndException("XdvThumbDataFetcher", "下载失败", e);
        callback.onLoadFailed(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Kept in a field even for error statuses so that cleanup can close it.
        responseBody = response.body();
        if (response.isSuccessful()) {
            // checkNotNull throws if the response has no body; the declared length is handed to
            // the stream wrapper.
            long contentLength = Preconditions.checkNotNull(responseBody).contentLength();
            stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {
            callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }
}
