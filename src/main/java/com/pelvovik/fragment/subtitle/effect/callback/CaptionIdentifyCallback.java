/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package com.pelvovik.fragment.subtitle.effect.callback;

public interface CaptionIdentifyCallback{

}
