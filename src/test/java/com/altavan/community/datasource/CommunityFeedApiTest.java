/*
 * Calls the app's CommunityApi over HTTP against a CloudServer started fresh in setUp and stopped
 * in tearDown, so no posts, follows or likes carry over between tests. Two registered users each
 * get a client that carries their issued token, and a third client sends no token. Each call ends
 * in blockingFirst, so the requests run in order on the test thread and any stream error fails the
 * test.
 */
package com.altavan.community.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.altavan.community.bean.BaseListWrap;
import com.altavan.community.bean.BaseResponse;
import com.altavan.community.bean.CommentBean;
import com.altavan.community.bean.DynamicBean;
import com.altavan.community.bean.DynamicNoticeBean;
import com.altavan.community.bean.req.ReqCreateDynamic;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;

import cloud.AccountArea;
import cloud.CloudServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The feed's data path: the app's CommunityApi (built the way the cnest Retrofit is: Gson and the
 * RxJava2 adapter, the token in the "token" header) against the cloud stand-in. A post, a follower's
 * feed, a like, a comment and the author's interaction notices; a post without a token is refused.
 */
public class CommunityFeedApiTest {
    private CloudServer cloud;
    private JsonObject author;
    private JsonObject reader;
    private CommunityApi authorApi;
    private CommunityApi readerApi;
    private CommunityApi guestApi;

    /**
     * The interceptor copies each outgoing request and sets the "token" header only when token is
     * non-null, so the guest client sends no such header at all. The base URL is read from cloud,
     * so this must run after cloud is assigned.
     */
    private CommunityApi api(String token) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder builder = chain.request().newBuilder();
            if (token != null) builder.header("token", token);
            return chain.proceed(builder.build());
        }).build();
        return new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(cloud.baseUrl())
                .build()
                .create(CommunityApi.class);
    }

    @Before
    public void setUp() throws Exception {
        // This comes first because each api call below reads cloud.baseUrl().
        cloud = CloudServer.start(0);
        author = AccountArea.addUser(cloud, "ann@example.com", "pw1", "Ann", "Lee");
        reader = AccountArea.addUser(cloud, "bo@example.com", "pw2", "Bo", "Kim");
        authorApi = api(AccountArea.issueToken(cloud, author));
        readerApi = api(AccountArea.issueToken(cloud, reader));
        guestApi = api(null);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    /**
     * Every argument except the text is fixed: "en", 1, an empty list, "UTC", and null in the
     * other places. Two posts built here therefore differ only in their text.
     */
    private static ReqCreateDynamic textPost(String text) {
        return new ReqCreateDynamic(text, "en", null, 1, null, Collections.emptyList(), "UTC", null, null);
    }

    @Test
    public void followerSeesPostLikesAndCommentsAndAuthorIsNotified() {
        // On a fresh server the reader does not yet follow the author, so the toggle answers "1".
        // The feed entry echoes that state below through isFollow.
        assertEquals("1", readerApi.toggleFollow(id(author)).blockingFirst().getData());

        BaseResponse<DynamicBean> published = authorApi.publishDynamic(textPost("first ride")).blockingFirst();
        assertEquals(200, published.getCode());
        String workId = published.getData().getId();

        // Page 1 with size 10 holds the single post, so the reader's feed has exactly one row.
        BaseListWrap<DynamicBean> feed = readerApi.listIndexDynamics(1, 10).blockingFirst().getData();
        assertEquals(1, feed.getList().size());
        DynamicBean seen = feed.getList().get(0);
        assertEquals(workId, seen.getId());
        assertEquals("Ann Lee", seen.getUserName());
        assertEquals("1", seen.isFollow());
        // Flags come back as the strings "1" and "0", not booleans.
        assertEquals("0", seen.isLiked());

        // The like's own reply is not checked. Its effect is read back through getDynamicInfo.
        readerApi.likeWork(workId, id(reader), id(author)).blockingFirst();
        DynamicBean liked = readerApi.getDynamicInfo(workId).blockingFirst().getData();
        assertEquals("1", liked.isLiked());
        assertEquals(1, liked.getLikeCount());

        CommentBean comment = readerApi.addComment(workId, 1, "nice", id(reader), id(author), null, "en")
                .blockingFirst().getData();
        assertEquals("nice", comment.getContent());
        // The name "Bo Kim" is built from the first and last names given to addUser.
        BaseListWrap<CommentBean> comments = authorApi.listUserComments(workId, id(author), 1, 10, null)
                .blockingFirst().getData();
        assertEquals(1, comments.getList().size());
        assertEquals("Bo Kim", comments.getList().get(0).getUserName());
        assertEquals(1, readerApi.getDynamicInfo(workId).blockingFirst().getData().getDiscussCount());

        // The types of the first three notices are compared as one list, which checks both their
        // kinds and the order in which the server returns them.
        BaseListWrap<DynamicNoticeBean> notices = authorApi.listCurrentDynamics(1, 10).blockingFirst().getData();
        assertEquals(Arrays.asList(2, 1, 5), Arrays.asList(notices.getList().get(0).getType(),
                notices.getList().get(1).getType(), notices.getList().get(2).getType()));
    }

    @Test
    public void postWithoutTokenIsRefusedAndLeavesTheFeedEmpty() {
        // The refusal arrives as a response whose code is not 200, not as a stream error; an error
        // would make blockingFirst throw.
        BaseResponse<DynamicBean> refused = guestApi.publishDynamic(textPost("anonymous")).blockingFirst();
        assertNotEquals(200, refused.getCode());
        // Because the server is fresh for each test, an empty list shows that the refused post was
        // not stored.
        assertTrue(guestApi.listRecommendDynamics(1, 10).blockingFirst().getData().getList().isEmpty());
    }
}
