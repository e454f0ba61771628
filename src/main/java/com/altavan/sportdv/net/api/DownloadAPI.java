/*
 * Fetches files by absolute URL, since @Url replaces the base URL. @Streaming returns bodies
 * unbuffered, so callers must read and close them.
 */
package com.altavan.sportdv.net.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadAPI {
    @Streaming
    @GET
    Observable<ResponseBody> streamFile(@Url String url);

    /**
     * A Range value such as bytes=1024- asks for everything from byte 1024 onward. The Response
     * wrapper exposes the status, such as 206 Partial Content, and the headers.
     */
    @Streaming
    @GET
    Observable<Response<ResponseBody>> downloadFile(@Url String url, @Header("Range") String range);
}
