/*
 * Empty interface with no methods; it serves only as a type.
 */
package com.dalrivio.publik.listener;

public interface PreviewPositionListener {
}
