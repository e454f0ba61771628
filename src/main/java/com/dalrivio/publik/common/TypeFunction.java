/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.dalrivio.publik.common;

public class TypeFunction {
}
