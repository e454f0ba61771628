/*
 * Declares an empty interface with no members.
 */
package com.altavan.sportdv.ui.media;

public interface IMediaDetail {
}
