/*
 * Static drawable IDs for the selected left and right seekbar handle icons.
 */
package com.dalrivio.lite.demo;

import com.dalrivio.lite.R;

public class CustomizeColor {

    public static int leftHandSelectedIcon = R.drawable.veliteuisdk_tool_seekbar_hand_left_selected;
    public static int rightHandSelectedIcon = R.drawable.veliteuisdk_too_seekbar_hand_right_selected;

}
