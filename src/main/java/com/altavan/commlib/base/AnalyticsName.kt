/*
 * Requires each implementing type to expose one read-only string name.
 */
package com.altavan.commlib.base

interface AnalyticsName {
    val name: String
}
