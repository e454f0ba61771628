/*
 * Single-method callback that reports an exit along with an int type code.
 */
package com.dalrivio.publik.listener;

public interface ExitListener {

    void onExit(int type);
}
