/*
 * Declares an empty callback interface, so implementers take on no methods.
 */
package com.pelvovik.fragment.subtitle.identify;

public interface IdentifyFragmentCaptionCallback {
}
