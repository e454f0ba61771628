/*
 * Adds no members, so its behaviour is whatever PopExitMenuHelper.Callback itself provides.
 */
package com.pelvovik.activity.lite.activity;

import com.pelvovik.utils.pop.PopExitMenuHelper;

class LiteClipPopExitCallback implements PopExitMenuHelper.Callback {
}
