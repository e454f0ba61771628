/*
 * Declares an empty final class in the glide utilities package, with no members.
 */
package com.altavan.sportdv.utils.glide;

public final class GlideApp {
}
