/*
 * Source-only annotation marking the content-type string parameter of FileUtil.getShareUri.
 */
package com.pelvovik.utils.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {
}
