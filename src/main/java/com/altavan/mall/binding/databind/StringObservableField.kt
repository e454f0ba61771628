package com.altavan.mall.binding.databind

import androidx.databinding.ObservableField

/**
 * An observable text that reads as "" instead of null.
 */
class StringObservableField(value: String = "") : ObservableField<String>(value) {

    override fun get(): String {
        return super.get() ?: ""
    }
}
