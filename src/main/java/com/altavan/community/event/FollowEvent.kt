/*
 * Pairs a user ID with that user's new follow state.
 */
package com.altavan.community.event

class FollowEvent(val targetUserId: String, val isFollow: Boolean)
