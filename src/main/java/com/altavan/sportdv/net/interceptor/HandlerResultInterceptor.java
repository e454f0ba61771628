/*
 * Turns transport failures, and JSON replies that report a failed state, into ApiException; every
 * other response passes through untouched. The body is parsed from a peeked copy, so readers
 * further up still get the full reply.
 */
package com.altavan.sportdv.net.interceptor;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.rxjava.RequestErrorData;
import com.altavan.sportdv.ui.account.common.LoginUtils;
import com.altavan.sportdv.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class HandlerResultInterceptor implements Interceptor {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // try the request
        Response response = null;
        try {
            // Any exception from the rest of the chain becomes an ApiException with code -1 and a
            // message from NetworkUtils.
            response = chain.proceed(request);
        } catch (Exception e) {
            throw new ApiException(-1, NetworkUtils.getErrorMessage(e), e);
        }
        ResponseBody body = response.body();
        MediaType mediaType = body.contentType();
        if (mediaType != null && mediaType.toString().toLowerCase().contains("json")) {
            // peek() reads ahead without consuming the source, which keeps the body intact for
            // whatever reads it after this interceptor.
            BufferedSource source = body.source().peek();
            JsonReader reader = new JsonReader(new InputStreamReader(source.inputStream()));
            // Only a top-level object is inspected; arrays and plain values pass through
            // unchecked.
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                // -1 marks a field as absent. For example, {"state":500,"code":7} gives state 500
                // and code 7, while a reply missing either field keeps -1 and is not treated as an
                // error.
                int state = -1, code = -1;
                String message = "unKnow error";
                reader.beginObject();
                while (reader.hasNext()) {
                    String field = reader.nextName();
                    switch (field) {
                        case "state":
                            state = reader.nextInt();
                            break;
                        case "code":
                            code = reader.nextInt();
                            break;
                        case "message":
                            message = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                    }
                }
                reader.endObject();
                reader.close();

                // An error needs both state and code present and state not equal to 200. Codes
                // that RequestErrorData.isTokenFail accepts call LoginUtils.logout first. The
                // response is then closed to release its connection before the exception replaces
                // it.
                if (state != -1 && code != -1 && state != 200) {
                    if (RequestErrorData.isTokenFail(code)) {
                        LoginUtils.logout(code);
                    }
                    LogUtil.logDebug("错误请求: " + request.url().toString() + " code " + code + " message" + message);
                    response.close();
                    throw new ApiException(code, RequestErrorData.getRequestErrorData(code, message));
                }
            }
        }
        return response;
    }
}
