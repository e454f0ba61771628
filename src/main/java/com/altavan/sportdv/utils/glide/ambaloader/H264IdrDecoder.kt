/*
 * Declares an empty singleton object with no members or behaviour.
 */
package com.altavan.sportdv.utils.glide.ambaloader

object H264IdrDecoder
