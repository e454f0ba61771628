package com.altavan.sportdv.event;

/**
 * Posted on RxBus: The camera sends no live stream.
 */
public class NoLiveStreamEvent {
}
