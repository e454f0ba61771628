/*
 * Abstract class with no fields or methods of its own.
 */
package com.alvaza.models.internal;

public abstract class ModelBase {
}
