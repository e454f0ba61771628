/*
 * Declares a single callback that reports whether the input keyboard is shown.
 */
package com.pelvovik.listener.Keyboard;

public interface InputListener {

    void onKeyboardVisibilityChanged(boolean show);

}
