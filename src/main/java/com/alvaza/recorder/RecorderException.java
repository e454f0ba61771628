/*
 * Represents a recorder failure as a RemoteException carrying an integer error code. The cause is
 * attached through initCause, and the two-argument form leaves it null.
 */
package com.alvaza.recorder;

import android.os.RemoteException;

public class RecorderException extends RemoteException {
    private int errorCode;

    public RecorderException(int errorCode, String message, Throwable cause) {
        super(message);
        this.errorCode = errorCode;
        this.initCause(cause);
    }

    public int getErrorCode(){
        return this.errorCode;
    }

    public RecorderException(int errorCode, String message) {
        this(errorCode, message, null);
    }
}
