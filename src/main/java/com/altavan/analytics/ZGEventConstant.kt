/*
 * Declares a singleton object that currently has no members.
 */
package com.altavan.analytics

object ZGEventConstant
