/*
 * Marker interface with no methods, implemented by EditDragHandler.
 */
package com.dalrivio.publik.fragment.subtitle.helper;

public interface PreviewPositionListener {
}
