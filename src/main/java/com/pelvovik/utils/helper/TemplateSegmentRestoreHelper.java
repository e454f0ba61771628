/*
 * Empty helper class with no fields or methods.
 */
package com.pelvovik.utils.helper;

public class TemplateSegmentRestoreHelper {
}
