/*
 * Renders a still frame of the current edit for the subtitle text screen. generateSnapshot builds
 * a separate VirtualVideo from copies of the scenes and a copy of the parameter handler. It grabs
 * the frame at the current playback position into a bitmap the size of the preview container and
 * hands it to the callback. The LiveData fields are exposed through getters for observers.
 */
package com.pelvovik.fragment.subtitle.vm;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.fragment.subtitle.LabelStyleHandler;
import com.pelvovik.fragment.subtitle.bean.BubbleBean;
import com.pelvovik.model.caption.CaptionItemStyle;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.Scene;

import java.util.List;

public class SubtitleTextFragmentViewModel extends ViewModel {

    public MutableLiveData<CaptionItemStyle> textLiveData = new MutableLiveData<>();

    public MutableLiveData<BubbleBean> snapshotLiveData = new MutableLiveData<>();

    public MutableLiveData<BubbleBean> sceneLiveData = new MutableLiveData<>();


    public LabelStyleHandler styleHandler;


    public SubtitleTextFragmentViewModel() {

    }

    public MutableLiveData<BubbleBean> getSnapshotLiveData() {
        return snapshotLiveData;
    }

    public MutableLiveData<CaptionItemStyle> getTextLiveData() {
        return textLiveData;
    }

    public MutableLiveData<BubbleBean> getSceneLiveData() {
        return sceneLiveData;
    }


    public void generateSnapshot(Context context, VideoHandlerListener handlerListener, Callback callback) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            public Bitmap bitmap;

            @Override
            public void onBackground() {
                VirtualVideo virtualVideo = new VirtualVideo();
                try {
                List<Scene> scenes = handlerListener.getSceneList();
                // The preview aspect ratio is width over height; for example, 1920x1080 gives
                // about 1.78.
                float ratio = handlerListener.getEditor().getVideoWidth() * 1.0f / handlerListener.getEditor().getVideoHeight();
                virtualVideo.setPreviewAspectRatio(ratio);
                for (Scene scene : scenes) {
                    // Adding copies keeps the snapshot video from changing the editor's own
                    // scenes.
                    virtualVideo.addScene(scene.copy());
                }
                DataManager.loadPreview(virtualVideo, handlerListener.getParamHandler().copyHandler(context), 0, false);
                bitmap = Bitmap.createBitmap(handlerListener.getContainer().getWidth(), handlerListener.getContainer().getHeight(), Bitmap.Config.ARGB_8888);

                // The position goes through intMillisToSeconds and is clamped at zero.
                float time = Math.max(0f, Utils.intMillisToSeconds(handlerListener.getCurrentPosition()));
                // A failed snapshot recycles the bitmap and clears the field, so onEnd skips the
                // callback.
                if (!virtualVideo.getSnapshot(context, time, bitmap, true)) {
                    bitmap.recycle();
                    bitmap = null;
                }


                } finally {
                    // The snapshot video is released even when building the preview throws.
                    virtualVideo.release();
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The callback fires only on success; a failure produces no call at all.
                if (bitmap != null) {
                    callback.onSnapshot(bitmap);
                }
            }
        });

    }

    public interface Callback {
        void onSnapshot(Bitmap bitmap);
    }


}
