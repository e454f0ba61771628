/*
 * Reads login values from the shared AppConfigKeeper store on every access, with nothing cached,
 * so each property and method reflects the store's current contents. The force-login decision
 * combines the new_user_force_login key with the USER_FORCE_LOGIN key.
 */
package com.altavan.commlib.utils

import com.altavan.commlib.keeper.AppConfigKeeper

object AccountUtil {

	// 获取用户ID，默认返回空字符串
	val userId: String
		get() = AppConfigKeeper.instance.getStringOrDefault("user_id", "").orEmpty()

	// 获取新用户强制登录标志，返回 Boolean? 类型
	val newUserForceLogin: Boolean?
		get() {
			val config = AppConfigKeeper.instance
			// The key check separates an unset flag, which gives null, from a stored false.
			return if (!config.containsKey("new_user_force_login")) {
				null
			} else {
				config.getBoolean("new_user_force_login", false)
			}
		}

	val isNewUserForceLogin:Boolean
		get() = AppConfigKeeper.instance.getBoolean("new_user_force_login", false)

	// 判断用户是否已经登录
	fun isLoggedIn(): Boolean {
		return AppConfigKeeper.instance.getStringOrDefault("user_id", "")?.isNotBlank() ?: false
	}

	// 判断是否需要强制登录
	fun shouldForceLogin(): Boolean {
		// Example: new_user_force_login true and USER_FORCE_LOGIN unset gives true. A missing
		// new_user_force_login key gives null, which the ?: turns into false.
		return newUserForceLogin?.let {
			val force = it
			force && !AppConfigKeeper.instance.getBoolean("USER_FORCE_LOGIN", false)
		} ?: false
	}

	// 是否存在 APP_FLAVOR 配置
	fun hasAppFlavor():Boolean {
		return AppConfigKeeper.instance.containsKey("APP_FLAVOR")
	}

	fun isForceLoginDisabled(): Boolean {
		return !AppConfigKeeper.instance.getBoolean("USER_FORCE_LOGIN", false)
	}
}
