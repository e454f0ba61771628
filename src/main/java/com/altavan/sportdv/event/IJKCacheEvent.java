package com.altavan.sportdv.event;

/**
 * Posted on RxBus: The live stream's buffer grew too large: the preview warns and restarts the stream.
 */
public class IJKCacheEvent {
}
