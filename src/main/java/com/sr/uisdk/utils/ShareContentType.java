/*
 * Member-less marker annotation with source retention, so it is discarded at compile time.
 */
package com.sr.uisdk.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {
}
