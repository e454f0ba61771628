package com.rp.rpfiledatapool.db;

/**
 * Stand-in for the V3 camera SDK: where the camera's file database is fetched from and kept.
 */
public final class V3RPDBInfo {
    public static String path_url;
    public static String path_local;
    public static String name = "sunxi.db";

    private V3RPDBInfo() {
    }
}
