/*
 * Activity-scoped state for the doodle screen: brush color, palette index, whether the brush panel
 * is shown, and the result of a background frame capture. captureSnapshot renders the current
 * editor frame into bitmap on a pool thread, then posts the outcome to saveResultLive. Readers
 * should call getBitmap only after that post arrives.
 */
package com.pelvovik.activity.lite.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DoodleManager;
import com.pelvovik.model.doodle.DoodleInfoConfig;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.Scene;

import java.util.List;

public class DoodleFragmentViewModel extends ViewModel {
    public MutableLiveData<Integer> colorLive = new MutableLiveData<>(Color.BLACK);
    public MutableLiveData<Integer> indexLive = new MutableLiveData<>(0);
    public MutableLiveData<Boolean> pickerVisibleLive = new MutableLiveData<>(false);
    /**
     * Keys passed to DoodleManager; getConfigAt indexes this array, so the index must be 0 to 8 or
     * it throws ArrayIndexOutOfBoundsException.
     */
    public final String[] labels = {"0", "1", "2", "3", "4", "5", "6", "7", "8"};
    /**
     * Starts as null so observers can tell "no capture finished yet" apart from a failed capture.
     */
    public MutableLiveData<Boolean> saveResultLive = new MutableLiveData<>(null);


    public DoodleFragmentViewModel() {
    }

    public MutableLiveData<Integer> getColorLive() {
        return colorLive;
    }

    public DoodleInfoConfig getConfigAt(Context context, int index) {
        return DoodleManager.getInstance().getBrushConfig(context, labels[index]);
    }

    public MutableLiveData<Integer> getIndexLive() {
        return indexLive;
    }

    public MutableLiveData<Boolean> getPickerVisibleLive() {
        return pickerVisibleLive;
    }

    public MutableLiveData<Boolean> getSaveResultLive() {
        return saveResultLive;
    }

    /**
     * Written on the pool thread before the result is posted, and replaced on every capture.
     */
    public Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void captureSnapshot(Context context, VideoHandlerListener listener) {
        ThreadPoolUtils.executeEx(() -> {
            // A separate VirtualVideo, filled with Scene.copy() results rather than the listener's
            // own scenes, and released after the result is posted.
            VirtualVideo virtualVideo = new VirtualVideo();
            List<Scene> sceneList = listener.getSceneList();
            // Float division keeps the fraction: 1920 by 1080 gives about 1.78 instead of 1.
            virtualVideo.setPreviewAspectRatio(listener.getEditor().getVideoWidth() * 1.0f / listener.getEditor().getVideoHeight());
            for (Scene scene : sceneList) {
                virtualVideo.addScene(scene.copy());
            }
            DataManager.loadPreview(virtualVideo, listener.getParamHandler(), 0, false);
            bitmap = Bitmap.createBitmap(listener.getContainer().getWidth(), listener.getContainer().getHeight(), Bitmap.Config.ARGB_8888);
            // The current position is converted from milliseconds to seconds and clamped at 0, so
            // a negative position captures the first frame.
            boolean result = virtualVideo.getSnapshot(context, Math.max(0.0f, Utils.intMillisToSeconds(listener.getCurrentPosition())),
                    bitmap, true);
            // postValue is used because this runs off the main thread.
            saveResultLive.postValue(result);
            virtualVideo.release();
        });

    }
}
