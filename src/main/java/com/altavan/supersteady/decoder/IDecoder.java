/*
 * Empty interface that SoftDecoder implements; it requires no methods.
 */
package com.altavan.supersteady.decoder;

public interface IDecoder {
}
