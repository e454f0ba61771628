/*
 * Edits the panorama (VR) settings of one media object through a VRView placed in the host's
 * preview container. The host activity must implement VideoHandlerListener, which supplies the
 * container, the current scene and the pause and confirm callbacks. Switch handlers and VRView
 * drag callbacks write into the media object's Panorama config and into a VideoOb tag that holds
 * the gyroscope flag. refreshVrState rebuilds the switches and the view from that stored state
 * when the page is created and each time it is shown again. onBackPressed tears the view down and
 * hands control back to the host.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.SwitchButton;
import com.pelvovik.ui.VRView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

public class VRFragment extends BaseFragment {
    /**
     * Media being edited; set by setMediaObject or taken from the current scene in refreshView,
     * and cleared on back press.
     */
    public MediaObject mediaObject;
    public VideoHandlerListener videoListener;
    /**
     * Created lazily by createVRView, then released and nulled on back press, so the next refresh
     * builds a fresh one.
     */
    public VRView vrView;

    public SwitchButton vrSwitch, gyroscopeSwitch;
    public View gyroscopeMask;

    public static VRFragment newInstance() {
        return new VRFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host context does not implement
        // VideoHandlerListener.
        videoListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pad layout skips applyTopMenuHeight.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_vr, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_vr, container, false);
            applyTopMenuHeight();
        }
        initVrPage();
        return rootView;
    }

    private void initViews() {
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) findView(R.id.tvTitle)).setText("VR");

        final TextView rotationTV = (TextView) this.findView(R.id.btnApplyAll);
        rotationTV.setText(this.getString(R.string.reset));
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_phone_reset,null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        rotationTV.setVisibility(View.VISIBLE);
        rotationTV.setCompoundDrawables(drawable, null, null, null);
        // Reset keeps VR on but puts the rotation back to 0, 0 and the scale back to 1 with the
        // current aspect ratio, then syncs the view with those values.
        rotationTV.setOnClickListener(v -> {
            if (mediaObject == null) return;
            VisualFilterConfig.Panorama panorama = mediaObject.getPanoramaConfig();
            if (panorama == null) return;
            float ratio = applyPanoramaScale(panorama);
            panorama.setRotate(0,0);
            mediaObject.setPanoramaConfig(panorama);
            vrView.initValue(panorama.getScale(), panorama.getRotateX(), panorama.getRotateY(), ratio);
        });

        gyroscopeMask = findView(R.id.gyroscopeMask);
        // 启用重力感应
        gyroscopeSwitch = (SwitchButton) findView(R.id.switchGyroscope);
        gyroscopeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (vrView == null) return;
            if (isChecked) {
                vrView.openSensor();
            } else {
                vrView.closeSensor();
            }
            // The gyroscope flag lives in a VideoOb tag. When the tag is empty, one is created
            // from the trim start and end; a tag of any other type is left alone, and the flag is
            // not stored.
            Object tag = mediaObject.getTag();
            if (tag instanceof VideoOb) {
                ((VideoOb) tag).setGyroscope(isChecked);
            } else if (tag == null) {
                VideoOb videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), 0, null, 1);
                mediaObject.setTag(videoOb);
                videoOb.setGyroscope(isChecked);
            }
        });
        // VR标识
        vrSwitch = (SwitchButton) findView(R.id.switchVR);
        vrSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (vrView == null || mediaObject == null) return;
            // Turning VR on starts from a new Panorama rather than a saved one, so earlier
            // rotation and zoom are not carried over.
            if (isChecked) {
                vrView.setControl(true);
                VisualFilterConfig.Panorama panorama = new VisualFilterConfig.Panorama();
                float ratio = applyPanoramaScale(panorama);

                mediaObject.setPanoramaConfig(panorama);
                vrView.initValue(panorama.getScale(), panorama.getRotateX(), panorama.getRotateY(),ratio);
                gyroscopeMask.setVisibility(View.GONE);
            } else {
                // Turning VR off covers the gyroscope switch with the mask, unchecks it, drops the
                // panorama config and clears the stored gyroscope flag.
                gyroscopeMask.setVisibility(View.VISIBLE);
                vrView.setControl(false);
                gyroscopeSwitch.setChecked(false);
                mediaObject.setPanoramaConfig(null);
                Object tag = mediaObject.getTag();
                if (tag instanceof VideoOb) {
                    ((VideoOb) tag).setGyroscope(false);
                } else if (tag == null) {
                    VideoOb videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), 0, null, 1);
                    mediaObject.setTag(videoOb);
                    videoOb.setGyroscope(false);
                }
            }
        });

    }

    /**
     * A mediaObject set through setMediaObject before the view is created is kept; otherwise the
     * first media of the current scene is used.
     */
    private void initVrPage() {
        initViews();
        if (mediaObject == null) {
            refreshView();
        }
        refreshVrState();
    }

    /**
     * 按显示宽高比设置全景缩放
     */
    public final float applyPanoramaScale(VisualFilterConfig.Panorama panorama) {
        // Sets the scale's first component to 1 and its second to the display aspect ratio, and
        // returns the ratio so callers can pass the same value to vrView.initValue.
        float ratio = getAspectRatio();
        panorama.setScale(1, ratio);
        return ratio;
    }

    @Override
    public int onBackPressed() {
        // The media reference is cleared and the view is released before onSure, so the host
        // regains an empty container.
        mediaObject = null;
        videoListener.getContainer().removeAllViews();
        if (vrView != null) {
            vrView.release();
        }
        vrView = null;
        videoListener.onSure(false);
        return -1;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // mediaObject is cleared first, so it stays null when there is no listener or no current
        // scene.
        mediaObject = null;
        if (videoListener != null) {
            Scene scene = videoListener.getCurrentScene();
            if (scene != null) {
                mediaObject = scene.getAllMedia().get(0);
            }
        }
    }

    /**
     * 获取显示宽高比
     */
    public final float getAspectRatio() {
        // Aspect ratio of the displayed media: 1 with no media, the media's own width over height
        // when its show rectangle is empty, and otherwise the rectangle's width and height each
        // multiplied by the container's width and height. Example: a rectangle 0.5 wide and 0.5
        // high in a 1080 × 1920 container gives 540 / 960 = 0.5625.
        if (mediaObject == null) return 1;
        RectF showRect = mediaObject.getShowRectF();
        if (showRect.isEmpty()) {
            return mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
        }
        int width = videoListener.getContainer().getWidth();
        int height = videoListener.getContainer().getHeight();
        return showRect.width() * width / (showRect.height() * height);
    }

    public final void createVRView() {
        // Does nothing when a view already exists, so repeated refreshes reuse it.
        if (vrView != null) return;
        ViewGroup container = videoListener.getContainer();
        vrView = new VRView(getContext(), null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        vrView.setLayoutParams(layoutParams);
        vrView.setListener(new VRView.OnVRListener() {
            @Override
            public void onChange(float scale, float aspectRatio, float xDegree, float yDegree) {
                if (mediaObject == null) return;
                VisualFilterConfig.Panorama panorama = mediaObject.getPanoramaConfig();
                if (panorama == null) return;
                panorama.setRotate(xDegree, yDegree);
                // Maps the view's zoom onto the panorama scale: 1 stays 1, 0.8 becomes 2.0 and 1.2
                // becomes 0; changes are dropped while VR is off because no panorama exists.
                panorama.setScale(1 + (1 - scale) * 5, aspectRatio);
                mediaObject.setPanoramaConfig(panorama);
            }

            // Does nothing, so playback stays paused after a drag that began in onTouchStart.
            @Override
            public void onTouchUp() {
            }

            @Override
            public void onTouchStart() {
                videoListener.onVideoPause();
            }
        });
        // The container is emptied before adding, so the VR view is its only child.
        container.removeAllViews();
        container.addView(vrView);
    }

    /**
     * 更新VR状态
     */
    public final void refreshVrState() {
        // Resets both switches and the view to the off state first, then turns them back on only
        // if the media has a panorama config and, for the sensor, a VideoOb tag with the gyroscope
        // flag set. The switch effect is turned off around these changes and turned on again at
        // the end.
        createVRView();
        vrSwitch.setEnableEffect(false);
        gyroscopeSwitch.setEnableEffect(false);
        vrSwitch.setChecked(false);
        gyroscopeSwitch.setChecked(false);
        gyroscopeMask.setVisibility(View.VISIBLE);
        vrView.setControl(false);
        if (mediaObject != null) {
            VisualFilterConfig.Panorama panorama = mediaObject.getPanoramaConfig();
            if (panorama != null) {
                vrSwitch.setChecked(true);
                gyroscopeMask.setVisibility(View.GONE);
                vrView.setControl(true);
                vrView.initValue(panorama.getScale(), panorama.getRotateX(), panorama.getRotateY(),getAspectRatio());
                Object tag = mediaObject.getTag();
                if (tag instanceof VideoOb && ((VideoOb) tag).isGyroscope()) {
                    gyroscopeSwitch.setChecked(true);
                    vrView.openSensor();
                }
            }
        }
        vrSwitch.setEnableEffect(true);
        gyroscopeSwitch.setEnableEffect(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the page again rebuilds the switch state but keeps the same mediaObject.
            refreshVrState();
        }
    }
}
