package com.pelvovik.activity.lite.activity;

import com.pelvovik.utils.pop.PopExitMenuHelper;

/**
 * Implements PopExitMenuHelper.Callback but declares no members of its own.
 */
class LiteClipActivity$16 implements PopExitMenuHelper.Callback {
}
