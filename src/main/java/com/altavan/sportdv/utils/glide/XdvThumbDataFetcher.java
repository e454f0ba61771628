/*
 * Loads a remote picture's thumbnail as an InputStream for Glide. It sends the device an IOCtrl
 * request for the file's /mnt path, then waits on event 1842 for the reply that names exactly that
 * path. Replies are handled on a single thread shared by all instances. The download URL comes
 * from the model string: the "xdv-thumb-" prefix is dropped and the extension is replaced with
 * ".thm". OkHttp calls back into onResponse or onFailure, which pass the stream or the error to
 * Glide; cancel and cleanup release the subscription, call, stream and body.
 */
package com.altavan.sportdv.utils.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;
import com.rp.api.RPIOCtrlDefs;
import com.rp.api.RPToolUtil;
import com.rp.rptool.model.IOCtrlMessage;
import com.rp.rptool.model.IOCtrlReturnMsg;
import com.altavan.commlib.LogUtil;
import com.altavan.xdvlib.RxXdvMsg;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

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

public class XdvThumbDataFetcher implements DataFetcher<InputStream>, Callback {

  /**
   * Static, so reply filtering and request setup for every fetcher run one after another on this
   * one thread.
   */
  public static final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final Call.Factory client;
  public final String url;
  public Disposable subscription;
  public DataCallback callback;
  public InputStream stream;
  public ResponseBody responseBody;
  public volatile Call call;

  public XdvThumbDataFetcher(Call.Factory client, String url) {
    this.client = client;
    this.url = url;
  }

  @Override
  public Class<InputStream> getDataClass() {
    return InputStream.class;
  }

  @Override
  public void cleanup() {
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
    final String mntPath = url.substring(url.indexOf("/mnt"));
    final String originFileName = url.replaceAll("xdv-thumb-", "");
    final String thumbFileName = originFileName.substring(0, originFileName.lastIndexOf("."))
        + ".thm";
    subscription = RxXdvMsg.getInstance()
        .subscribeEvents(1842)
        .observeOn(Schedulers.from(executor))
        .filter(new Predicate<IOCtrlReturnMsg>() {
          @Override
          public boolean test(IOCtrlReturnMsg ioCtrlReturnMsg)
              throws UnsupportedEncodingException {
            RPIOCtrlDefs.AW_V5TP_GET_PICTURE_THUMB_RESP resp =
                new RPIOCtrlDefs.AW_V5TP_GET_PICTURE_THUMB_RESP(
                    ioCtrlReturnMsg.getData());
            String path = new String(resp.path, "UTF-8");
            path = path.trim();
            // Exact match after trimming the NUL-padded field, so replies for other files are
            // ignored; take(1) stops after the first match.
            return mntPath.equals(path);
          }
        })
        .take(1)
        .subscribe(new Consumer<IOCtrlReturnMsg>() {
          @Override
          public void accept(IOCtrlReturnMsg ioCtrlReturnMsg)
              throws UnsupportedEncodingException {
            RPIOCtrlDefs.AW_V5TP_GET_PICTURE_THUMB_RESP resp =
                new RPIOCtrlDefs.AW_V5TP_GET_PICTURE_THUMB_RESP(
                    ioCtrlReturnMsg.getData());
            String thumbPath = new String(resp.thumbPath, "UTF-8");
            // The request goes to the URL derived from the model string in loadData.
            final String realThumbUrl = thumbFileName;
            LogUtil.logVerboseWithTag("XdvThumbDataFetcher", "realThumbUrl " + realThumbUrl);

            LogUtil.logVerboseWithTag("XdvThumbDataFetcher",
                "thread  " + Thread.currentThread().getName());
            Request request = new Request.Builder()
                .url(realThumbUrl)
                .build();

            // Set before enqueue, because the OkHttp callbacks read this field.
            XdvThumbDataFetcher.this.callback = callback;
            call = client.newCall(request);
            call.enqueue(XdvThumbDataFetcher.this);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable e) {
            callback.onLoadFailed(new Exception(e));
          }
        });
    // Sent only after subscribe has returned, so the reply listener is already attached; on an
    // encoding failure the subscription stays open until cancel or cleanup disposes it.
    try {
      sendThumbRequest(mntPath);
    } catch (UnsupportedEncodingException e) {
      callback.onLoadFailed(e);
    }

  }

  @Override
  public DataSource getDataSource() {
    return DataSource.REMOTE;
  }

  public final void sendThumbRequest(String mntPath) throws UnsupportedEncodingException {
    // The path is UTF-8 encoded and packed into a fixed-size message body for the current device
    // session.
    byte[] pathBytes = mntPath.getBytes("UTF-8");
    IOCtrlMessage msg = new IOCtrlMessage(
        RPToolUtil.getInstance().getDeviceSid(),
        1841,
        RPIOCtrlDefs.AW_V5TP_GET_PICTURE_THUMB.combindContent(pathBytes),
        RPIOCtrlDefs.AW_V5TP_GET_PICTURE_THUMB.getTotalSize());

    RPToolUtil.getInstance().handleSendIOCtrlMsgToDevs(msg);
  }

  @Override
  public void onFailure(Call call, IOException e) {
    LogUtil.logDebugWithTagAndException("XdvThumbDataFetcher", "下载失败", e);
    callback.onLoadFailed(e);
  }

  @Override
  public void onResponse(Call call, Response response) {
    // Stored in a field even when the status is unsuccessful so that cleanup closes it.
    responseBody = response.body();
    if (response.isSuccessful()) {
      long contentLength = Preconditions.checkNotNull(responseBody).contentLength();
      stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
      callback.onDataReady(stream);
    } else {
      // A non-2xx status becomes an HttpException that carries the status message and code.
      callback.onLoadFailed(new HttpException(response.message(), response.code()));
    }
  }
}
