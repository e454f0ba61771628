package com.altavan.sportdv.event;

/**
 * Posted on RxBus: The phone lost the camera's Wi-Fi: device screens close.
 */
public class DisconnectDeviceEvent {
}
