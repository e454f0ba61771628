package com.dalrivio.common.api;

/**
 * The server addresses of the SDK's online resources.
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
}
