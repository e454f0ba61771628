/*
 * Shows a list of blend modes and an alpha slider for one MediaObject, and writes each choice
 * straight onto that object before calling its refresh. Adapter position 0 is the "none" cover and
 * positions 1 to 10 map to blendParamsList index position - 1, so the cover list and the blend
 * list must stay in the same order. bindMediaObject has to run before the view is created, because
 * setupViews reads mediaObject without a null check. The host activity must implement
 * VideoHandlerListener, which both attaching and confirming rely on.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ImageTextAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.models.BlendParameters;
import com.alvaza.models.MediaObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

/**
 * 混合模式
 */
public class MixedModeFragment extends BaseFragment {


    public RecyclerView recyclerView;
    public VideoHandlerListener videoHandlerListener;
    public MediaObject mediaObject;

    public ImageTextAdapter adapter;

    public ExtSeekBar2 volumeSeekBar;

    /**
     * Eleven entries once loaded, one per adapter item, with the "none" cover first.
     */
    public final ArrayList<CoverInfo> coverInfos = new ArrayList<>();

    /**
     * Ten entries, one fewer than coverInfos because "none" has no parameters; entry k belongs to
     * adapter position k + 1.
     */
    public final ArrayList<BlendParameters> blendParamsList = new ArrayList<>();

    public boolean isPad = false;

    public static MixedModeFragment newInstance() {
        return new MixedModeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement
        // VideoHandlerListener, so attaching fails early rather than on the first callback.
        videoHandlerListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        // applyTopMenuHeight is applied only to the phone layout.
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_mixed_mode, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_mixed_mode, container, false);
            applyTopMenuHeight();
        }
        // The confirm button takes the same path as back, so both end the edit in the same way.
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        TextView tvTitle = (TextView) findView(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_mixed_mode);
        setupViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            BlendParameters blendParameters = mediaObject.getBlendParameters();
            if (blendParameters != null) {
                for (int i = 0; i < blendParamsList.size(); i++) {
                    if (blendParamsList.get(i).equals(mediaObject.getBlendParameters())) {
                        i++;
                        adapter.setSelectedPosition(i);
                        recyclerView.smoothScrollToPosition(i);
                    }
                }
            } else {
                // No blend set means the "none" cover at position 0 is shown as selected.
                adapter.setSelectedPosition(0);
            }
        }
    }

    private void setupViews() {
        recyclerView = (RecyclerView) findView(R.id.rv_data);
        if (isPad) {
            // On a pad the items sit in a five-column vertical grid; otherwise they form one
            // horizontal row.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        }
        // The adapter must exist before loadBlendData, which hands it the covers.
        adapter = new ImageTextAdapter(requireContext(), Glide.with(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, model) -> {
            // Taps are ignored while setTouchable(false) has disabled the list.
            if (!recyclerView.isEnabled()) {
                return;
            }
            recyclerView.smoothScrollToPosition(position);
            BlendParameters parameters = null;
            // Position 0, or any position past the list, leaves parameters null and clears the
            // blend; for example position 3 picks blendParamsList.get(2), Overlay, matching the
            // third blend cover.
            if (position > 0 && position <= blendParamsList.size()) {
                parameters = blendParamsList.get(position - 1);
            }
            if (mediaObject != null) {
                // The null check only guards the click; setupViews below already needs mediaObject
                // to be set.
                mediaObject.setBlendParameters(parameters);
                mediaObject.refresh();
            }
        });
        loadBlendData();
        // A match at list index i is shown at adapter position i + 1 because of the leading "none"
        // item.
        if (mediaObject.getBlendMode() != null) {
            for (int i = 0; i < blendParamsList.size(); i++) {
                if (blendParamsList.get(i).equals(mediaObject.getBlendParameters())) {
                    adapter.setSelectedPosition(i + 1);
                    recyclerView.smoothScrollToPosition(i + 1);
                    break;
                }
            }
        }
        volumeSeekBar = (ExtSeekBar2) findView(R.id.sb_volume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is scaled by the bar's maximum, so progress 50 with a maximum of
                    // 100 gives alpha 0.5f; only user drags reach this, so progress set from code
                    // leaves the alpha alone.
                    float percentage = progress * 1.0f / volumeSeekBar.getMax();
                    mediaObject.setAlpha(percentage);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    @Override
    public int onBackPressed() {
        // Edit mode 5 is set before onSure(false) so the handler has it when the confirm is
        // processed.
        videoHandlerListener.getParamHandler().setEditMode(5);
        videoHandlerListener.onSure(false);
        return -1;
    }

    public final void loadBlendData() {
        coverInfos.clear();
        // Cover order must match blendParamsList below: cover k + 1 and blend k name the same
        // mode, such as blend_screen at 1 and Screen at 0.
        coverInfos.add(new CoverInfo(getAssetUrl("none.jpg"), getString(R.string.vemultitrack_none)));
        coverInfos.add(new CoverInfo(getAssetUrl("blend_screen.jpg"), getString(R.string.blend_screen)));
        coverInfos.add(new CoverInfo(getAssetUrl("blend_darken.jpg"), getString(R.string.blend_darken)));
        coverInfos.add(new CoverInfo(getAssetUrl("blend_overlay.jpg"), getString(R.string.blend_overlay)));
        coverInfos.add(new CoverInfo(getAssetUrl("blend_multiplay.jpg"), getString(R.string.blend_multiplay)));
        coverInfos.add(new CoverInfo(getAssetUrl("blend_lighten.jpg"), getString(R.string.blend_lighten)));
        coverInfos.add(new CoverInfo(getAssetUrl("blend_hardlight.jpg"), getString(R.string.blend_hardlight)));
        coverInfos.add(new CoverInfo(getAssetUrl("blend_softlight.jpg"), getString(R.string.blend_softlight)));
        coverInfos.add(new CoverInfo(getAssetUrl("blend_linearburn.jpg"), getString(R.string.blend_linearburn)));
        coverInfos.add(new CoverInfo(getAssetUrl("blend_colorburn.jpg"), getString(R.string.blend_colorburn)));
        coverInfos.add(new CoverInfo(getAssetUrl("blend_colordodge.jpg"), getString(R.string.blend_colordodge)));
        adapter.setCovers(coverInfos, 0);
        // The list is cleared first so calling this again does not add duplicates and shift the
        // position mapping.
        blendParamsList.clear();
        blendParamsList.add(new BlendParameters.Screen());
        blendParamsList.add(new BlendParameters.Darken());
        blendParamsList.add(new BlendParameters.Overlay());
        blendParamsList.add(new BlendParameters.Multiply());
        blendParamsList.add(new BlendParameters.Lighten());
        blendParamsList.add(new BlendParameters.HardLight());
        blendParamsList.add(new BlendParameters.SoftLight());
        blendParamsList.add(new BlendParameters.LinearBurn());
        blendParamsList.add(new BlendParameters.ColorBurn());
        blendParamsList.add(new BlendParameters.ColorDodge());
    }

    public final String getAssetUrl(String path) {
        return "file:///android_asset/mixed_mode/" + path;
    }

    public void bindMediaObject(MediaObject media) {
        mediaObject=media;
        // Before the view exists only the reference is stored; setupViews picks the selection from
        // it later.
        if (adapter!=null){
            // With no matching blend, the leading "none" item at position 0 stays selected.
            adapter.setSelectedPosition(0);
            for (int i = 0; i < blendParamsList.size(); i++) {
                if (blendParamsList.get(i).equals(mediaObject.getBlendParameters())) {
                    adapter.setSelectedPosition(i + 1);
                    // Jumps at once instead of animating, since the list changes to a different
                    // media object here.
                    recyclerView.scrollToPosition(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Called while the pip is on or off screen at the playhead: the blend list and the alpha bar
     * take input only while it is shown. Before the view exists nothing changes.
     */
    public void setTouchable(boolean touchable) {
        if (recyclerView != null) {
            recyclerView.setEnabled(touchable);
        }
        if (volumeSeekBar != null) {
            volumeSeekBar.setEnabled(touchable);
        }
    }
}
