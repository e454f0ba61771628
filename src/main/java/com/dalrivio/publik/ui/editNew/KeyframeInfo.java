/*
 * Empty class, with no fields or methods.
 */
package com.dalrivio.publik.ui.editNew;

public class KeyframeInfo {
}
