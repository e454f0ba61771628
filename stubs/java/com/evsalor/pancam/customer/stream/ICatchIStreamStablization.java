package com.evsalor.pancam.customer.stream;

/**
 * Stand-in for the action-camera SDK's ICatchIStreamStablization (the vendor SDK is not served): the playback stabilisation
 * handle; the app calls none of its members.
 */
public class ICatchIStreamStablization {
}
