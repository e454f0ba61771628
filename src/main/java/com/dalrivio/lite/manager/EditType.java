/*
 * Marker annotation with no members, retained only in source code.
 */
package com.dalrivio.lite.manager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EditType {
}
