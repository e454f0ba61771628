/*
 * Declares an empty public utility class that has no fields or methods.
 */
package com.altavan.sportdv.utils;

public class WeiboDialogUtils {
}
