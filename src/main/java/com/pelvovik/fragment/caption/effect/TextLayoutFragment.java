/*
 * Deprecated placeholder layout page. Its layout type is always 0, and the callback and
 * drag-handler setters discard what they are given. It can still be created through newInstance
 * and attached like any BaseFragment.
 */
package com.pelvovik.fragment.caption.effect;

import android.os.Bundle;

import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.effect.callback.Callback;
import com.pelvovik.handler.edit.EditDragHandler;

@Deprecated
public class TextLayoutFragment extends BaseFragment {
    public int getLayoutType() { return 0; }

    public static TextLayoutFragment newInstance() {
        // An empty argument Bundle is attached, so getArguments() is non-null for this fragment.
        Bundle bundle = new Bundle();
        TextLayoutFragment fragment = new TextLayoutFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(Callback cb) { }

    public void setDragHandler(EditDragHandler handler) { }

    /**
     * Called when the caption panel hides; this layout page keeps no state to clear.
     */
    public void onHide() { }
}
