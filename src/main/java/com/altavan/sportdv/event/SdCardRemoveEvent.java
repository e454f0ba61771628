package com.altavan.sportdv.event;

/**
 * Posted on RxBus: The camera's memory card was taken out.
 */
public class SdCardRemoveEvent {
}
