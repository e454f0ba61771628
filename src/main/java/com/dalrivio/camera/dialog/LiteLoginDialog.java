/*
 * Declares a dialog with a protected no-argument constructor, plus an empty nested builder class
 * and an empty listener interface.
 */
package com.dalrivio.camera.dialog;

import android.app.Dialog;

public class LiteLoginDialog extends Dialog {

    protected LiteLoginDialog() {
        super(null);
    }

    public static class Builder {
    }

    public interface OnClickListener {
    }
}
