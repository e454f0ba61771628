package com.altavan.sportdv.event;

/**
 * Posted on RxBus: A Novatek camera reported a change of its state or files.
 */
public class NovatekEvent {
}
