/*
 * Declares an empty class in the utils package with no members.
 */
package com.altavan.sportdv.utils;

public class FirmwareVersionUtils {
}
