package com.dalrivio.common.api;

/**
 * Entry of the SDK's shared settings: the server addresses its screens request from.
 */
public class SdkEntry {
    private static final SdkEntry INSTANCE = new SdkEntry();

    private final NetWorkConfiguration netWorkConfiguration = new NetWorkConfiguration();

    public static SdkEntry getInstance() {
        return INSTANCE;
    }

    public NetWorkConfiguration getNetWorkConfiguration() {
        return netWorkConfiguration;
    }
}
