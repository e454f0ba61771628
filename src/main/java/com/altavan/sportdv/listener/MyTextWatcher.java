/*
 * Subclasses inherit empty bodies for the two callbacks that fire before and during each change,
 * and must still implement afterTextChanged.
 */
package com.altavan.sportdv.listener;

import android.text.TextWatcher;

/**
 * A TextWatcher where only afterTextChanged needs writing.
 */
public abstract class MyTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
