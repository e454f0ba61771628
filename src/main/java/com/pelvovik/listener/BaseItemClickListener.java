/*
 * Adds a settable public position to the debounced OnMultiClickListener.
 */
package com.pelvovik.listener;

public abstract class BaseItemClickListener extends OnMultiClickListener{

    public int position;


    public void setPosition(int position) {
        this.position = position;
    }
}
