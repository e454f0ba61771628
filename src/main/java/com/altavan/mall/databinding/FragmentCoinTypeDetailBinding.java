/*
 * Declares final references to a FrameLayout content area and three AlphaTextView entries, all
 * assigned once in the constructor. A subclass must pass them in the parameter order shown. That
 * order puts contentLayout before the three text views, after the component, the root and the
 * observed-field count it forwards to ViewDataBinding.
 */
package com.altavan.mall.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.altavan.commlib.widget.alpha.AlphaTextView;

public abstract class FragmentCoinTypeDetailBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout contentLayout;
    @NonNull
    public final AlphaTextView typeAllText;
    @NonNull
    public final AlphaTextView typeInText;
    @NonNull
    public final AlphaTextView typeOutText;

    public FragmentCoinTypeDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout contentLayout, AlphaTextView typeAllText, AlphaTextView typeInText, AlphaTextView typeOutText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentLayout = contentLayout;
        this.typeAllText = typeAllText;
        this.typeInText = typeInText;
        this.typeOutText = typeOutText;
    }
}
