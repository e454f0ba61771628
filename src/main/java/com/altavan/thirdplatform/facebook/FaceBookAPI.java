/*
 * Declares the Retrofit form POST that creates a Facebook live video. Its absolute URL takes
 * precedence over the client's base URL, and the response is parsed into the stream URL bean.
 */
package com.altavan.thirdplatform.facebook;

import com.altavan.thirdplatform.facebook.bean.StreamUrlBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FaceBookAPI {

    @FormUrlEncoded
    @POST("https://graph.facebook.com/me/live_videos?status=LIVE_NOW")
    Observable<StreamUrlBean> createLiveVideo(@Field("access_token") String access_token, @Field("privacy") String privacy, @Field("title") String title, @Field("description") String description);
}
