/*
 * Source-only marker annotation placed on the int type arguments of both tables.
 */
package com.dalrivio.music.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Import {
}
