package com.thanosfisherman.wifiutils.wifiConnect;

/**
 * Stand-in for the WifiUtils library: told whether the phone joined the network.
 */
public interface ConnectionSuccessListener {
    void success();

    void failed(ConnectionErrorCode errorCode);
}
