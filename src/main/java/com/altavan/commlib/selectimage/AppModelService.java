/*
 * Contract for resolving a string from an integer type and a code.
 */
package com.altavan.commlib.selectimage;

public interface AppModelService {
    String lookup(int type, String code);
}
