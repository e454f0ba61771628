/*
 * Marker interface with no members, the element type of the shared observer list.
 */
package com.altavan.community.utils

interface UnRedCountObserver
