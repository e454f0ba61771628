/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pelvovik.helper.json;

class AnimHelper {
}
