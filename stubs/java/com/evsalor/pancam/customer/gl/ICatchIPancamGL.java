package com.evsalor.pancam.customer.gl;

/**
 * Stand-in for the action-camera SDK's ICatchIPancamGL (the vendor SDK is not served): the panorama renderer handle; the app
 * calls none of its members (rendering is not done by the stand-in).
 */
public class ICatchIPancamGL {
}
