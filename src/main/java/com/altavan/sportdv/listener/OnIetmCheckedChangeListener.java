/*
 * Declares an interface with no methods, so implementers owe no behavior.
 */
package com.altavan.sportdv.listener;

public interface OnIetmCheckedChangeListener {
}
