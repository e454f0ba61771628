/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.pelvovik.fragment.recorder;

public interface RecorderMenuListener{
}
