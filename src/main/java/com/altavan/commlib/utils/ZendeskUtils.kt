/*
 * Wraps the Zendesk messaging SDK. initZendesk registers the SDK with a fixed channel key and the
 * default messaging factory, and showMessaging opens the chat screen through Zendesk.instance.
 */
package com.altavan.commlib.utils

import android.content.Context
import zendesk.android.Zendesk
import zendesk.messaging.android.DefaultMessagingFactory

object ZendeskUtils {

	// 初始化 Zendesk
	fun initZendesk(context: Context) {

		Zendesk.initialize(
			context,
			"eyJzZXR0aW5nc191cmwiOiJodHRwczovL2FrYXNvaGVscC56ZW5kZXNrLmNvbS9tb2JpbGVfc2RrX2FwaS9zZXR0aW5ncy8wMUo3TjJSSjMwRkFUVlM5RDg1QUZCOEZIWi5qc29uIn0=",
			{ zendesk -> onZendeskReady(zendesk) },
			{ error -> onZendeskError(error) },
			DefaultMessagingFactory()
		)
	}

	// 启动聊天
	fun showMessaging(context: Context) {
		// initZendesk must run first, because this reads the instance that initialization sets up.
		Zendesk.instance.messaging.showMessaging(context)
	}

	// Zendesk 初始化成功
	private fun onZendeskReady(zendesk: Zendesk) {
	}

	// Zendesk 初始化错误
	private fun onZendeskError(error: Throwable) {
	}
}
