/*
 * Declares an empty public class with no fields or methods.
 */
package com.zhuge.analysis.deepshare;

public class DeepShare{

}
