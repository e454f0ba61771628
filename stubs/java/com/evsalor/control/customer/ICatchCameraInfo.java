package com.evsalor.control.customer;

/**
 * Stand-in for the action-camera SDK's ICatchCameraInfo (the vendor SDK is not served): the information client of a session; the
 * app calls none of its members.
 */
public class ICatchCameraInfo {
}
