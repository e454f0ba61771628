/*
 * Declares an empty public class with no members.
 */
package com.altavan.sportdv.utils;

public class SaveUtils {
}
