/*
 * Carries an integer code and reason for a failed network exchange. On failure it logs them at
 * debug level as "Network error <code> <reason>".
 */
package com.zhuge.analysis.deepshare.f;

import com.zhuge.analysis.deepshare.util.LogUtil;

public class NetworkErrorMessage extends ServerMessage {
    public final int code;
    public final int reason;

    public NetworkErrorMessage(RequestState state, int code, int reason) {
        this.reason = reason;
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public int getReason() {
        return this.reason;
    }

    @Override
    public void onFailure() {
        String tag = "DeepShareImpl";
        StringBuilder builder = (new StringBuilder()).append("Network error ");
        int errorCode = this.getCode();
        StringBuilder withCode = builder.append(errorCode).append(" ");
        int errorReason = this.getReason();
        String message = withCode.append(errorReason).toString();
        LogUtil.d(tag, message);
    }

    @Override
    public String toString() {
        // For example, code 5 and reason 7 give "ServerNetworkError 5 7".
        StringBuilder builder = (new StringBuilder()).append("ServerNetworkError ");
        int errorCode = this.code;
        StringBuilder withCode = builder.append(errorCode).append(" ");
        int errorReason = this.reason;
        return withCode.append(errorReason).toString();
    }
}
