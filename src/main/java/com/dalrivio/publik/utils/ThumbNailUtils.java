package com.dalrivio.publik.utils;

/**
 * The timelines' zoom: a thumbnail stands for thumbNailScale seconds (pinching the timeline
 * changes it).
 */
public class ThumbNailUtils {

    public static float thumbNailScale = 1.0f;
}
