package com.welnelin.screen;

/**
 * A native error number of the recorder, the result the app reports for it, and its message.
 */
public class RecorderError {
    public final int errorNo;
    public final int appResult;
    public final String message;
    public final int errorLayer;

    public RecorderError(int errorNo, int appResult, String message) {
        this(errorNo, appResult, message, 0);
    }

    public RecorderError(int errorNo, int appResult, String message, int errorLayer) {
        this.errorNo = errorNo;
        this.appResult = appResult;
        this.message = message;
        this.errorLayer = errorLayer;
    }

    @Override
    public String toString() {
        return "RecorderError{errorNo=" + errorNo + ", appResult=" + appResult + ", message='" + message
                + "', errorLayer=" + errorLayer + "}";
    }
}
