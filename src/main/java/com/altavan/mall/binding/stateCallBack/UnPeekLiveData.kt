package com.altavan.mall.binding.stateCallBack

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A LiveData for events: an observer gets only the values set after it started observing, never
 * one that was set before (a new screen does not replay an old event).
 */
class UnPeekLiveData<T> : MutableLiveData<T>() {

    private var version = 0

    override fun setValue(value: T) {
        version++
        super.setValue(value)
    }

    fun observeEvent(owner: LifecycleOwner, observer: Observer<in T>) {
        val startVersion = version
        super.observe(owner) {
            if (version > startVersion) observer.onChanged(it)
        }
    }

    fun observeInFragment(fragment: Fragment, observer: Observer<in T>) {
        observeEvent(fragment.viewLifecycleOwner, observer)
    }

    fun observeInActivity(owner: LifecycleOwner, observer: Observer<in T>) {
        observeEvent(owner, observer)
    }
}
