package com.dalrivio.api.manager;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioConfiguration;
import com.alvaza.internal.editor.modal.VideoConfiguration;

/**
 * Reads a media file's encoding figures through the engine's media probe, as text (the form
 * android.media.MediaMetadataRetriever answers in): the video bit rate (bit/s), the frame rate and
 * the audio bit rate (bit/s). A key it does not know, or a file it cannot read, gives null.
 */
public class VideoMetadataRetriever {

    public static final int METADATA_KEY_VIDEO_BITRATE = 1;
    public static final int METADATA_KEY_VIDEO_FRAME_RATE = 4;
    public static final int METADATA_KEY_AUDIO_BITRATE = 6;

    private VideoConfiguration videoConfig;
    private AudioConfiguration audioConfig;

    public void setDataSource(String path) {
        VideoConfiguration video = new VideoConfiguration();
        AudioConfiguration audio = new AudioConfiguration();
        if (EnhanceVideoEditor.getMediaInfo(path, video, audio) > 0) {
            videoConfig = video;
            audioConfig = audio;
        } else {
            videoConfig = null;
            audioConfig = null;
        }
    }

    public String extractMetadata(int key) {
        if (videoConfig == null) {
            return null;
        }
        switch (key) {
            case METADATA_KEY_VIDEO_BITRATE:
                return String.valueOf(videoConfig.getVideoEncodingBitRate());
            case METADATA_KEY_VIDEO_FRAME_RATE:
                return String.valueOf(videoConfig.getVideoFrameRate());
            case METADATA_KEY_AUDIO_BITRATE:
                return String.valueOf(audioConfig.getBitrate());
            default:
                return null;
        }
    }
}
