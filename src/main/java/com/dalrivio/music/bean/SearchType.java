/*
 * Source-only marker annotation with no members, applied to ItemSearch's int type.
 */
package com.dalrivio.music.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SearchType {
}
