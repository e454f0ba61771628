/*
 * Names four export choices; no data or behaviour is attached to them.
 */
package com.pelvovik.model;

public enum ExportSelect {
    DEFAULT_EXPORT, TEMPLATE_EXPORT, EXAMPLE_EXPORT, EDIT_COVER
}
