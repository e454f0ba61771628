package com.altavan.sportdv.event;

/**
 * Posted on RxBus: A camera was added to or removed from the list of connected devices.
 */
public class ConnectNewDeviceEvent {
}
