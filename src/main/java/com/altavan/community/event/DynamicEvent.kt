/*
 * Immutable payload holding a single DynamicBean for subscribers to receive.
 */
package com.altavan.community.event

import com.altavan.community.bean.DynamicBean

class DynamicEvent(val dynamicBean: DynamicBean)
