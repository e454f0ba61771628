/*
 * Member-less marker annotation kept in class files, not at runtime.
 */
package com.pelvovik.fragment.subtitle.effect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface CaptionAnimType {
}
