package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.type.ICatchGLEvent;

/**
 * Stand-in for the action-camera SDK's ICatchIPancamListener (the vendor SDK is not served): receives player events.
 */
public interface ICatchIPancamListener {
    void eventNotify(ICatchGLEvent event);
}
