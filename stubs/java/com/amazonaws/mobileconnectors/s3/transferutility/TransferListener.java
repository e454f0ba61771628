package com.amazonaws.mobileconnectors.s3.transferutility;

/** Stand-in (AWS SDK): transfer events, delivered on the main thread. */
public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
