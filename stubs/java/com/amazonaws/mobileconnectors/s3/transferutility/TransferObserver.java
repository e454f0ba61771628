package com.amazonaws.mobileconnectors.s3.transferutility;

import java.io.File;

/** Stand-in (AWS SDK): one transfer, its id and listener. */
public class TransferObserver {
    private final int id;
    private final String bucket;
    final String key;
    final File file;
    volatile TransferListener listener;
    volatile TransferState state = TransferState.WAITING;
    volatile long bytesTransferred;

    TransferObserver(int id, String bucket, String key, File file, TransferListener listener) {
        this.id = id;
        this.bucket = bucket;
        this.key = key;
        this.file = file;
        this.listener = listener;
    }

    public int getId() {
        return id;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public TransferState getState() {
        return state;
    }

    /**
     * Unlike the SDK, which ignores a null listener, this stub stores null and so silences this
     * transfer's events.
     */
    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }
}
