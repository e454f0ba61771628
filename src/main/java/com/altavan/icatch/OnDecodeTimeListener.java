package com.altavan.icatch;

/**
 * A listener for a stream decoder's timing. The preview player keeps a field of this type; the
 * decoders call nothing on it.
 */
public interface OnDecodeTimeListener {
}
