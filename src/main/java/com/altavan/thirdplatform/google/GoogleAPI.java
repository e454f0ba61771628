/*
 * Declares Retrofit calls to Google services: listing and creating YouTube live streams, creating
 * live broadcasts and binding one to a stream, exchanging an OAuth code for a token, and language
 * detection and translation. Each call returns an RxJava Observable. The absolute URLs in the
 * annotations override any base URL. The YouTube calls take an Authorization header and an API
 * key, so a token from requestToken is typically obtained first.
 */
package com.altavan.thirdplatform.google;

import com.altavan.thirdplatform.google.bean.GoogleToken;
import com.altavan.thirdplatform.google.bean.LiveBroadcast;
import com.altavan.thirdplatform.google.bean.LiveStream;
import com.altavan.thirdplatform.google.bean.LiveStreamList;
import com.altavan.thirdplatform.google.bean.ReqLiveBroadcast;
import com.altavan.thirdplatform.google.bean.ReqLiveSteam;
import com.altavan.thirdplatform.translation.rep.DetectLanguageBean;
import com.altavan.thirdplatform.translation.rep.TranslationBean;
import com.altavan.thirdplatform.translation.req.ReqDetectBean;
import com.altavan.thirdplatform.translation.req.ReqTranslation;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface GoogleAPI {
    /**
     * The %2C is an encoded comma, so this asks for the snippet, cdn, contentDetails and status
     * parts; mine=true limits the list to the authorized account's streams.
     */
    @GET("https://content.googleapis.com/youtube/v3/liveStreams?mine=true&part=snippet%2Ccdn%2CcontentDetails%2Cstatus")
    Observable<LiveStreamList> listLiveStreams(@Header("Authorization") String authorization, @Query("key") String apiKey);

    /**
     * The token endpoint expects form fields, not JSON; for a code exchange grantType is
     * "authorization_code" and redirectURI must match the one used to obtain the code.
     */
    @FormUrlEncoded
    @POST("https://oauth2.googleapis.com/token")
    Observable<GoogleToken> requestToken(@Field("code") String code,
                                         @Field("client_id") String clientID,
                                         @Field("client_secret") String clientSecret,
                                         @Field("redirect_uri") String redirectURI,
                                         @Field("grant_type") String grantType);

    /**
     * The ReqLiveSteam body is serialized by the converter registered on the Retrofit instance.
     */
    @POST("https://www.googleapis.com/youtube/v3/liveStreams?part=snippet%2Ccdn%2CcontentDetails%2Cstatus")
    Observable<LiveStream> createLiveStream(@Header("Authorization") String authorization,
                                            @Query("key") String key,
                                            @Body ReqLiveSteam liveSteam);

    /**
     * id names the broadcast and streamId the stream to attach; the raw ResponseBody is returned,
     * so the caller must read or close it.
     */
    @POST("https://www.googleapis.com/youtube/v3/liveBroadcasts/bind?part=snippet")
    Observable<ResponseBody>bindBroadcast(@Header("Authorization") String authorization,
                                          @Query("key") String key,
                                          @Query("id") String broadcastID,
                                          @Query("streamId") String streamID);

    @POST("https://www.googleapis.com/youtube/v3/liveBroadcasts?part=snippet%2CcontentDetails%2Cstatus")
    Observable<LiveBroadcast> createLiveBroadcast(@Header("Authorization") String authorization,
                                                  @Query("key") String key,
                                                  @Body ReqLiveBroadcast liveBroadcast);

    /**
     * The translation calls take their address from GoogleTransation. They authenticate with the
     * API key only, with no Authorization header.
     */
    @POST
    Observable<DetectLanguageBean> detectLanguage(@Url String url,
                                                  @Query("key") String apiKey,
                                                  @Body ReqDetectBean body);


    /**
     * Like detectLanguage, the full endpoint is supplied per call through url.
     */
    @POST
    Observable<TranslationBean> translate(@Url String url,
                                          @Query("key") String apiKey,
                                          @Body ReqTranslation body);
}
