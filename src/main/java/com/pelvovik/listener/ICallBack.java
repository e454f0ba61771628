/*
 * Generic interface with type parameter E and no methods.
 */
package com.pelvovik.listener;

public interface ICallBack<E> {

}
