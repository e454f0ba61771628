/*
 * Wraps one CommentBean; posted after a comment's like state toggles.
 */
package com.altavan.community.event

import com.altavan.community.bean.CommentBean

class CommentEvent(val commentBean: CommentBean)
