/*
 * Volume panel that sets the mix factor of one media object, taken from a Scene or a CollageInfo
 * that the caller assigns before the view is created. bindMedia runs in onCreateView and picks the
 * scene's first media, else the collage's media, else shows a mask over the slider. Dragging the
 * slider writes the factor to both the media and its VideoOb tag, and confirming or closing clears
 * the inputs and calls onSure.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

/**
 * 音量设置
 */
public class VolumeNewFragment extends BaseFragment {

    public ExtSeekBar2 seekBar;
    public View mask;
    public Scene scene;
    public CollageInfo collageInfo;
    public OnVolumeListener listener;
    public MediaObject media;

    private void initSeekBar() {
        seekBar = findView(R.id.sb_volume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && media != null) {
                    // Progress is scaled to 0..100 whatever the slider's max, then truncated: with
                    // max 300, progress 100 gives 33.33, stored as 33. Only user drags write, so
                    // setProgress in bindMedia does not.
                    int mValue = (int) (progress * 1.0f / (float) seekBar.getMax() * 100);
                    VideoOb ob = (VideoOb) media.getTag();
                    // A media without a VideoOb tag gets one made from its path, so the tag holds
                    // the factor from then on.
                    if (ob == null) {
                        ob = VideoOb.createVideoOb(media.getMediaPath());
                        media.setTag(ob);
                    }
                    ob.setMixFactor(mValue);
                    media.setMixFactor(mValue);
                    media.refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag calls onPause on the listener, if one is set.
                if(listener!=null){
                    listener.onPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mask = findView(R.id.mask);
    }

    @Override
    public int onBackPressed() {
        // Clears both sources, so a reused fragment must have them set again; onSure is called and
        // -1 is always returned.
        scene = null;
        collageInfo = null;
        if(listener!=null){
            listener.onSure();
        }
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_volume_new, container, false);
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        findView(R.id.ivClose).setOnClickListener(v -> onBackPressed());
        ((TextView)findView(R.id.tvTitle)).setText(R.string.edit_menu_volume);
        initSeekBar();
        bindMedia();
        return rootView;
    }

    private void bindMedia() {
        if (scene != null) {
            // The scene takes priority over collageInfo; get(0) needs at least one media in the
            // scene.
            media = scene.getAllMedia().get(0);
            seekBar.setProportion(1.0f);
            seekBar.setProgress(media.getMixFactor());
        }else if(collageInfo!=null){
            media = collageInfo.getMediaObject();
            seekBar.setProportion(1.0f);
            seekBar.setProgress(media.getMixFactor());
        }else{
            // Without a source, media stays null, so onProgressChanged ignores changes while the
            // mask covers the slider.
            mask.setVisibility(View.VISIBLE);
        }

    }

    public void setListener(OnVolumeListener listener) {
        this.listener = listener;
    }

    public interface OnVolumeListener{
        void onSure();
        void onPause();
    }
}
