/*
 * Declares an empty public class with no fields or methods.
 */
package com.altavan.commlib.bean;

public class ExportSuccessVE {
}
