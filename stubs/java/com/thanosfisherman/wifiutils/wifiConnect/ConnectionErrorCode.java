package com.thanosfisherman.wifiutils.wifiConnect;

/**
 * Stand-in for the WifiUtils library (com.thanosfisherman.wifiutils, not served): why joining a
 * Wi-Fi network failed.
 */
public enum ConnectionErrorCode {
    COULD_NOT_CONNECT,
    TIMEOUT_OCCURRED
}
