/*
 * Reads a video's duration in milliseconds with a MediaPlayer.
 */
package com.sr.uisdk.utils;

import android.media.MediaPlayer;

import java.util.Calendar;

/**
 * 视频工具 获取视频时长
 */
public class VideoUtils {

    public static Calendar calendar= Calendar.getInstance();

    public static int getVideoDuration(String videoPath){

        // Prepares synchronously on the calling thread. Any failure returns 0, and the player is
        // released either way.
        MediaPlayer player = new MediaPlayer();
        int duration= 0;
        try {
            player.setDataSource(videoPath);
            player.prepare();
            duration= player.getDuration();
        } catch (Exception e) {
        }finally {
            player.release();
        }
        return duration;
    }

}
