/*
 * Declares an interface with no methods, so it defines no endpoints.
 */
package com.altavan.sportdv.net.api;

public interface LoginApi {
}
