/*
 * Holds no binding resource ids, because the class body is empty.
 */
package com.skydoves.bindables;

public class BR {
}
