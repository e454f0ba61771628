package com.altavan.sportdv.event;

/**
 * Posted on RxBus: A Brave 8 camera stopped recording or time-lapse by itself.
 */
public class Brave8StopEvent {
}
