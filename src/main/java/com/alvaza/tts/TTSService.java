package com.alvaza.tts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.tts.constant.Error;
import com.alvaza.tts.constant.OutputFormat;
import com.alvaza.tts.model.SSML;
import com.alvaza.tts.model.SpeechConfig;
import com.alvaza.tts.util.Tools;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.Buffer;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one synthesis at a time over a single WebSocket and delivers results on the main looper.
 * release() runs after the first delivered result and nulls the handler, listener, callback and
 * client.
 */
public class TTSService {
    private static final String TAG = "TTSService";
    /** System property holding the speech service's websocket address (its query stays); the fixed address if unset. */
    public static final String TTS_URL_PROPERTY = "editor.tts.url";
    private WebSocket mWebSocket;
    private OkHttpClient okHttpClient;
    private Callback mCallback;
    private List<TextNode> mTextList = new ArrayList<>();
    private String itemVoiceShortName;
    /**
     * volatile because listener callbacks and the writer task change it on other threads while
     * sendText reads it on the caller's thread.
     */
    private volatile boolean synthesising;
    private String mKey;
    private WebSocketListener webSocketListener = new WebSocketListener() {
        // Holds audio for one turn. It is created at turn.start, and binary frames that arrive
        // while it is null are dropped.
        Buffer audioBuffer = null;

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            LogUtil.d(TAG, "onClosed: " + code + " " + reason);
            mWebSocket = null;
            synthesising = false;
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            LogUtil.d(TAG, "onClosing: " + code + " " + reason);
            mWebSocket = null;
            synthesising = false;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);

            // Both stay 0 when there is no response, which leads to the generic net error below.
            int code = 0;
            int retryAfter = 0;
            if (response != null) {
                code = response.code();
                if (code == 429) {
                    String headerRetryAfter = response.header("Retry-After");
                    if (!TextUtils.isEmpty(headerRetryAfter)) {
                        // A header value that is not a plain integer leaves retryAfter at 0.
                        try {
                            retryAfter = Integer.parseInt(headerRetryAfter);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                LogUtil.w(TAG, "onFailure: " + code + " ;" + retryAfter + " , " + response.message());
            }
            new StringBuilder()
                    .append("onFailure: ").append(" bResult:").append(bResult)
                    .append(t).append(" ,response:").append(response)
                    .append(" webSocket:").append(webSocket);


            close(webSocket);
            synthesising = false;
            // When a turn has already completed, a later failure is not reported, so the callback
            // sees only one outcome.
            if (!bResult) {
                if (code == 429) {
                    // arg1 carries the Error ordinal and arg2 the retry-after value; handleMessage
                    // maps them back.
                    mHandler.obtainMessage(MSG_FAILED, Error.retry.ordinal(), retryAfter)
                            .sendToTarget();
                } else {
                    mHandler.obtainMessage(MSG_FAILED, Error.net.ordinal(), 0)
                            .sendToTarget();
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            // Text frames are matched by substring. turn.start resets the word list and starts a
            // fresh audio buffer.
            if (text.contains("turn.start")) {
                mTextList.clear();
                audioBuffer = new Buffer();

            } else if (text.contains("turn.end")) {
                // The file write runs on a pool thread and its result is posted to the main
                // looper. The socket is closed right away, without waiting for the write.
                final Buffer turnBuffer = audioBuffer;
                audioBuffer = null;
                ThreadPoolUtils.executeEx(() -> {
                    String audioPath = Util.writeAudio(turnBuffer.readByteString(), outPath);
                    synthesising = false;
                    bResult = true;
                    mHandler.obtainMessage(MSG_SUCCESS, audioPath).sendToTarget();
                    turnBuffer.close();
                });

                close(webSocket);
            } else if (text.contains("audio.metadata")) {
                // Keeps the text from the first '{' through the last '}', dropping the header
                // lines before the JSON body.
                int indexOf = text.indexOf("{");
                int lastIndexOf = text.lastIndexOf("}");
                String substring = text.substring(indexOf, lastIndexOf + 1);
                try {
                    JSONObject jsonObject = new JSONObject(substring);
                    JSONArray metadata = jsonObject.optJSONArray("Metadata");
                    if (metadata != null) {
                        int length = metadata.length();
                        if (length > 0) {
                            for (int i = 0; i < length; i++) {
                                JSONObject childrenObject = metadata.getJSONObject(i);
                                String type = childrenObject.optString("Type");
                                if ("WordBoundary".equals(type)) {
                                    JSONObject data = childrenObject.getJSONObject("Data");
                                    int offset = data.optInt("Offset");
                                    int duration = data.optInt("Duration");
                                    JSONObject textJson = data.optJSONObject("text");
                                    String content = textJson.optString("Text");
                                    // Offset and duration stay in the server's units. For example,
                                    // offset 1000000 and duration 2500000 give an end of 3500000.
                                    mTextList.add(new TextNode(offset, offset + duration, content));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {
            super.onMessage(webSocket, bytes);
            int turnStart = bytes.indexOf("Path:audio\r\n".getBytes(StandardCharsets.UTF_8));
            // "Path:audio\r\n" is 12 bytes, so this moves past the marker to where the audio
            // payload starts.
            turnStart += 12;
            int turnEnd = bytes.indexOf("Content-Type:audio".getBytes(StandardCharsets.UTF_8));
            turnEnd += 18;
            boolean b = turnEnd != -1;
            if (turnStart != -1 && b) {
                // Everything from the payload start to the end of the frame is appended to the
                // turn buffer.
                ByteString byteString = bytes.substring(turnStart);
                try {
                    if (audioBuffer != null) {
                        audioBuffer.write(byteString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new StringBuilder().append("onMessage Error: ").append(e.getMessage());
                }
            }
        }
    };
    private boolean bResult = false;
    private boolean wordBoundaryEnabled = true;
    private final int MSG_SUCCESS = 200;
    private final int MSG_FAILED = -200;
    /**
     * Bound to the main looper, so callbacks always run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FAILED:
                    int ordinal = msg.arg1;
                    // The retry-after value is passed as the detail string only for retry errors;
                    // all others get "".
                    mCallback.onFailed(Error.values()[ordinal], ordinal == Error.retry.ordinal() ? Integer.toString(msg.arg2) : "");
                    release();
                    break;
                case MSG_SUCCESS:
                    // onText is always called first, before onSuccess or onFailed.
                    mCallback.onText(mTextList, mKey);
                    if (msg.obj != null) {
                        mCallback.onSuccess(msg.obj.toString(), mKey);
                    } else {
                        // A null path means writeAudio found no audio, left an empty file, or
                        // threw. The voice short name is passed as the detail.
                        mCallback.onFailed(Error.createFile, itemVoiceShortName);
                    }
                    release();
                    break;
                default:
                    break;
            }

        }
    };
    private void close(WebSocket webSocket) {
        // 1000 is the WebSocket normal-closure code. When this call returns false the socket is
        // cancelled instead.
        if (!webSocket.close(1000, "Safety Close")) {
            webSocket.cancel();
        }
    }
    /**
     * Built on first use and reused after that; release() drops it.
     */
    private OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            ArrayList<Protocol> protocolList = new ArrayList<>();
            protocolList.add(Protocol.HTTP_2);
            protocolList.add((Protocol.HTTP_1_1));
            okHttpClient = new OkHttpClient.Builder()
                    .pingInterval(60, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(3, 5, TimeUnit.MINUTES))
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .protocols(protocolList)
                    .build();
        }
        return okHttpClient;
    }

    private String outPath;
    private OutputFormat outputFormat;
    private boolean usingAzureApi;

    public static TTSServiceBuilder builder() {
        return new TTSServiceBuilder();
    }
/**
 * The lock lets concurrent callers share one socket. sendConfig calls back into this method, and
 * the reentrant lock makes that nested call return the socket just stored.
 */
synchronized private WebSocket getOrCreateWs() {
    if (Objects.nonNull(mWebSocket)) {
        return mWebSocket;
    }

    OkHttpClient okHttpClient = getOkHttpClient();
    String uuid = Tools.getRandomId();
    String url;
    String ORIGIN;
    if (usingAzureApi) {
        ORIGIN = "https://azure.microsoft.com";
        url = "wss://eastus.api.speech.microsoft.com/cognitiveservices/websocket/v1" +
                "?Retry-After=" + 10 +
                "&TrafficType=AzureDemo" +
                "&Authorization=bearer undefined&X-ConnectionId=" + uuid;
    } else {
        ORIGIN = "chrome-extension://jdiccldimpdaibmpdkjnbmckianbfold";
        url = "wss://speech.platform.bing.com/consumer/speech/synthesize/readaloud/edge/v1?" +
                "Retry-After=" + 200 +
                "&TrustedClientToken=" + "YOUR_TRUSTED_CLIENT_TOKEN" +
                "&ConnectionId=" + uuid;
    }
    String base = System.getProperty(TTS_URL_PROPERTY);
    if (!TextUtils.isEmpty(base)) {
        url = base + url.substring(url.indexOf('?'));
    }
    Request request = new Request.Builder()
            .url(url)
            .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/111.0.0.0 Safari/537.36 Edg/111.0.1661.44")
            .addHeader("Origin", ORIGIN)
            .build();
    // Must be assigned before sendConfig, or the nested getOrCreateWs call would open a second
    // socket.
    mWebSocket = okHttpClient.newWebSocket(request, webSocketListener);
    //发送配置
    sendConfig(outputFormat, wordBoundaryEnabled);
    return mWebSocket;
}
    private void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        webSocketListener = null;
        mCallback = null;
        if (mWebSocket != null) {
            mWebSocket = null;
        }
        okHttpClient = null;
        mTextList = null;
    }

    //改变音频类型和单词边界配置
    private void sendConfig(OutputFormat format, boolean wordBoundaryEnabled) {
        SpeechConfig speechConfig = SpeechConfig.of(format);
        // A failed send is reported straight to the callback on the caller's thread, not through
        // mHandler.
        boolean result = getOrCreateWs().send(speechConfig.value(wordBoundaryEnabled));
        if (!result) {
            mCallback.onFailed(Error.config, "");
        }
        // Both values are stored even when the send failed.
        this.wordBoundaryEnabled = wordBoundaryEnabled;
        outputFormat = speechConfig.getOutputFormat();
    }

    public void sendText(SSML ssml, Callback callback, String key) {
        // These are set after the busy check, so a call rejected with waiting leaves the key and
        // callback of the running request in place.
        if (synthesising) {
            callback.onFailed(Error.waiting, "");
            return;
        }
        bResult = false;
        this.mKey = key;
        this.mCallback = callback;
        synthesising = true;
        // 非 Azure 接口不使用风格
        if (Objects.nonNull(ssml.getStyle()) && !usingAzureApi) {
            ssml.setStyle(null);
        }
        wordBoundaryEnabled = ssml.isWordBoundaryEnabled();
        // Config is resent only when the requested format differs. A changed word-boundary flag on
        // its own does not trigger a resend.
        if (Objects.nonNull(ssml.getOutputFormat()) && !outputFormat.equals(ssml.getOutputFormat())) {
            sendConfig(ssml.getOutputFormat(), ssml.isWordBoundaryEnabled());
        }
        itemVoiceShortName = ssml.getVoice().getShortName();
        LogUtil.d(TAG, "sendText: " + usingAzureApi + " , " + itemVoiceShortName);

        boolean result = getOrCreateWs().send(ssml.value());
        if (!result) {
            callback.onFailed(Error.send, "");
        }
    }

    private TTSService(String outPath, OutputFormat outputFormat, boolean usingAzureApi) {
        this.outPath = outPath;
        this.outputFormat = outputFormat;
        this.usingAzureApi = usingAzureApi;

    }

    /**
     * Defaults to 24 kHz mono mp3 on the Azure endpoint.
     */
    public static class TTSServiceBuilder {
        private String audioPath;
        private OutputFormat outputFormat = OutputFormat.audio_24khz_48kbitrate_mono_mp3;
        private boolean usingAzureApi = true;

        public TTSService build() {
            return new TTSService(audioPath, outputFormat, usingAzureApi);
        }

        private TTSServiceBuilder usingAzureApi(boolean open) {
            usingAzureApi = open;
            return this;
        }

        public TTSServiceBuilder outPath(String path) {
            this.audioPath = path;
            return this;
        }

        public TTSServiceBuilder usingOutputFormat(OutputFormat format) {
            outputFormat = format;
            return this;
        }
    }
}
