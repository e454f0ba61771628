package com.pelvovik.listener;

/**
 * Type parameter T is unused because the interface declares no methods.
 */
public interface IMoveToDraft<T> {
}
