/*
 * Picks the broadcast to publish to from a listed set: the first item whose snippet title equals
 * client.streamTitle and whose life-cycle status is exactly "created" or "ready" is emitted as is.
 * With no match, including an empty item list, it returns the create call built from the client's
 * token, API key and publishParams.
 */
package com.altavan.thirdplatform.google;

import com.altavan.thirdplatform.google.bean.LiveBroadcast;
import com.altavan.thirdplatform.google.bean.LiveBroadcastList;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

// Reuses a created or ready broadcast carrying the stream title, otherwise creates a new one
class FindBroadcastFunction implements Function<LiveBroadcastList, ObservableSource<LiveBroadcast>> {
    /**
     * Must be set before apply runs, and its token must be non-null whenever no listed broadcast
     * matches.
     */
    public GooglePlatformClient client;


    @Override
    public ObservableSource<LiveBroadcast> apply(LiveBroadcastList liveBroadcastList) throws Exception {
        List<LiveBroadcast> streams = liveBroadcastList.getItems();
        LiveBroadcast obtainStream = null;
        for (LiveBroadcast liveStream : streams) {
            if ((liveStream.getSnippet().getTitle().equals(client.streamTitle))) {
                String lifeCycle = liveStream.getStatus().getLifeCycleStatus();
                if (lifeCycle.equals("created") || lifeCycle.equals("ready")) {
                    obtainStream = liveStream;
                    break;
                }


            }
        }

        if (obtainStream == null) {
            return client.api.createLiveBroadcast(client.token.getAuthorization(), client.apiKey, client.buildBroadcastRequest(client.publishParams));
        } else {
            return Observable.just(obtainStream);
        }
    }
}
