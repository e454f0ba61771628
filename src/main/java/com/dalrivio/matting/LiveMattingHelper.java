/*
 * Adds nothing to BaseMattingHelper and inherits init and rotateBitmap unchanged.
 */
package com.dalrivio.matting;

public class LiveMattingHelper extends BaseMattingHelper {

}
