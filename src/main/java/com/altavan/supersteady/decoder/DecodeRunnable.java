/*
 * Runnable that hands its assigned decoder to the static decode-loop entry point, so the loop runs
 * on whatever thread executes it.
 */
package com.altavan.supersteady.decoder;

class DecodeRunnable implements Runnable {
    public SoftDecoder decoder;

    @Override
    public void run() {
        SoftDecoder.runDecodeLoop(this.decoder);
    }
}
