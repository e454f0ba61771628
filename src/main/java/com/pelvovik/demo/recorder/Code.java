/*
 * Empty public class with no fields, methods or constructors declared.
 */
package com.pelvovik.demo.recorder;

public class Code {
}
