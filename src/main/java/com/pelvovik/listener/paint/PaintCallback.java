/*
 * Declares a callback interface with one method that receives an AnimInfo value.
 */
package com.pelvovik.listener.paint;

import com.pelvovik.model.AnimInfo;

public interface PaintCallback {
	/**
	 * 动画类型切换回调
	 * @param animType
	 */
	void onAnimChanged(AnimInfo animType);
	
}
