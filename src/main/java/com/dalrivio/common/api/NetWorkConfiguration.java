package com.dalrivio.common.api;

/**
 * The server addresses of the SDK's online resources, built on the resource server's base address
 * (the system property "editor.res.url", as the editor's UIConfiguration reads it).
 */
public class NetWorkConfiguration {
    /** Categories of a resource type. */
    public String mTypeUrl;
    /** Resources of a category, paged, and search. */
    public String mAppDataUrl;
    /** Which functions the server enables. */
    public String mFunctionCheckUrl;
    /** Resolves a shared link to its media file. */
    public String mParseUrl;

    public NetWorkConfiguration() {
        String base = System.getProperty(com.pelvovik.manager.UIConfiguration.RES_URL_PROPERTY,
                com.pelvovik.manager.UIConfiguration.DEFAULT_RES_URL);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        mTypeUrl = base + "/type";
        mAppDataUrl = base + "/data";
        mFunctionCheckUrl = base + "/function";
        mParseUrl = base + "/parse";
    }
}
