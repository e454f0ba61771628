/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.pelvovik.handler.edit.internal;

public interface ILNCheck {

}
