/*
 * Fragment with one seek bar that sets the opacity of the element being edited. That element is a
 * sticker in display mode 3, a collage layer in mode 5, and otherwise the first media of the
 * current scene. Alpha is progress divided by the bar's maximum. The first touch of a session
 * records one undo entry, and each move updates the model and keyframes. Sticker changes reach the
 * caption renderer at most about once per 50 ms, through a main-thread handler.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.List;

public class AlphaFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach; every callback in this fragment goes through it.
     */
    public VideoHandlerListener videoListener;
    public ExtSeekBar2 seekBar;
    public EditKeyframeHandler keyframeHandler;
    public StickerInfo stickerInfo;
    /**
     * 是否已开始本次调节。
     */
    public boolean adjusting = false;

    /**
     * Time of the last applyCaptions call, used by the 50 ms throttle.
     */
    public long lastUpdateTime;
    /**
     * Cached scene; refreshView resets it, and the slider fetches it lazily when it is null.
     */
    public Scene scene;

    public CollageInfo collageInfo;

    public final int messageUpdate = 10;

    /**
     * Runs on the main looper; a delayed messageUpdate pushes the latest sticker alpha after a
     * throttled move.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case messageUpdate:
                    applyCaptions();
                    break;
            }
        }
    };

    public static AlphaFragment newInstance() {
        AlphaFragment bt = new AlphaFragment();

        return bt;
    }

    @Override
    public int onBackPressed() {
        // Back is handled the same way as the sure button.
        videoListener.onSure(false);
        return -1;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement VideoHandlerListener. The
        // keyframe handler is built from the same listener.
        videoListener = (VideoHandlerListener) activity;
        keyframeHandler = new EditKeyframeHandler(videoListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_alpha, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_alpha, container, false);
            applyTopMenuHeight();
        }

        findView(R.id.btnSure).setOnClickListener(v -> videoListener.onSure(false));
        ((TextView) findView(R.id.tvTitle)).setText(R.string.subtitle_alpha);
        setupViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false) {
            // Showing the fragment again starts a new session, so the next touch records a fresh
            // undo entry.
            adjusting = false;
        }
    }

    @Override
    public void refreshView() {
        scene = null;
        // Acts only once the views exist. If the first media has a VideoOb tag that is not
        // visible, the tag's alpha is shown instead of the media's. Example: max 100 and alpha
        // 0.35 give progress 35.
        if (seekBar != null) {
            adjusting = false;
            scene = videoListener.getCurrentScene();
            MediaObject mediaObject = scene.getAllMedia().get(0);
            float alpha = 1.0f;
            VideoOb tag = (VideoOb) mediaObject.getTag();
            if (tag != null && !tag.isVisible()) {
                alpha = tag.getAlpha();
            } else {
                alpha = mediaObject.getAlpha();
            }
            seekBar.setProgress((int) (seekBar.getMax() * alpha));
        }
    }

    /**
     * 设置StickerInfo。
     */
    public void setStickerInfo(StickerInfo info) {
        stickerInfo = info;
        if (seekBar != null) {
            // info must be non-null once the bar exists.
            float alpha = info.getAlpha();
            seekBar.setProgress((int) (seekBar.getMax() * alpha));
        }
    }

    /**
     * 返回当前选中的透明度。
     */
    public final float readCurrentAlpha() {
        // Mode 3 requires stickerInfo and mode 5 requires collageInfo to be set first. A visible
        // collage reports its media's alpha, and a hidden one reports its own.
        float alpha = 1.0f;
        if (videoListener.getParamHandler().getDisplayMode() == 3) {
            alpha = stickerInfo.getAlpha();
        } else if (videoListener.getParamHandler().getDisplayMode() == 5) {
            if (collageInfo.isVisible()) {
                alpha = collageInfo.getMediaObject().getAlpha();
            } else {
                alpha = collageInfo.getAlpha();
            }
        } else {
            MediaObject mediaObject = videoListener.getCurrentScene().getAllMedia().get(0);
            VideoOb tag = (VideoOb) mediaObject.getTag();
            if (tag != null && !tag.isVisible()) {
                return tag.getAlpha();
            } else {
                return mediaObject.getAlpha();
            }
        }
        return alpha;
    }

    /**
     * 布局加载完成后调用这个函数才能数据填充。
     */
    private void setupViews() {
        seekBar = (ExtSeekBar2) findView(R.id.sb_alpha);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores setProgress calls from code, so the setters do not write values back
                // into the model.
                if (fromUser == false) {
                    return;
                }
                // Example: progress 50 of max 100 gives alpha 0.5.
                float alpha = progress * 1.0f / AlphaFragment.this.seekBar.getMax();
                if (videoListener.getParamHandler().getDisplayMode() == 3) {
                    if (stickerInfo != null) {
                        stickerInfo.setAlpha(alpha);
                        if (keyframeHandler != null) {
                            keyframeHandler.refreshStickerKeyFrame(stickerInfo, true);
                        }
                        // If more than 50 ms have passed since the last push, the change is
                        // applied now. Otherwise any pending message is replaced by one 50 ms
                        // later, so the final value still reaches the renderer.
                        if (System.currentTimeMillis() - lastUpdateTime > 50) {
                            applyCaptions();
                        } else {
                            handler.removeMessages(messageUpdate);
                            handler.sendEmptyMessageDelayed(messageUpdate, 50);
                        }
                    }
                } else if (videoListener.getParamHandler().getDisplayMode() == 5) {
                    if (collageInfo != null) {
                        // A hidden collage keeps alpha only on the info, with no keyframe or
                        // refresh. A visible one writes to its media and refreshes the keyframe.
                        if (!collageInfo.isVisible()) {
                            collageInfo.setAlpha(alpha);
                        } else {
                            MediaObject mediaObject = collageInfo.getMediaObject();
                            mediaObject.setAlpha(alpha);
                            if (keyframeHandler != null) {
                                keyframeHandler.refreshCollageKeyFrame(collageInfo, true);
                                mediaObject.refresh();
                            }
                        }
                    }
                } else {
                    if (scene == null) {
                        scene = videoListener.getCurrentScene();
                    }
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    VideoOb tag = (VideoOb) mediaObject.getTag();
                    // A hidden tag stores the alpha and returns, skipping the media and its
                    // keyframes.
                    if (tag != null && !tag.isVisible()) {
                        tag.setAlpha(alpha);
                        return;
                    }
                    mediaObject.setAlpha(alpha);
                    if (keyframeHandler != null) {
                        keyframeHandler.refreshMediaKeyFrame(mediaObject, videoListener.getCurrentSceneRange(), true);
                        mediaObject.refresh();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses on every touch, but undo is recorded only on the first touch of
                // a session. The mode passed is 3, 5 or otherwise 1.
                videoListener.onVideoPause();
                if (adjusting == false) {
                    adjusting = true;
                    if (videoListener.getParamHandler().getDisplayMode() == 3) {
                        if (stickerInfo != null) {
                            videoListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_alpha), 3);
                        }
                    } else if (videoListener.getParamHandler().getDisplayMode() == 5) {
                        if (collageInfo != null) {
                            videoListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_alpha), 5);
                        }
                    } else {
                        videoListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_alpha), 1);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Alpha is read now, and setting the progress is deferred through post to the view's
        // message queue.
        float alpha = readCurrentAlpha();
        seekBar.post(() -> seekBar.setProgress((int) (seekBar.getMax() * alpha)));
    }


    public final void applyCaptions() {
        // The time is stamped first so the throttle measures from this push. Each list element is
        // cast to CaptionLiteObject and re-rendered, then the editor refreshes once.
        lastUpdateTime = System.currentTimeMillis();
        if (stickerInfo != null) {
            List list = stickerInfo.getList();
            if (list != null) {
                for (Object object : list) {
                    videoListener.getEditorVideo().fastCaptionLite((CaptionLiteObject) object);
                }
                videoListener.getEditor().refresh();
            }
        }
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
        // Same visible/hidden choice as readCurrentAlpha; before the views exist, only the
        // reference is stored.
        if (seekBar != null) {
            float alpha = 1.0f;
            if (this.collageInfo.isVisible()) {
                alpha = this.collageInfo.getMediaObject().getAlpha();
            } else {
                alpha = this.collageInfo.getAlpha();
            }
            seekBar.setProgress((int) (seekBar.getMax() * alpha));
        }
    }

}
