package com.evsalor.control.customer;

/**
 * Stand-in for the action-camera SDK's ICatchCameraConfig (the vendor SDK is not served): the transport settings.
 */
public class ICatchCameraConfig {
    private boolean ptpip;

    public void enablePTPIP() {
        ptpip = true;
    }
}
