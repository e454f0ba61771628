/*
 * Forwards each platform click to a Listener, passing the position fixed at construction. One
 * Listener can serve many views and tell the click sources apart by that number.
 */
package com.altavan.mall.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {

    public final Listener mListener;
    public final int mPosition;

    public OnClickListener(Listener listener, int position) {
        this.mListener = listener;
        this.mPosition = position;
    }

    @Override
    public void onClick(android.view.View v) {
        // The clicked view is passed on unchanged as the second argument.
        mListener._internalCallbackOnClick(this.mPosition, v);
    }

    public interface Listener {
        void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0);
    }
}
