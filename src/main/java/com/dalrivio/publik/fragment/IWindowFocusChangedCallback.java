/*
 * Declares no methods, so implementing it only marks a type.
 */
package com.dalrivio.publik.fragment;

public interface IWindowFocusChangedCallback {
}
