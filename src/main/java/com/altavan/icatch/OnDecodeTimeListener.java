package com.altavan.icatch;

/**
 * Listener type the preview player keeps a field of for the decoder's timing; no decoder reports
 * to it, so it declares nothing.
 */
public interface OnDecodeTimeListener {
}
