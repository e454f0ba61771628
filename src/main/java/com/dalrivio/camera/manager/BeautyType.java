/*
 * Marker annotation with no members, discarded after compilation.
 */
package com.dalrivio.camera.manager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BeautyType {
}
