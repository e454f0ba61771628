/*
 * Lets the user set the noise level of one editing target through a five-step seek bar. The host
 * activity, cast to VideoHandlerListener in onAttach, supplies the current scene, the undo handler
 * and the selection. setNoiseLevel writes the chosen index to whichever target is set and records
 * at most one undo entry per showing, gated by isShowPromptTip. The confirm button routes through
 * onBackPressed, which drops all targets, so the next showing falls back to the scene's media
 * unless a setter runs first.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.edit.ListSeekBarView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * Edits the noise level of one target at a time: a sound, a collage, or the first media of the
 * current scene. Each setter clears the other two targets, and refreshView() runs only when neither a
 * sound nor a collage is set.
 */
public class NoiseFragment extends BaseFragment {

    public ListSeekBarView seekBar;
    public View maskView;
    public VideoHandlerListener listener;
    public MediaObject mediaObject;
    public SoundInfo soundInfo;
    public CollageInfo collageInfo;
    public boolean isPad = false;

    /**
     * The listener forwards the seek bar index, not the label text, so stored levels and the
     * values passed back to setIndex share the seek bar's own index scale.
     */
    private void initSeekBar() {
        maskView = findView(R.id.mask);
        seekBar = findView(R.id.lsb_noise);
        ArrayList<String> datas = new ArrayList<>();
        datas.add("1");
        datas.add("2");
        datas.add("3");
        datas.add("4");
        datas.add("5");
        seekBar.setData(datas, 2);
        seekBar.setTextSize(CoreUtils.dpToPixel(16.0f));
        seekBar.setSeparation(10);
        seekBar.setListener((index, value) -> setNoiseLevel(index));
    }

    /**
     * Priority is sound, then collage, then scene media. Calling a setter again with its own value
     * re-syncs the seek bar once the views exist.
     */
    private void applyTarget() {
        if (soundInfo != null)
            setSoundInfo(soundInfo);
        else if (collageInfo != null)
            setCollageInfo(collageInfo);
        else
            refreshView();
    }

    public static NoiseFragment newInstance() {
        return new NoiseFragment();
    }

    @Override
    public int onBackPressed() {
        // On phone layouts the edited sound or collage is selected again after confirming; pad
        // layouts skip this.
        listener.onSure(false);
        if (soundInfo != null && !isPad) listener.selectDataById(soundInfo.getId());
        else if (collageInfo != null && !isPad) listener.selectDataById(collageInfo.getId());
        // All targets are cleared, so a later refreshView picks the scene's first media again.
        mediaObject = null;
        soundInfo = null;
        collageInfo = null;
        return -1;
    }

    @Override
    public void refreshView() {
        // Sound and collage targets keep their own seek bar state. mediaObject is nulled before
        // the early returns, so a missing scene or seek bar leaves no stale media for
        // setNoiseLevel to write to.
        if (soundInfo != null || collageInfo != null) return;
        mediaObject = null;
        Scene scene = listener.getCurrentScene();
        if (scene == null || seekBar == null)
            return;
        mediaObject = scene.getAllMedia().get(0);
        // Images have no audio track, so the noise control is masked
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            maskView.setVisibility(View.VISIBLE);
            return;
        } else maskView.setVisibility(View.GONE);
        // The seek bar shows the level already stored on the media.
        seekBar.setIndex(mediaObject.getMusicNsLevel());
    }

    /**
     * Set after the first undo record in a showing, so a drag across several steps yields a single
     * undo entry. onHiddenChanged resets it.
     */
    public boolean isShowPromptTip=false;

    public final void setNoiseLevel(int level) {
        if (!isShowPromptTip) {
            isShowPromptTip=true;
            // The checks run in the same order as the write branches below. The setters null the
            // other targets, so only one branch matches.
            if (mediaObject != null)
                listener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_noise), 1);
            else if (collageInfo != null)
                listener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_noise), 5);
            else if (soundInfo != null)
                listener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_noise), 34);
        }
        if (mediaObject != null) {
            mediaObject.setMusicNsLevel(level);
            mediaObject.refresh();
        } else if (collageInfo != null) {
            // A collage stores its level on its inner media object and refreshes that. A sound
            // only stores the value.
            collageInfo.getMediaObject().setMusicNsLevel(level);
            collageInfo.getMediaObject().refresh();
        } else if (soundInfo != null) {
            soundInfo.setMusicNsLevel(level);
        }
    }

    public void setCollageInfo(CollageInfo info) {
        // Clearing the other targets routes setNoiseLevel and refreshView to the collage. If the
        // view is not created yet, onCreateView's applyTarget syncs the seek bar later.
        collageInfo = info;
        mediaObject = null;
        soundInfo = null;
        if (seekBar != null) seekBar.setIndex(info.getMediaObject().getMusicNsLevel());
    }

    public void setSoundInfo(SoundInfo info) {
        soundInfo = info;
        mediaObject = null;
        collageInfo = null;
        if (seekBar != null) seekBar.setIndex(info.getMusicNsLevel());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement VideoHandlerListener; otherwise this cast throws
        // ClassCastException.
        listener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pads and phones use different layouts; only the phone layout gets the top-menu height
        // adjustment.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_noise, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_noise, container, false);
            applyTopMenuHeight();
        }
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());

        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_noise);
        // Must run before applyTarget, because the setters and refreshView() read the seek bar and
        // refreshView() returns early while it is null.
        initSeekBar();
        applyTarget();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Re-arms the undo gate so the first adjustment in this new showing records its own
            // undo entry.
            isShowPromptTip=false;
            if (soundInfo != null)
                setSoundInfo(soundInfo);
            else if (collageInfo != null)
                setCollageInfo(collageInfo);
            else
                refreshView();
        }
    }
}
