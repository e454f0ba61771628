/*
 * Exports the audio of one media file to a temporary mp3 through VirtualAudio and reports the path
 * or an error message through Callback. extract builds the export config, adds the file as music
 * and exports. The listener's end callback then picks success or one of two error strings.
 */
package com.pelvovik.demo.text.helper;

import android.content.Context;

import androidx.annotation.Keep;

import com.pelvovik.R;
import com.pelvovik.utils.PathUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.VideoConfig;

/**
 * 从视频素材中提取音频
 */
@Keep
public class ExtractAudioHelper {
    private static final String TAG = "ExtractAudioHelper";
    private Context mContext;
    private Callback mCallback;

    public interface Callback {
        void onSuccess(String audioPath);

        void failed(String errorMsg);
    }

    public ExtractAudioHelper(Context context, Callback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    /**
     * 提取音频
     */
    public void extract(String path) {
        // A new temp path is made on each call, and the file is not deleted here.
        final String temp = PathUtils.createTempPath("Temp_audio", "mp3");
        VideoConfig config = com.dalrivio.helper.ExtractAudioHelper.createVideoConfig(false);

        try {
            VirtualAudio virtualAudio = new VirtualAudio(mContext);
            virtualAudio.addMusic(BaseVirtual.createMusic(path));
            virtualAudio.export(mContext, temp, config, new ExportListener() {
                @Override
                public void onExportStart() {
                }

                @Override
                public boolean onExporting(int progress, int max) {
                    // Always returns true; progress is not passed on to the caller.
                    return true;
                }

                @Override
                public void onExportEnd(int resultCode, int errorType, String info) {
                    // Codes at or above RESULT_SUCCESS count as success; WHAT_EXPORT_CANCEL gets
                    // the cancel message and any other code gets the export-error message.
                    if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                        mCallback.onSuccess(temp);
                    } else {
                        mCallback.failed(mContext.getString(resultCode == BaseVirtual.WHAT_EXPORT_CANCEL ? R.string.vemultitrack_cancel_sub_recognition : R.string.vemultitrack_export_error));
                    }
                }
            });
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            // Argument errors from building or exporting are reported synchronously, before
            // extract returns.
            mCallback.failed(mContext.getString(R.string.vemultitrack_export_error));
        }

    }
}
