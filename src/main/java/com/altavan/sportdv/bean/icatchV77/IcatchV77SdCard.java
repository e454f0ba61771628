package com.altavan.sportdv.bean.icatchV77;

/**
 * Memory card of an iCatch V77 camera: its status code and what still fits on it.
 */
public class IcatchV77SdCard {
    private int status;
    private String remaining_video_time;
    private String remaining_photo_number;

    public int getStatus() {
        return status;
    }

    public String getRemaining_video_time() {
        return remaining_video_time;
    }

    public String getRemaining_photo_number() {
        return remaining_photo_number;
    }
}
