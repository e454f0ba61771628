/*
 * Marker annotation kept only in source code; it declares no members.
 */
package com.dalrivio.publik.utils.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {
}
