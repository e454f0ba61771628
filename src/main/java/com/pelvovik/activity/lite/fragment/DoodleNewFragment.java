/*
 * Doodle editing panel. It puts a DoodleView over the host's preview container and turns its touch
 * events into strokes on one DoodleInfo, which createDoodleInfo builds lazily, registers with the
 * undo history and pushes to the editor. Color, palette index and brush-panel visibility live in
 * the activity-scoped DoodleFragmentViewModel and are applied through LiveData observers. The
 * color straw pauses playback, requests a frame snapshot and shows the external
 * TextColorpickerView over it, so setColorPicker must be called before the straw is used. Leaving
 * removes a doodle that has nothing to revoke and clears the container.
 */
package com.pelvovik.activity.lite.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.databinding.VemultitrackLiteFragmentDoodleBinding;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.doodle.DoodleInfoConfig;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.edit.DoodleView;
import com.alvaza.BaseVirtualView;

/**
 * 涂鸦
 */
public class DoodleNewFragment extends BaseFragment {
    public DoodleFragmentViewModel viewModel;
    public DoodleInfo doodleInfo;
    //涂鸦监听器
    public OnGraffitiListener graffitiListener;
    public VemultitrackLiteFragmentDoodleBinding binding;
    public VideoHandlerListener listener;
    public TextColorpickerView colorPicker;
    /**
     * Set only when this fragment starts a capture, so a rebuilt view does not act again on the
     * last value that the activity-scoped saveResultLive keeps.
     */
    private boolean snapshotRequested;

    public static DoodleNewFragment newInstance() {

        Bundle args = new Bundle();

        DoodleNewFragment fragment = new DoodleNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Four palette images, matching the ivColorGroup index that wraps from 3 back to 0.
     */
    public int[] colorRes;

    private void pauseVideo() {
        listener.onVideoPause();
    }

    @Override
    public int onBackPressed() {
        // Per the revoke comment below, isRevoke false means there is no stroke to undo; that
        // empty doodle is removed from the handler and the editor after an undo step is recorded.
        if (doodleInfo != null && !doodleInfo.isRevoke()) {
            listener.getParamHandler().recordUndoWithMode(EditDataHandler.promptDelete, 122);
            listener.getParamHandler().removeDoodle(doodleInfo);
            listener.getEditorVideo().deleteDoodle(doodleInfo.getDoodle());
            doodleInfo = null;
        }
        // Removes the DoodleView added by addDoodleView; onHiddenChanged adds a new one when the
        // fragment is shown again.
        listener.getContainer().removeAllViews();
        listener.onSure(false);
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, or this cast throws
        // ClassCastException.
        listener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = VemultitrackLiteFragmentDoodleBinding.inflate(inflater, container, false);
        colorRes = new int[]{
                R.drawable.vemultitrack_lite_doodle_color_1,
                R.drawable.vemultitrack_lite_doodle_color_2,
                R.drawable.vemultitrack_lite_doodle_color_3,
                R.drawable.vemultitrack_lite_doodle_color_4
        };
        // Scoped to the activity, so color and index survive this view being recreated.
        viewModel = new ViewModelProvider(requireActivity()).get(DoodleFragmentViewModel.class);
        setupClickListeners();
        viewModel.getIndexLive().observe(getViewLifecycleOwner(),
                integer -> {
                    binding.ivColorGroup.setImageResource(colorRes[integer]);
                    binding.colorLineBar.setCheckMode(integer);
                });
        viewModel.getPickerVisibleLive().observe(getViewLifecycleOwner(),
                visible -> {
                    binding.groupMenuPaint.setVisibility(visible ?
                            View.VISIBLE : View.INVISIBLE);
                    binding.groupMenuColor.setVisibility(visible ?
                            View.GONE : View.VISIBLE);
                    // An open brush panel applies the chosen thickness as config index
                    // paintLineBar index + 1; a closed panel falls back to config 0. Both paths
                    // call createDoodleInfo, so the doodle exists once this fires.
                    if (visible) {
                        applyDoodleConfig(binding.paintLineBar.getIndex() + 1);
                    } else {
                        applyDoodleConfig(0);
                    }

                });

        viewModel.getSaveResultLive().observe(getViewLifecycleOwner(), saveResult -> {
            if (saveResult != null && snapshotRequested) {
                snapshotRequested = false;
                // On success the preview container is hidden and the picker shows the whole
                // captured bitmap (RectF 0 to 1 on both axes) scaled to the container size. On
                // failure the straw is unchecked so the next tap retries.
                if (saveResult) {
                    listener.getContainer().setVisibility(View.GONE);
                    Bitmap bitmap = viewModel.getBitmap();
                    colorPicker.setVisibility(View.VISIBLE);
                    colorPicker.setOriginalDrawable(bitmap, 0, new RectF(0, 0, 1, 1), listener.getContainer().getWidth(), listener.getContainer().getHeight());
                    binding.ivColorStraw.setColor(colorPicker.getColor());
                } else {
                    colorPicker.setVisibility(View.GONE);
                    binding.ivColorStraw.setChecked(false);
                }

            }
        });
        addDoodleView();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            addDoodleView();
        }
    }

    private void setupClickListeners() {
        binding.ivColorStraw.setOnClickListener(v -> {
            // If the straw is already checked, a snapshot is in hand and the picker is only shown
            // again. Otherwise playback is paused and a capture started, and the result arrives in
            // the saveResultLive observer.
            if (binding.ivColorStraw.isChecked()) {
                listener.getContainer().setVisibility(View.GONE);
                colorPicker.setVisibility(View.VISIBLE);
            } else {
                pauseVideo();
                snapshotRequested = true;
                viewModel.captureSnapshot(requireContext(), listener);
                binding.ivColorStraw.setChecked(true);
            }
        });
        binding.colorLineBar.setCallback(value -> {
            // Picking a palette color ends straw mode.
            binding.ivColorStraw.setChecked(false);
            viewModel.getColorLive().setValue(value);
        });
        binding.ivSure.setOnClickListener(v -> onBackPressed());
        binding.ivRevoke.setOnClickListener(v -> {
            if (doodleInfo != null) {
                //涂鸦的撤销，如果没有东西需要撤销，点击就当退出了
                if (doodleInfo.isRevoke())
                    doodleInfo.revoke();
                else
                    onBackPressed();
                // Hides the button once the last stroke is undone or onBackPressed has dropped the
                // doodle.
                if (doodleInfo == null || !doodleInfo.isRevoke()) {
                    binding.ivRevoke.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.paintLineBar.setCallback(index -> {
            //笔触粗细
            applyDoodleConfig(index + 1);

        });
        binding.ivColorGroup.setOnClickListener(v -> {
            // Cycles 0, 1, 2, 3 and back to 0: for example, 3 becomes 4, which wraps to 0.
            int index = viewModel.getIndexLive().getValue();
            index += 1;
            if (index >= 4) {
                index = 0;
            }
            viewModel.getIndexLive().setValue(index);
        });
        binding.ivPaint.setOnClickListener(v -> viewModel.getPickerVisibleLive().setValue(true));
        binding.ivColor.setOnClickListener(v -> viewModel.getPickerVisibleLive().setValue(false));
        binding.ivMagicBrush.setOnClickListener(v -> {
            listener.onSure(false);
            // doodleInfo may be null here if onBackPressed has already cleared it.
            if (null != graffitiListener) {
                graffitiListener.onDoodleChanged(doodleInfo);
            }
        });
    }

    public final void applyDoodleConfig(int index) {
        DoodleInfoConfig config = viewModel.getConfigAt(requireContext(), index);
        // Ensures doodleInfo is non-null before its config is set.
        createDoodleInfo();
        doodleInfo.setConfig(config);
    }

    public void setColorPicker(TextColorpickerView colorPicker) {
        this.colorPicker = colorPicker;
        colorPicker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                viewModel.getColorLive().setValue(color);
                binding.ivColorStraw.setColor(color);
            }

            @Override
            public void onDown() {
                // Fragment controls are hidden while the user drags on the picker and restored on
                // release.
                binding.getRoot().setVisibility(View.GONE);
            }

            @Override
            public void onUp() {
                binding.getRoot().setVisibility(View.VISIBLE);
                colorPicker.setVisibility(View.GONE);
                listener.setColorPicking(false);
                listener.getContainer().setVisibility(View.VISIBLE);
            }
        });
        // Uses requireContext and binding, so this must run after onCreateView; by then
        // addDoodleView has already created doodleInfo.
        if (doodleInfo != null) {
            doodleInfo.setConfig(viewModel.getConfigAt(requireContext(), 0));
        }
        if (doodleInfo != null && doodleInfo.isRevoke()) {
            binding.ivRevoke.setVisibility(View.VISIBLE);
        }
    }

    private void addDoodleView() {
        //添加涂鸦预览view
        DoodleView doodleview = new DoodleView(getContext());
        doodleview.setListener(new DoodleView.OnDoodleListener() {
            @Override
            public void onDown(float x, float y, float p) {
                // Controls are hidden for the length of the stroke, and each stroke starts with
                // the current color from colorLive.
                binding.getRoot().setVisibility(View.GONE);
                createDoodleInfo();
                doodleInfo.initDoodle(viewModel.getColorLive().getValue(), 0.15f, 1.0f, 1.0f, -1);
                doodleInfo.startPoint(x, y, p, 0L);
            }

            @Override
            public void onMove(float x, float y, float p) {
                doodleInfo.painting(x, y, p, 0L);
            }

            @Override
            public void onUp() {
                binding.getRoot().setVisibility(View.VISIBLE);
                doodleInfo.endPoint();
                // After a stroke there is something to revoke, so the undo button is shown.
                binding.ivRevoke.setVisibility(View.VISIBLE);
            }
        });
        listener.getContainer().addView(doodleview);
        createDoodleInfo();
    }


    public void setOnGraffitiListener(OnGraffitiListener graffitiListener) {
        this.graffitiListener = graffitiListener;
    }

    public final void createDoodleInfo() {
        // Runs once per doodle; later calls do nothing until onBackPressed sets doodleInfo to
        // null.
        if (doodleInfo == null) {
            doodleInfo = new DoodleInfo();
            if (listener.isPlaying()) {//如果正在播放的话先停止播放
                pauseVideo();
            }
            // The timeline spans the whole video, with the duration converted from milliseconds to
            // seconds.
            doodleInfo.setTimeLine(0, com.pelvovik.utils.Utils.intMillisToSeconds(listener.getDuration()));
            BaseVirtualView view = listener.getEditor();
            doodleInfo.getDoodle().setPreviewSize(view.getPreviewWidth(), view.getPreviewHeight());
            doodleInfo.setConfig(viewModel.getConfigAt(requireContext(), 0));
            // Config and preview size are set before the doodle is added with an undo step and
            // sent to the editor.
            listener.getParamHandler().addDoodleWithUndo(doodleInfo, true);
            listener.getEditorVideo().updateDoodle(doodleInfo.getDoodle());
        }
    }

    public interface OnGraffitiListener {
        void onDoodleChanged(DoodleInfo info);
    }
}
