/*
 * Source-only marker annotation with no members; it is dropped at compile time.
 */
package com.dalrivio.music.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Type {
}
