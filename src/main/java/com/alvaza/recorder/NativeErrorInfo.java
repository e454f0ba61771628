/*
 * Maps integer codes from native calls to an error number, an app result and a message for
 * logging. Codes below -65535 are split into a line and an error number and matched against a
 * fixed table. Other codes become entries with null text, with 0 treated as -1.
 */
package com.alvaza.recorder;

import com.alvaza.utils.Log;

import java.util.Locale;

class NativeErrorInfo {
    public final int errorNo;
    public final int appResult;
    public final String errorInfo;
    public final int errorLine;

    public NativeErrorInfo(int nativeError, int appError, String error) {
        this(nativeError, appError, error, 0);
    }

    public NativeErrorInfo(int nativeError, int appError, String error, int line) {
        this.errorNo = nativeError;
        this.appResult = appError;
        this.errorInfo = error;
        this.errorLine = line;
    }

    @Override
    public String toString() {
        return "NativeErrorInfo [nAppResult=" + appResult
                + ", nNativeErrorNo=" + errorNo + ", strErrorInfo="
                + errorInfo + ", nNativeErrorLine=" + errorLine + "]";
    }

    /**
     * Each entry pairs a native error number with an app result and a message.
     */
    private static final NativeErrorInfo[] KNOWN_ERRORS = {
            new NativeErrorInfo(4, -11, "Open video encoder failed"),
            new NativeErrorInfo(5, -12, "Open audio encoder failed"),
            new NativeErrorInfo(6, -13, "Open video decoder failed"),
            new NativeErrorInfo(7, -14, "Open audio decoder failed"),
            new NativeErrorInfo(8, -15, "Video encode failed！"),
            new NativeErrorInfo(9, -16, "Audio encode failed"),
            new NativeErrorInfo(10, -17, "Video decode failed！"),
            new NativeErrorInfo(11, -18, "Audio decode failed"),
            new NativeErrorInfo(14, -19, "Invalid parameter"),
            new NativeErrorInfo(10056, -201, "ImageReader invalid surface format"),
            new NativeErrorInfo(401, -401, "auth failed")
    };

    public static NativeErrorInfo fromErrorCode(int code) {
        if (code < -65535) {
            // high 16 bits carry the native line, low 16 bits the native error number
            final int errorCode = -code;
            final int errorLine = errorCode >> 16;
            final int nativeError = errorCode & 0xFFFF;
            NativeErrorInfo ret = null;
            for (int i = 0; i < KNOWN_ERRORS.length; i++) {
                final NativeErrorInfo err = KNOWN_ERRORS[i];
                if (err.errorNo == nativeError) {
                    // The shared table instance is returned, so the decoded line is only logged,
                    // not stored.
                    ret = err;
                    Log.e("Recorder", String.format(Locale.getDefault(), "errorLine:%d,errorNo:%d,appResult:%d", errorLine, err.errorNo, err.appResult));
                    break;
                }
            }
            if (ret == null) {
                // Unmatched errors carry the negated number as both fields, empty text and the
                // decoded line.
                ret = new NativeErrorInfo(-nativeError, -nativeError, "", errorLine);
            }
            return ret;

        }
        if (code == 0) {
            code = -1;
        }
        // errorInfo is null on this path.
        return new NativeErrorInfo(code, code, null);
    }
}
