/*
 * A RemoteException that carries an integer result code, which is -1 unless a constructor supplies
 * another.
 */
package com.welnelin.utils;

import android.os.RemoteException;

import androidx.annotation.Keep;

@Keep
public class RecorderStateException extends RemoteException {
    private static final long serialVersionUID = 2059496740479095953L;
    private int m_nResult = -1;

    public int getResult() {
        return m_nResult;
    }

    public RecorderStateException(int result, String detailMessage, Throwable throwable) {
        super(detailMessage);
        m_nResult = result;
        // The cause may be null, for example when the two-argument constructor is used.
        initCause(throwable);
    }

    public RecorderStateException(int result, String detailMessage) {
        this(result,detailMessage,null);
    }

    public RecorderStateException(String detailMessage) {
        this(-1,detailMessage,null);
    }

    /**
     * Copies the message and the cause of ex rather than using ex itself as the cause. The result
     * code is taken over only when ex is a RecorderStateException; otherwise it stays -1.
     */
    public RecorderStateException(RemoteException ex){
        super(ex.getMessage());
        initCause(ex.getCause());
        if(ex instanceof RecorderStateException){
            m_nResult = ((RecorderStateException)ex).getResult();
        }
    }
}
