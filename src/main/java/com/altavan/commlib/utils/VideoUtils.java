/*
 * Reads a video file's width, height, frame rate and duration, and packs them into VideoSize with
 * a reduced aspect ratio and a formatted duration. readVideoSize uses MediaMetadataRetriever and
 * falls back to MediaExtractor through getVideoFrameRate when no capture frame rate is present. It
 * swaps the dimensions for a 90 or 270 degree rotation before building the result.
 */
package com.altavan.commlib.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

public class VideoUtils {
    /**
     * aspectRatio is 0 when height is not positive, and aspectRatioText comes from
     * computeAspectRatio, so both are computed from the width and height already swapped for
     * rotation.
     */
    public static class VideoSize {
        public int width;
        public int height;
        public float aspectRatio;
        public String aspectRatioText;
        public String frameRate;
        public String duration;

        public VideoSize(int width, int height, String frameRate, String duration) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.duration = duration;
            this.aspectRatio = height > 0 ? (float) width / height : 0f;
            this.aspectRatioText = VideoUtils.getAspectRatio(width, height);

        }
    }

    public static String getAspectRatio(int width, int height) {
        return computeAspectRatio(width, height);
    }

    /**
     * Reduces both sides by their greatest common divisor using Euclid's loop. For example,
     * 1920x1080 gives a gcd of 120 and "16:9", and 1080x1920 gives "9:16". A non-positive side
     * returns "0:0" early, which also keeps the later divisions from dividing by zero.
     */
    public static String computeAspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            return "0:0";
        }

        int gcd = width;
        int h = height;
        while (h != 0) {
            int temp = gcd % h;
            gcd = h;
            h = temp;
        }

        int ratioWidth = width / gcd;
        int ratioHeight = height / gcd;
        return ratioWidth + ":" + ratioHeight;
    }

    /**
     * Returns the rate of the first video track that declares KEY_FRAME_RATE, read as an int, or
     * as a float if getInteger throws ClassCastException. It returns -1 when no track declares a
     * rate or the file cannot be opened. The finally block releases the extractor even on the
     * early returns.
     */
    public static float getVideoFrameRate(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        try {
                            return format.getInteger(MediaFormat.KEY_FRAME_RATE); // 部分设备是 int
                        } catch (ClassCastException e) {
                            return format.getFloat(MediaFormat.KEY_FRAME_RATE); // 也有是 float 的
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        return -1; // 获取失败
    }


    /**
     * Any failure, including a missing metadata value that makes parseInt throw, zeroes width and
     * height but keeps whatever frame rate and duration were read before it. For example, a
     * missing rotation leaves the frame rate empty and the duration at 0, which formats as
     * "00:00".
     */
    public static VideoSize readVideoSize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int width = 0, height = 0;
        String frameRateStr = "";
        long durationMs = 0L;
        try {
            retriever.setDataSource(path);
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            width = Integer.parseInt(widthStr);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            height = Integer.parseInt(heightStr);
            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int rotation = Integer.parseInt(rotationStr);

            String frameRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            frameRateStr = frameRate;
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationMs = Long.parseLong(duration);

            if (frameRate == null) {
                // If the extractor lookup also fails, the result is "-1.0".
                frameRateStr = String.valueOf(getVideoFrameRate(path));
            }

            // 考虑旋转角度，如果旋转了90或270度，宽高需要互换
            if (rotation == 90 || rotation == 270) {
                int temp = width;
                width = height;
                height = temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            width = 0;
            height = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        return new VideoSize(width, height, frameRateStr, formatDuration(durationMs));
    }

    /**
     * 根据毫秒时长格式化成 HH:mm:ss 或 mm:ss
     */
    public static String formatDuration(long durationMs) {
        // The duration is truncated to whole seconds. For example, 3725000 ms is 3725 s, which is
        // 1 h 2 min 5 s and gives "01:02:05"; 65000 ms gives "01:05".
        long totalSeconds = durationMs / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }
}
