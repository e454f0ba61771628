/*
 * Downloads one URL on a pool thread with HttpURLConnection and reports progress, completion,
 * cancellation or network loss to a listener on the main thread. DownFile starts the worker, which
 * runs downloadFileTask, then onHttpUrlConnection, then readData. Bytes go to a path plus ".io"
 * file, which is renamed to the final path only after a full read. Failures go to onRepeatdo,
 * which retries on the same thread by calling downloadFileTask again, so attempts nest on one
 * stack. The cancel flags are static and shared by every instance.
 */
package com.alvaza.base.downfile.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.HttpUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoadUtils {
    public static final int RESULT_NET_UNCONNECTED = -1;
    private String TAG = "DownLoadUtils";
    /**
     * Static, so setCancel on any instance, or forceCancelAll, stops every running download, and
     * each DownFile call clears both flags for all instances.
     */
    private static volatile boolean cancelItem, cancelAll;
    private final int REPEATMAXCOUNT = 3;
    private final int MSG_PROGRESS = 8000,
            MSG_FAILED_NET = -8000,
            MSG_CANCLED = -8001,
            MSG_SUCCESSED = 2000;
    private IDownFileListener mListener;
    private boolean bisPost = false;
    private long mTaskId;
    private String mUrl;
    private int itemTime = 40;
    private long mSize = 0;
    private int mInterval = 1;
    private String strExtension;
    /**
     * Attempt counter. DownFile sets it to 1 and each downloadFileTask adds 1 before connecting,
     * so the attempts see 2, 3 and 4. onRepeatdo stops once it exceeds 3, which gives three
     * attempts in all.
     */
    private int mRepeatIndex = 1;

    @Deprecated
    public DownLoadUtils(long taskId, String url, String extension) {
        this(null, taskId, url, extension);
    }

    public DownLoadUtils(Context context, long taskId, String url, String extension) {
        // Holds the application context rather than the one passed in. A null context later makes
        // the save path null, so the task is reported as canceled.
        mContext = null != context ? context.getApplicationContext() : null;
        mTaskId = taskId;
        mUrl = url;
        if (!TextUtils.isEmpty(mUrl))
            mUrl = mUrl.replace(" ", "").trim();
        else
            LogUtil.e(TAG, "DownLoadUtils param url:" + url);
        strExtension = extension;
    }

    private Context mContext;

    /**
     * Carries the task id and the final absolute path in one message object for MSG_SUCCESSED.
     */
    public class TaskSuccess {
        private long id;
        private String path;

        public TaskSuccess(long taskid, String diskPat) {
            id = taskid;
            path = diskPat;
        }
    }

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread, even though the
     * download posts from a pool thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CANCLED:
                    mListener.Canceled((long) msg.obj);
                    break;
                case MSG_FAILED_NET:
                    ((IDownListener) mListener).onFailed((long) msg.obj, RESULT_NET_UNCONNECTED);
                    break;
                case MSG_PROGRESS:
                    // The percentage travels in arg2 and the task id in obj, as readData packs
                    // them.
                    mListener.onProgress((long) msg.obj, msg.arg2);
                    break;
                case MSG_SUCCESSED:
                    TaskSuccess task = (TaskSuccess) msg.obj;
                    mListener.Finished(task.id, task.path);
                    break;
            }
        }
    };

    private long fileLength = 0;

    private void downloadFileTask() {
        LogUtil.i(TAG, "downloadFileTask:" + mUrl + " >" + bisPost);
        // Increments before connecting, so a retry reached through onRepeatdo consumes one
        // attempt.
        mRepeatIndex++;
        onHttpUrlConnection();
    }

    private void onHttpUrlConnection() {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            connection = HttpUtils.getHttpUrlConnection(mUrl);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-type", "application/x-java-serialized-object");
            if (null != mContext) {
                try {
                    // A failure to read the default WebView user agent is swallowed, and the
                    // request goes out without it.
                    String UserAgent = WebSettings.getDefaultUserAgent(mContext);
                    connection.setRequestProperty("User-Agent", UserAgent);
                } catch (Exception e) {
                    e.toString();
                }
            }
            connection.setRequestMethod(bisPost ? "POST" : "GET");
            connection.setRequestProperty("connection", "Keep-Alive");// 维持长连接
            connection.setRequestProperty("Charsert", "UTF-8");
            // A GET has no body to stream: Android's connection ignores the mode then, a plain JVM's
            // refuses to read the reply of a GET that has one, so only a POST sets it.
            if (bisPost)
                connection.setChunkedStreamingMode(0);
            connection.setConnectTimeout(100000);//连接超时时间   
            connection.setReadTimeout(300000);//读取超时时间  
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            int responseCode = connection.getResponseCode();
            LogUtil.i(TAG, "downloadFileTask: responseCode:" + responseCode + " mUrl:" + mUrl);
            // Redirects are followed by hand through onRepeatdo because automatic following is off,
            // so each hop counts as a try. An empty Location retries the same URL.
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                    || responseCode == 307 || responseCode == 308) {
                String redirectUrl = connection.getHeaderField("Location");
                LogUtil.i(TAG, "downloadFileTask: redirectUrl " + redirectUrl);
                if (null != redirectUrl && !redirectUrl.isEmpty()) {
                    mUrl = redirectUrl;
                }
                onRepeatdo();
                return;
            }
            // Codes from 200 to 399 that are not handled as redirects go on to the read. 405 flips
            // between GET and POST for the next try, 411 forces GET, and 404 or 502 set the
            // counter to 8 so onRepeatdo gives up at once.
            if (!((responseCode >= HttpURLConnection.HTTP_OK) && responseCode < HttpURLConnection.HTTP_BAD_REQUEST)) {
                String exception = "responscode:" + responseCode + " url:" + mUrl;
                if (responseCode == HttpURLConnection.HTTP_BAD_METHOD) {
                    bisPost = !bisPost;
                } else if (responseCode == HttpURLConnection.HTTP_LENGTH_REQUIRED) {
                    bisPost = false;
                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    mRepeatIndex = 8;
                }
                //异常，网络断开，自动在onrepeat()里面连接
                throw new Exception(exception);
            }
            // 获得传入的数据流
            String path = getDownLoadFileNameForSdcard(mUrl, strExtension);
            if (TextUtils.isEmpty(path)) {
                LogUtil.w(TAG, "onHttpUrlConnection: " + path);
                mHandler.obtainMessage(MSG_CANCLED, mTaskId).sendToTarget();
                return;
            }
            File targetFile = getDownLoadTmpFile(path);
            inputStream = connection.getInputStream();
            // A size given through setConfig wins over the server's length. When both are missing,
            // getContentLength yields -1 and no progress is reported.
            fileLength = mSize;
            if (fileLength <= 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    fileLength = connection.getContentLengthLong();
                else
                    fileLength = connection.getContentLength();
            }
            // readData also returns true when a cancel interrupts the loop. That is why the cancel
            // flags are checked again here before renaming.
            boolean readDoDown = readData(inputStream, fileLength, targetFile);
            if (!readDoDown) {
                onRepeatdo();
            } else {
                if (cancelItem || cancelAll) {
                    LogUtil.i(TAG, "onHttpUrlConnection: " + cancelAll + " " + cancelItem);
                    mHandler.obtainMessage(MSG_CANCLED, mTaskId).sendToTarget();
                    targetFile.delete();
                } else {
                    File newFile = new File(path);
                    // Any earlier file at the final path is deleted first so the rename can take
                    // its place. A failed rename counts as another attempt.
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    boolean isSuccess = targetFile.renameTo(newFile);
                    if (isSuccess) {
                        mHandler.obtainMessage(MSG_SUCCESSED, new TaskSuccess(mTaskId, newFile.getAbsolutePath())).sendToTarget();
                    } else {
                        LogUtil.i(TAG, "renameto failed:" + targetFile.getAbsolutePath() + " targetFile:" + newFile.getAbsolutePath());
                        onRepeatdo();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != connection)
                connection.disconnect();
            // Every exception, including the forced one for a bad response code, ends up here and
            // is handed to the retry logic.
            onRepeatdo();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != connection)
                connection.disconnect();
        }
    }

    /**
     * Any leftover temp file is recreated empty, so each attempt starts from byte zero and does
     * not resume.
     */
    private File getDownLoadTmpFile(String path) {
        File file = new File(path + ".io");
        if (file.exists()) {
            try {
                file.delete();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private boolean canDoWhile() {
        return !cancelAll && !cancelItem;
    }

    /**
     * Writes the stream to target and sends throttled progress messages. It returns false only on
     * an I/O error.
     */
    private boolean readData(InputStream is, long fileSize, File target) {
        FileOutputStream fos = null;
        try {
            // 从网络上获取的字节流
            byte[] buff = new byte[1024 * 4];
            long currentLen = 0;
            int len = 0;
            long curTime = 0;
            int tmpPlus = 0;
            // 上一次通知的进度
            int lastPlus = 0;
            fos = new FileOutputStream(target);
            // The read happens before the cancel check, so after a cancel one chunk is read but
            // not written.
            while (((len = is.read(buff)) != -1) && canDoWhile()) {
                currentLen += len;
                fos.write(buff, 0, len);
                // For example, 50000 of 200000 bytes gives 25. With fileSize of -1 the result is
                // negative and never exceeds progress, so nothing is sent.
                tmpPlus = (int) ((currentLen * 100) / (0.0f + fileSize));
                // A message is sent only when the percentage has risen by at least mInterval since
                // the last one, more than itemTime ms have passed, and it beats the stored
                // progress while that is below 100. Because progress is not reset between retries,
                // a retry stays silent until it passes the earlier maximum.
                if (tmpPlus >= lastPlus + mInterval && System.currentTimeMillis() - curTime > itemTime && tmpPlus > progress && progress < 100) {
                    progress = tmpPlus;
                    curTime = System.currentTimeMillis();
                    // Drops a still-queued progress message so the main thread only sees the
                    // newest value.
                    mHandler.removeMessages(MSG_PROGRESS);
                    mHandler.obtainMessage(MSG_PROGRESS, 0, progress, mTaskId).sendToTarget();
                    lastPlus = tmpPlus;
                }
            }
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fos)
                    fos.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Returns the length used by the latest attempt, and 0 before any attempt has read a length.
     */
    public long getContentLength() {
        return fileLength;
    }

    /**
     * interval is the number of notifications across the download. For example, 10 gives steps of
     * 100 / 10 = 10 points, while values of 1 or less, or 100 or more, keep the current step.
     * intervalTime is stored without the 50–1000 clamp that setItemTime applies.
     */
    public void setConfig(long fileSize, int interval, int intervalTime) {
        mSize = fileSize;
        if (interval > 1 && interval < 100)
            mInterval = 100 / interval;
        itemTime = intervalTime;
    }

    public void setInterval(int i) {
        // Clamps the step to between 1 and 20 percentage points.
        mInterval = Math.min(20, Math.max(1, i));
    }

    public void setItemTime(int it) {
        itemTime = Math.min(1000, Math.max(50, it));
    }

    public void setMethod(boolean ispost) {
        bisPost = ispost;
    }

    public void setCancel() {
        cancelItem = true;
    }

    public static void forceCancelAll() {
        cancelAll = true;
    } //这个目录为应用私有目录

    /**
     * An extension that starts with "/" is taken as the complete target path. Otherwise the file
     * goes to the app's external Downloads folder, named MD5(url) + "_." + extension.
     */
    private String getDownLoadFileNameForSdcard(String url, String extension) {
        if (!TextUtils.isEmpty(extension) && extension.startsWith("/")) {
            return extension;
        }
        if (null != mContext) {
            File newFile = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            checkPath(newFile);
            String saveFullPath = newFile.getAbsolutePath();
            String md5 = MD5.getMD5(url);
            String fileName = String.format("%s_.%s", md5, extension);
            return (new File(saveFullPath, fileName)).toString();
        }
        return null;
    }

    private void checkPath(File newFile) {
        if (!newFile.exists())
            newFile.mkdirs();
        // An empty .nomedia file tells the Android media scanner to skip this folder.
        File file = new File(newFile, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Resets the attempt counter and both shared cancel flags, then starts the worker. A null
     * listener does nothing, and a URL not starting with http (which also covers https) or ftp, in
     * any case, is reported as canceled at once.
     */
    public void DownFile(IDownFileListener listener) {
        mRepeatIndex = 1;
        cancelItem = false;
        cancelAll = false;
        mListener = listener;
        if (null != listener) {
            if (!TextUtils.isEmpty(mUrl)
                    && (mUrl.toLowerCase().startsWith("http".toLowerCase())
                    || mUrl.toLowerCase().startsWith("ftp".toLowerCase())
            )) {
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The flags are checked again because a cancel may arrive while the
                        // runnable waits in the pool.
                        if (!cancelItem && !cancelAll) {
                            progress = 0;
                            downloadFileTask();
                        }
                    }
                });
            } else {
                LogUtil.e(TAG, "DownFile: url is error,url: " + mUrl);
                mHandler.obtainMessage(MSG_CANCLED, mTaskId).sendToTarget();
            }
        }
    }

    private void onRepeatdo() {
        // A check result of 0 from CoreUtils means no retry is made. An IDownListener gets a
        // network failure, while any other listener, or a canceled task, gets Canceled.
        if (null != mContext && CoreUtils.checkNetworkInfo(mContext) == 0) {
            //将网络异常显示个提示，而不是不断的重试
            if (mListener instanceof IDownListener && canDoWhile()) {
                mHandler.obtainMessage(MSG_FAILED_NET, 0, RESULT_NET_UNCONNECTED, mTaskId).sendToTarget();
            } else {
                LogUtil.i(TAG, "onRepeatdo:  " + mListener);
                mHandler.obtainMessage(MSG_CANCLED, mTaskId).sendToTarget(); //有意取消
            }
            return;
        }
        // Gives up when the attempts are used up or a cancel is set. Otherwise it waits one second
        // and retries recursively on the same thread.
        if (mRepeatIndex > 3 || (!canDoWhile())) {
            LogUtil.i(TAG, "onRepeatdo:  mRepeatIndex:" + mRepeatIndex);
            mHandler.obtainMessage(MSG_CANCLED, mTaskId).sendToTarget();
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            downloadFileTask();
        }
    }

    private int progress = 0;

    /**
     * OkHttp interceptor that follows one 301 or 302 hop. It closes the first response before
     * sending the request to the Location header, and returns any other response unchanged.
     */
    public class RedirectInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            int code = response.code();
            LogUtil.i(TAG, "intercept: " + code);
            if (code == 302 || code == 301) {
                String location = response.headers().get("Location");
                LogUtil.i(TAG, "intercept: " + location);
                response.close();
                request = request.newBuilder().url(location).build();
                response = chain.proceed(request);
            }
            return response;
        }
    }
}
