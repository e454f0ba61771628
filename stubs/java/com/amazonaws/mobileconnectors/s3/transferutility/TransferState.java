package com.amazonaws.mobileconnectors.s3.transferutility;

/** Stand-in (AWS SDK): states of a transfer. */
public enum TransferState {
    WAITING, IN_PROGRESS, PAUSED, COMPLETED, FAILED
}
