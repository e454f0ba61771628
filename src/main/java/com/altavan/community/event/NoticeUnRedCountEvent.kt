package com.altavan.community.event

/**
 * Posted on RxBus when notices were read or loaded, so the unread counts shown elsewhere are
 * fetched again.
 */
class NoticeUnRedCountEvent
