/*
 * Stand-in for UUIDUtils of the ExpandableTextView library (com.ctetin.expandabletextviewlibrary),
 * which Maven Central does not serve: the one member the app calls, a fresh random id.
 */
package com.ctetin.expandabletextviewlibrary.model;

import java.util.UUID;

public class UUIDUtils {
    public static String getUuid() {
        return UUID.randomUUID().toString();
    }
}
