/*
 * Declares a Dialog subclass that holds an empty nested Builder and an empty listener interface.
 */
package com.dalrivio.publik.fragment.transcod;

import android.app.Dialog;

public class TranscodPop extends Dialog {
    protected TranscodPop() {
        super(null);
    }

    public static class Builder {

    }

    public interface OnLoadingListener {
    }
}
