package com.evsalor.control.customer;

import com.evsalor.control.customer.type.ICatchCamEvent;

/**
 * Stand-in for the action-camera SDK's ICatchCameraListener (the vendor SDK is not served): receives camera events.
 */
public interface ICatchCameraListener {
    void eventNotify(ICatchCamEvent event);
}
