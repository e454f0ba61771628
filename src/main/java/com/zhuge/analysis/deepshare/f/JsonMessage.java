/*
 * Decodes a response body as UTF-8 JSON and hands the result to the subclass's onJson. A missing
 * body or a parse failure becomes a user-facing error through setError, so isSuccess then returns
 * false.
 */
package com.zhuge.analysis.deepshare.f;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.zhuge.analysis.deepshare.util.LogUtil;

public abstract class JsonMessage extends HttpResponseMessage {

    public JSONObject json;

    public JsonMessage() {
    }

    public abstract void onJson(JSONObject json) throws JSONException;

    @Override
    public void parseBody(byte[] body) {
        // Does nothing once an error is already recorded.
        if(this.isSuccess()) {
            String error = null;
            if(body != null) {
                try {
                    int length = body.length;
                    // An empty body leaves error null, so setError changes nothing: the response
                    // stays successful and onJson is not called.
                    if(length != 0) {
                        String text = new String(body, "UTF-8");
                        // In raw mode the whole body text becomes the error, so any non-empty raw
                        // body makes isSuccess false.
                        if(this.isRaw()) {
                            error = text;
                        } else {
                            Object value = (new JSONTokener(text)).nextValue();
                            // A top-level value that is not an object, such as an array or a
                            // number, gives onJson an empty object and leaves json null.
                            if(value != null && value instanceof JSONObject) {
                                this.json = (JSONObject)value;
                                this.onJson(this.json);
                            } else {
                                this.onJson(new JSONObject());
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.d("ServerHttpRespJsonMessage", e.toString());
                    error = "Server communication error. Please retry it later.";
                } catch (UnsupportedEncodingException e) {
                    LogUtil.d("ServerHttpRespJsonMessage", e.toString());
                    error = "Server communication error. Please retry it later.";
                }

                this.setError(error);
            } else {
                // A null body is treated as a failure to reach the server.
                this.setError("Cannot access server. Please check your network connectivity.");
            }
        }
    }

    @Override
    public String toString() {
        String result;
        // When no JSON object was parsed, this falls back to the name of the request class.
        if(this.json != null) {
            result = this.json.toString();
        } else {
            result = super.toString();
        }

        return result;
    }
}
