/*
 * Declares a callback that adds a layout index to LayoutCallback's caption item access.
 */
package com.pelvovik.fragment.subtitle.effect.callback;

public interface Callback extends LayoutCallback{
    public int getLayoutIndex();
}
