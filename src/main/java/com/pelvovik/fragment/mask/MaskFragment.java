package com.pelvovik.fragment.mask;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.MaskAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.MaskManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MaskConfig;
import com.pelvovik.model.MaskInfo;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.mask.MaskRender;
import com.pelvovik.ui.mask.MaskView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.dalrivio.helper.UriUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 遮罩
 */
public class MaskFragment extends BaseFragment implements PreviewPositionListener {
    /**
     * Formats slider values with at most one decimal place, e.g. 0.37 prints as "0.4" and 1.0
     * prints as "1".
     */
    public final DecimalFormat decimalFormat = new DecimalFormat("#.#");
    public LinearLayout fragmentContainer;
    public ShapeFragment shapeFragment;
    public TextFragment textFragment;
    /**
     * Child panel now shown in fragmentContainer, or null when none is; onBackPressed uses this to
     * choose between closing the panel and leaving the editor.
     */
    public BaseFragment currentFragment;
    public RecyclerView maskTypeList;
    public LinearLayout emergenceLayout, sizeLayout, colorLayout;
    public TextView emergenceText, reverseButton, thicknessText;
    public ExtSeekBar2 emergenceSeekBar, thicknessSeekBar;

    public MaskAdapter maskAdapter;
    public EditDragHandler dragHandler;
    public DragBorderLineView borderLineView;
    public VideoHandlerListener videoHandler;

    public MaskView maskView;
    /**
     * Mask being edited; it is the same object attached to the target media, so changes here reach
     * the media once it is refreshed.
     */
    public MaskObject maskObject;
    /**
     * When non-null the picture-in-picture item is the target and takes precedence over
     * mediaObject in every branch below.
     */
    public CollageInfo collageInfo;
    public MediaObject mediaObject;
    /**
     * Current scene, set by refreshView; applyMediaMask and the text panel read its first media
     * when there is no collage target.
     */
    public Scene scene;

    public ActivityResultLauncher mediaLauncher;

    /**
     * Slider progress divided by 100, e.g. progress 35 gives 0.35; applyKeyFrame and
     * applyMediaMask copy these onto the mask so all keyframes share them.
     */
    public float feather = 1, edgeSize = 0;
    /**
     * Seconds past the playhead within which findNearestKeyFrame still accepts a keyframe.
     */
    public final float timeTolerance = 0.1f;
    /**
     * Edge colour from the colour picker; loadMaskState sets it to black for a new mask, and
     * interpolateKeyFrame uses it as is rather than blending it.
     */
    public int edgeColor = 0;  //edge color
    public ColorDragView colorView;
    /**
     * invert is flipped by the reverse button; modified tells the exit paths whether to call
     * checkpointUndo (only when it is false); needsPipUpdate is true when the target media is not
     * shown by a RectF, so it gets a temporary rect while editing and has its corner points
     * restored on exit.
     */
    public boolean invert = false, modified = false, needsPipUpdate = false;
    public boolean isPad = false;
    public EditKeyframeHandler keyframeHandler;

    public static MaskFragment newInstance() {
        return new MaskFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener; any other host makes this cast
        // throw ClassCastException.
        videoHandler = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The picker result launcher is registered here, before the fragment starts, as the
        // Activity Result API requires.
        registerMediaLauncher();
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_mask, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_mask, container, false);
        }
        // Playback positions now reach onGetPosition; onDestroy removes this registration again.
        videoHandler.registerPositionListener(this);

        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_mask);

        // The shared "apply all" button is reused as the reverse toggle; it stays disabled until a
        // mask type that allows inversion is picked.
        reverseButton = (TextView) findView(R.id.btnApplyAll);
        reverseButton.setVisibility(View.VISIBLE);
        reverseButton.setText(getString(R.string.reverse));
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_mask_intercept, null);
        if (drawable != null) {
            // setCompoundDrawables draws only a drawable that already has bounds, so the intrinsic
            // size is set here first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        reverseButton.setCompoundDrawables(drawable, null, null, null);
        reverseButton.setEnabled(false);
        reverseButton.setOnClickListener(v -> {
            invert = !invert;
            onMaskChanged();
        });

        // Runs after the root view is inflated, because initEditor looks up views through
        // findView.
        initEditor();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoHandler.unregisterPositionListener(this);
    }

    /**
     * Records an undo point with mode 5 for a collage target or mode 1 for a media target, then
     * builds the views before the mask list, because the list's click listener uses those views,
     * and loads the mask state last, once maskAdapter exists.
     */
    private void initEditor() {
        if (collageInfo != null) {
            videoHandler.getParamHandler().recordUndoWithMode(
                    getString(R.string.prompt_adjust_mask), 5);
        } else if (mediaObject != null) {
            videoHandler.getParamHandler().recordUndoWithMode(
                    getString(R.string.prompt_adjust_mask), 1);
        }

        keyframeHandler = new EditKeyframeHandler(videoHandler);
        initViews();
        initMaskList();

        updateShowRect(collageInfo);
        loadMaskState();
    }

    /**
     * Registers the media picker used as the mask source
     */
    private void registerMediaLauncher() {
        // Only the first picked item is used; the mask is reset to the centre at full size before
        // applyMediaMask recomputes its size from the media's aspect ratio, then it takes the
        // selected adapter item's name, with the portrait flag set when that name is "portrait".
        mediaLauncher = registerForActivityResult(new SelectMediaContract(), result -> {
            if (result != null && !result.isEmpty()) {
                if (maskObject != null) {
                    maskObject.setCenter(0, 0);
                    maskObject.setSize(1, 1);
                }
                applyMediaMask(result.get(0), false);
                if (maskObject != null) {
                    MaskInfo maskInfo = maskAdapter.getItem(maskAdapter.getSelectedPosition());
                    if (maskInfo != null) {
                        maskObject.setName(maskInfo.getCoreName());
                        maskObject.setPortrait("portrait".equals(maskInfo.getCoreName()));
                    }
                }
            }
        });
    }

    private void initViews() {
        emergenceLayout = (LinearLayout) findView(R.id.ll_emergence);
        sizeLayout = (LinearLayout) findView(R.id.ll_size);
        colorLayout = (LinearLayout) findView(R.id.ll_color);

        fragmentContainer = (LinearLayout) findView(R.id.fragment);
        maskTypeList = (RecyclerView) findView(R.id.mask_type);
        emergenceText = (TextView) findView(R.id.tv_emergence);
        thicknessText = (TextView) findView(R.id.tv_thickness);

        //feather
        emergenceSeekBar = (ExtSeekBar2) findView(R.id.sbar_emergence);
        // Feather is applied while dragging and once more on release, so the final value always
        // reaches the mask.
        emergenceSeekBar.setHidePrompt();
        emergenceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private long lastUpdateTime = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    feather = progress / 100f;
                    emergenceText.setText(formatValue(feather));
                    if (System.currentTimeMillis() - lastUpdateTime > 100) {
                        onMaskChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onMaskChanged();
            }
        });

        thicknessSeekBar = (ExtSeekBar2) findView(R.id.sbar_thickness);
        thicknessSeekBar.setHidePrompt();
        thicknessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Unlike feather, thickness is applied on every change during the drag.
                    edgeSize = progress / 100f;
                    thicknessText.setText(formatValue(edgeSize));
                    onMaskChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        colorView = (ColorDragView) findView(R.id.color);
        colorView.setShowSelect(true);
        // A colour pick updates the shared edge colour and re-applies the current keyframe so the
        // preview shows it.
        colorView.setColorChangedListener((color, index) -> {
            edgeColor = color;
            onMaskChanged();
        });
    }

    private void initMaskList() {
        isPad = false;
        // On pad layouts the list keeps its existing layout manager; on phones it scrolls
        // horizontally and centres the chosen item.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            isPad = true;
        } else {
            maskTypeList.setLayoutManager(
                    new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
        maskAdapter = new MaskAdapter(Glide.with(this), getContext());
        // Pauses playback and marks the edit, hides every option row and then reopens only the
        // rows and panel that suit the chosen mask type.
        maskAdapter.setOnItemClickListener((iPosition, maskInfo) -> {
            videoHandler.onVideoPause();
            modified = true;
            emergenceLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
            // Position 0 enables reverse with no feather row, position 5 disables reverse, and
            // every other position enables reverse and shows the feather row.
            if (iPosition > 0) {
                if (iPosition == 5) {
                    reverseButton.setEnabled(false);
                } else {
                    reverseButton.setEnabled(true);
                    emergenceLayout.setVisibility(View.VISIBLE);
                }
            } else {
                reverseButton.setEnabled(true);
            }

            String name = ((MaskInfo) maskInfo).getCoreName();
            maskObject.setName(name);
            // getRegistered returns 0 for a name not yet registered; then init registers it
            // against this mask, and the default size is set only if that succeeds, otherwise the
            // known id is reused.
            int reg = MaskManager.getInstance().getRegistered(name);
            if (reg == 0) {
                Context context = getContext();
                if (context != null && MaskManager.getInstance().init(context, name, maskObject)) {
                    float[] floats = getMaskSize();
                    maskObject.setSize(floats[0], floats[1]);
                }
            } else {
                maskObject.setMaskId(reg);
                float[] floats = getMaskSize();
                maskObject.setSize(floats[0], floats[1]);
            }
            // Only Rectangle and Quadrilateral masks show the thickness and colour rows, with the
            // picker preset to the current edge colour.
            if ("Rectangle".equals(name) || "Quadrilateral".equals(name)) {
                sizeLayout.setVisibility(View.VISIBLE);
                colorLayout.setVisibility(View.VISIBLE);
                colorView.setSelectColor(edgeColor);
            }

            // A text mask drops any media path and opens the text panel; any other type first
            // removes the caption's text layers and clears the text mask.
            if ("text".equals(name)) {
                maskObject.setMediaPath(null);
                emergenceLayout.setVisibility(View.GONE);
                showTextPanel();
            } else {
                CaptionExtObject captionObject = maskObject.getCaption();
                if (captionObject != null) {
                    captionObject.removeListLiteObject( false);
                    maskObject.buildTextMask(null);
                }

                // The feather row stays hidden for a shape mask until a shape media has been
                // applied.
                if ("shape".equals(name)) {
                    if (maskObject == null || maskObject.getMediaPath() == null) {
                        emergenceLayout.setVisibility(View.GONE);
                    }
                    showShapePanel();
                } else if ("portrait".equals(name)) {
                    // The portrait mask needs the user to pick a media; the launcher callback
                    // finishes the setup.
                    mediaLauncher.launch(new SelectMediaContract.IParam(2, false));
                } else {
                    maskObject.setMediaPath(null);
                }
            }

            // The renderer for the new type has to be in the MaskView before its keyframe is read
            // just below.
            updateMaskView();

            //init keyframe
            MaskObject.KeyFrame keyFrame = maskView.getKeyFrame();
            if (keyFrame != null) {
                if (maskObject != null) {
                    keyFrame.setSize(maskObject.getSize());
                    keyFrame.setCenter(maskObject.getCenter());
                }
                applyKeyFrame(keyFrame);
            } else {
                MaskObject.KeyFrame resetFrame = new MaskObject.KeyFrame();
                resetFrame.setAtTime(-1);
                applyKeyFrame(resetFrame);
            }
            // Redraws the mask for the current playhead and centres the chosen item in the list.
            onGetPosition(videoHandler.getCurrentPosition());
            maskTypeList.smoothScrollToPosition(iPosition);
        });
        maskAdapter.setMasks(MaskManager.getInstance().getMaskList(requireContext(), isPad));
        maskTypeList.setAdapter(maskAdapter);
    }

    /**
     * Replays the target's time range from the current playhead so a newly applied shape can be
     * seen moving.
     */
    private void updateMaskRange() {
        if (maskObject != null) {
            int current = videoHandler.getCurrentPosition();
            int[] range = getTimeRange();
            videoHandler.playRange(current, range[0], range[1]);
        }
    }

    /**
     * With no target it defers to refreshView, which loads the current scene's media and calls
     * back here. Otherwise it reads or creates the target's mask, restores the shared control
     * values, sets the option rows to match the selected type and redraws.
     */
    private void loadMaskState() {
        if (maskTypeList == null) {
            return;
        }
        if (collageInfo == null && mediaObject == null) {
            refreshView();
            return;
        }
        if (collageInfo != null) {
            maskObject = collageInfo.getMediaObject().getMaskObject();
        } else {
            maskObject = mediaObject.getMaskObject();
        }
        // Has no effect on state; the null check follows.
        Objects.toString(maskObject);
        if (maskObject == null) {
            // A target with no mask gets a new "none" mask, selected at position 0 and attached to
            // the target, with black edges and zero feather and thickness.
            maskObject = new MaskObject();
            String mask_none = MaskManager.getInstance().getNoneName();
            maskObject.setMaskId(MaskManager.getInstance().getRegistered(mask_none));
            maskObject.setName(mask_none);

            //default none
            float[] floats = getMaskSize();
            maskObject.setSize(floats[0], floats[1]);
            maskAdapter.setSelectedPosition(0);
            if (collageInfo != null) {
                collageInfo.getMediaObject().setMaskObject(maskObject);
            } else {
                mediaObject.setMaskObject(maskObject);
            }

            edgeColor = Color.BLACK;
            maskObject.setEdgeColor(edgeColor);
            feather = edgeSize = 0f;
        } else {
            // Feather, thickness and colour come from the keyframe nearest the playhead, measured
            // in seconds from the target's start, or from the mask itself when it has no
            // keyframes.
            int time = videoHandler.getCurrentPosition();
            MaskObject.KeyFrame keyFrame = null;
            if (collageInfo != null) {
                float at = Utils.intMillisToSeconds(time - collageInfo.getStart());
                List<MaskObject.KeyFrame> keyFrameList = maskObject.getFrameList();
                if (keyFrameList != null && !keyFrameList.isEmpty()) {
                    keyFrame = findNearestKeyFrame(keyFrameList, at);
                }
            } else {
                float at = Utils.intMillisToSeconds(time - videoHandler.getCurrentSceneRange()[0]);
                List<MaskObject.KeyFrame> keyFrameList = maskObject.getFrameList();
                if (keyFrameList != null && !keyFrameList.isEmpty()) {
                    keyFrame = findNearestKeyFrame(keyFrameList, at);
                }
            }

            // Same registration rule as the click listener: a name that is not yet registered is
            // initialised now, otherwise the known id is reused.
            String name = maskObject.getName();
            int reg = MaskManager.getInstance().getRegistered(name);
            if (reg == 0) {
                Context context = getContext();
                if (context != null) {
                    MaskManager.getInstance().init(context, name, maskObject);
                }
            } else {
                maskObject.setMaskId(reg);
            }
            maskAdapter.selectByCoreName(name);
            if (keyFrame != null) {
                edgeColor = keyFrame.getEdgeColor();
                feather = keyFrame.getFeather();
                edgeSize = keyFrame.getEdgeSize();
            } else {
                edgeColor = maskObject.getEdgeColor();
                feather = maskObject.getFeather();
                edgeSize = maskObject.getEdgeSize();
            }
        }

        int selectedPosition = maskAdapter.getSelectedPosition();
        maskTypeList.scrollToPosition(selectedPosition);

        // Invert always comes from the mask, never from a keyframe.
        invert = maskObject.isInvert();

        // Sliders hold value times 100, e.g. a feather of 0.35 sets progress 35.
        emergenceSeekBar.setProgress((int) (feather * 100));
        thicknessSeekBar.setProgress((int) (edgeSize * 100));
        emergenceText.setText(formatValue(feather));
        thicknessText.setText(formatValue(edgeSize));
        colorView.setSelectColor(edgeColor);
        emergenceLayout.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        // Row visibility follows the adapter's selected item, with "none" used when nothing is
        // selected: feather for any type except none and text, thickness and colour only for
        // Rectangle and Quadrilateral.
        String name = "none";
        MaskInfo maskInfo = maskAdapter.getItem(selectedPosition);
        if (maskInfo != null) {
            name = maskInfo.getCoreName();
        }

        if (!"none".equals(name)) {
            emergenceLayout.setVisibility(View.VISIBLE);
        }
        if ("Rectangle".equals(name) || "Quadrilateral".equals(name)) {
            sizeLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);
        } else if ("text".equals(name)) {
            emergenceLayout.setVisibility(View.GONE);
        }

        updateMaskView();
        onGetPosition(videoHandler.getCurrentPosition());
    }

    /**
     * The panel is created once and reused, but its listener is replaced on each call. Choosing a
     * shape parses it into a MaskConfig, resets feather to 1 and applies the shape's media with
     * its repeat flag; a toast is shown when parsing fails.
     */
    public final void showShapePanel() {
        if (shapeFragment == null) {
            shapeFragment = ShapeFragment.newInstance();
        }
        shapeFragment.setListener(new OnShapeListener() {
            @Override
            public void onItemSelected(ISortApi sortApi, ICategoryApi categoryApi) {
                MaskConfig item = MaskManager.getInstance().parsing(categoryApi);
                if (item == null) {
                    showToast2(getString(R.string.unknown_mistake));
                    return;
                }
                feather = 1;
                emergenceSeekBar.setProgress((int) (feather * 100));
                emergenceText.setText(formatValue(feather));
                applyMediaMask(item.getMediaPath(), item.isRepeat());
                // Only the sort with this id replays the target range after a shape is applied.
                if (sortApi != null && "42885465".equals(sortApi.getId())) {
                    updateMaskRange();
                }
                shapeFragment.refreshItems();
            }

            @Override
            public void onLocalSelected() {
                mediaLauncher.launch(new SelectMediaContract.IParam(0, false));
            }

            @Override
            public void cancel() {
                hideChildFragment();
            }

            @Override
            public boolean isSelected(ISortApi sortApi, ICategoryApi categoryApi) {
                // A shape counts as selected only when the mask has media, the shape's local file
                // exists and the mask path contains the shape's mask path.
                if (maskObject != null && maskObject.getMediaPath() != null && FileUtils.isExist(categoryApi.getLocalPath())) {
                    String path = PathUtils.getMaskPath(categoryApi.getFile());
                    if (path != null) {
                        return maskObject.getMediaPath().contains(path);
                    }
                }
                return false;
            }
        });
        showChildFragment(shapeFragment);
    }

    /**
     * The panel opens only when a mask exists; its listener gives the panel the editor views, the
     * mask, the drag handler and the target time range, and lets it pause or replay playback.
     */
    public final void showTextPanel() {
        if (textFragment == null) {
            textFragment = TextFragment.newInstance();
        }
        if (maskObject != null) {
            textFragment.setListener(new TextFragment.OnTextListener() {
                @Override
                public void cancel() {
                    hideChildFragment();
                }

                @Override
                public void refresh() {
                    // Re-attaches the mask to the collage media or the scene's first media so text
                    // changes show; with neither target nothing is updated.
                    MediaObject mediaObject = null;
                    if (collageInfo != null) {
                        mediaObject = collageInfo.getMediaObject();
                    } else if (scene != null) {
                        mediaObject = scene.getAllMedia().get(0);
                    }
                    if (mediaObject != null) {
                        mediaObject.setMaskObject(maskObject, false);
                    }
                }

                @Override
                public VirtualVideoView getVirtualView() {
                    return videoHandler.getEditor();
                }

                @Override
                public VirtualVideo getVirtualVideo() {
                    return videoHandler.getEditorVideo();
                }

                @Override
                public MaskObject getMaskObject() {
                    return maskObject;
                }

                @Override
                public EditDragHandler getEditDragHandler() {
                    return dragHandler;
                }

                @Override
                public int[] getTime() {
                    return MaskFragment.this.getTimeRange();
                }

                @Override
                public void onVideoPause() {
                    videoHandler.onVideoPause();
                }

                @Override
                public void updateTiming(int position, int start, int end) {
                    videoHandler.playRange(position, start, end);
                }
            });
            showChildFragment(textFragment);
        }
    }

    /**
     * Hides the previous panel and either shows the given one again or adds it to the container;
     * commitAllowingStateLoss lets this run after state is saved, at the cost of the change
     * possibly being lost on restore.
     */
    private void showChildFragment(BaseFragment fragment) {
        if (fragment == null) return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (currentFragment != null)
            transaction.hide(currentFragment);

        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            // A panel that is not added is first removed from this transaction so the add below
            // cannot clash with it.
            transaction.remove(fragment);
            transaction.add(R.id.fragment, fragment).show(fragment);
        }
        transaction.commitAllowingStateLoss();
        fragmentContainer.setVisibility(View.VISIBLE);
        currentFragment = fragment;
    }

    private void hideChildFragment() {
        if (currentFragment != null)
            getChildFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        // Cleared even when there was no panel to hide, so onBackPressed then takes the exit path.
        currentFragment = null;
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * An open panel handles back first, and it is closed when it returns 0. Otherwise the editor
     * exits: it checkpoints undo if nothing was changed, restores corner-point display for a
     * target that needed the temporary rect, clears the preview container, drops the target and
     * confirms to the host. Always returns -1.
     */
    @Override
    public int onBackPressed() {
        if (currentFragment != null) {
            if (currentFragment.onBackPressed() == 0) {
                hideChildFragment();
            }
        } else {
            if (!modified) videoHandler.getParamHandler().checkpointUndo();
            if (collageInfo != null) {
                MediaObject mediaObject = collageInfo.getMediaObject();
                if (needsPipUpdate) {
                    // Re-setting the media's own corner points switches it back from the temporary
                    // RectF to point-based display.
                    mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(),
                            mediaObject.getLb(), mediaObject.getRb());
                    videoHandler.getEditorVideo().updatePip(mediaObject);
                }
            } else if (mediaObject != null) {
                if (needsPipUpdate) {
                    mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(),
                            mediaObject.getLb(), mediaObject.getRb());
                    mediaObject.refresh();
                }
            }
            videoHandler.getContainer().removeAllViews();
            if (maskView != null) {
                maskView = null;
            }
            collageInfo = null;
            mediaObject = null;
            videoHandler.onSure(false);
        }
        return -1;
    }

    /**
     * collageInfo must not be null. The undo point is recorded only once the fragment is attached,
     * because videoHandler is set in onAttach.
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        if (videoHandler != null) {
            videoHandler.getParamHandler().recordUndoWithMode(
                    getString(R.string.prompt_adjust_mask), 5);
        }
        this.collageInfo = collageInfo;
        needsPipUpdate = !collageInfo.getMediaObject().isShowByRectF();
        updateShowRect(collageInfo);
    }

    public void setDragHandlers(EditDragHandler editDragHandler,
                                DragBorderLineView borderLineView) {
        this.borderLineView = borderLineView;
        this.dragHandler = editDragHandler;
    }

    /**
     * Fits the picture-in-picture item into the middle 60% of the preview
     */
    public final void updateShowRect(CollageInfo info) {
        if (info != null && videoHandler != null) {
            MediaObject mediaObject = info.getMediaObject();
            if (needsPipUpdate) {
                View container = videoHandler.getContainer();
                float containerRatio = container.getWidth() * 1.0f / container.getHeight();
                float mediaRatio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
                RectF showRect;
                if (containerRatio > mediaRatio) {
                    float width = mediaRatio * 0.6f / containerRatio;
                    showRect = new RectF((1.0f - width) / 2.0f, 0.2f, (width + 1.0f) / 2.0f, 0.8f);
                } else {
                    float height = 0.6f / mediaRatio * containerRatio;
                    showRect = new RectF(0.2f, (1.0f - height) / 2.0f, 0.8f, (height + 1.0f) / 2.0f);
                }
                mediaObject.setShowRectF(showRect);
                videoHandler.getEditorVideo().updatePip(mediaObject);
            }
        }
    }

    /**
     * Each time the panel is shown again it reloads the mask list and the target's mask state and
     * starts with no unsaved change.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            maskAdapter.setMasks(MaskManager.getInstance().getMaskList(requireContext(), isPad));
            loadMaskState();
            modified = false;
        }
    }

    /**
     * when the value of 'feather',etc changes
     */
    public final void onMaskChanged() {
        modified = true;
        MaskObject.KeyFrame keyFrame = maskView.getKeyFrame();
        if (keyFrame != null) {
            if (maskObject != null) {
                keyFrame.setSize(maskObject.getSize());
                keyFrame.setCenter(maskObject.getCenter());
            }
            applyKeyFrame(keyFrame);
        } else {
            MaskObject.KeyFrame resetFrame = new MaskObject.KeyFrame();
            resetFrame.setAtTime(-1);
            applyKeyFrame(resetFrame);
        }
    }

    /**
     * Reuses one MaskView, re-adding it as the only child of the preview container, and gives it
     * the selected type's renderer set up with the target's normalised show rect, the container's
     * pixel rect and the negated show angle; text masks get no renderer here.
     */
    public final void updateMaskView() {
        FrameLayout containerView = videoHandler.getContainer();
        if (maskView == null) {
            containerView.removeAllViews();
            maskView = new MaskView(getContext(), null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            maskView.setLayoutParams(layoutParams);
            maskView.setListener(
                    new MaskView.OnMaskListener() {
                        @Override
                        public void onDown() {
                            videoHandler.onVideoPause();
                        }

                        @Override
                        public void onChange(MaskObject.KeyFrame keyFrame) {
                            modified = true;
                            applyKeyFrame(keyFrame);
                        }
                    });
            containerView.addView(maskView);
        } else {
            containerView.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            maskView.setLayoutParams(layoutParams);
            containerView.addView(maskView);
        }

        MaskInfo maskInfo = maskAdapter.getItem(maskAdapter.getSelectedPosition());
        if (maskInfo != null && !"text".equals(maskInfo.getCoreName())) {
            MaskRender maskRender = maskInfo.getMaskRender();
            if (maskRender != null) {
                RectF targetRect = new RectF();
                int angle;
                if (collageInfo != null) {
                    MediaObject mediaObject = collageInfo.getMediaObject();
                    targetRect.set(mediaObject.getShowRectF());
                    // The renderer works with the negated media angle.
                    angle = -mediaObject.getShowAngle();
                } else {
                    RectF showRect = computeShowRect(containerView);
                    targetRect.set(showRect);
                    angle = -mediaObject.getShowAngle();
                }
                RectF containerRect = new RectF(0, 0, containerView.getWidth(), containerView.getHeight());
                maskRender.init(targetRect, containerRect, angle);
                maskRender.setDragBorderLineView(borderLineView);
            }
            maskView.setMaskRender(maskRender);
        }
    }

    /**
     * Seeks to 50 ms after the target's start so a frame with the new mask is rendered. It returns
     * early when there is no collage target and no scene.
     */
    public final void applyMediaMask(String media, boolean repeat) {
        videoHandler.onVideoPause();
        int renderTime = 0;
        MediaObject mediaObject = null;
        if (collageInfo != null) {
            mediaObject = collageInfo.getMediaObject();
            renderTime = collageInfo.getStart();
            renderTime += 50;
        } else {
            if (scene == null) return;
            mediaObject = scene.getAllMedia().get(0);
            renderTime = videoHandler.getCurrentSceneRange()[0];
            renderTime += 50;
        }
        if (mediaObject == null) return;

        if (UriUtils.isUri(media)) {
            media = UriUtils.getPath(getContext(), media);
        }
        if (maskObject == null) {
            maskObject = new MaskObject(media);
        } else {
            if (TextUtils.isEmpty(maskObject.getMediaPath())) {
                // A mask that had no media yet is reset to 1x1 before its size is derived from the
                // new media.
                maskObject.setSize(1, 1);
            }
            maskObject.setMediaPath(media);
        }
        // If the file cannot be opened as media, InvalidArgumentException clears the path and
        // hides the feather row. Otherwise the longer side is stretched to keep the media's
        // aspect: ratio 1.778 with size 0.5 gives 0.889 × 0.5, and ratio 0.5 gives 0.5 × 1.0.
        try {
            MediaObject object = new MediaObject(media);
            float ratio = object.getWidth() * 1.0f / object.getHeight();

            float size = 1.0f;
            // With a renderer present the current larger side is kept as the base size; otherwise
            // it starts from 1.
            if (maskView.getMaskRender() != null) {
                size = maskObject.getSize().max();
            }
            if (ratio > 1) {
                maskObject.setSize(size * ratio, size);
            } else {
                maskObject.setSize(size, size / ratio);
            }
            emergenceLayout.setVisibility(View.VISIBLE);
        } catch (InvalidArgumentException e) {
            maskObject.setMediaPath(null);
            emergenceLayout.setVisibility(View.GONE);
        }
        // The shared control values are stamped on the mask so the new media keeps the current
        // feather, edge and invert.
        maskObject.setInvert(invert)
                .setEdgeColor(edgeColor)
                .setEdgeSize(edgeSize)
                .setFeather(feather)
                .setRepeat(repeat);
        mediaObject.setMaskObject(maskObject, false);
        mediaObject.refresh();

        videoHandler.onSeekTo(renderTime, true);
        onGetPosition(videoHandler.getCurrentPosition());
    }

    /**
     * An empty or missing show rect is replaced with the letterboxed fit of the media in the
     * container. Example: media ratio 1.778 in a square container gives height = (1 − 1/1.778) / 2
     * ≈ 0.22, so the rect is (0, 0.22, 1, 0.78).
     */
    public final RectF computeShowRect(FrameLayout containerView) {
        RectF showRectF = mediaObject.getShowRectF();
        if (showRectF == null || showRectF.isEmpty()) {
            float ratio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
            float ratioRect = containerView.getWidth() * 1.0f / containerView.getHeight();
            if (ratio > ratioRect) {
                float height = 1 - ratioRect / ratio;
                height = height / 2;
                return new RectF(0, height, 1, 1 - height);
            } else {
                float width = 1 - ratio / ratioRect;
                width = width / 2;
                return new RectF(width, 0, 1 - width, 1);
            }
        }
        return showRectF;
    }

    /**
     * Returns 0.6 × 0.6 when there is no target. Otherwise it takes the target's show rect in
     * preview pixels (letterboxed into the preview size when empty) and scales by 0.6. Width comes
     * from the pixel height and height from the pixel width, both divided by previewHeight: a full
     * rect on a 1080x1920 preview gives width 0.6 and height 0.3375.
     */
    public final float[] getMaskSize() {
        RectF showRect;
        if (collageInfo != null) {
            showRect = collageInfo.getMediaObject().getShowRectF();
        } else if (mediaObject == null) {
            return new float[]{0.6f, 0.6f};
        } else {
            showRect = mediaObject.getShowRectF();
            if (showRect.isEmpty()) {
                float ratio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
                float ratioRect = (float) (CommonStyleUtils.previewWidth * 1.0 / CommonStyleUtils.previewHeight);
                if (ratio > ratioRect) {
                    float height = 1 - ratioRect / ratio;
                    height = height / 2;
                    showRect = new RectF(0, height, 1, 1 - height);
                } else {
                    float width = 1 - ratio / ratioRect;
                    width = width / 2;
                    showRect = new RectF(width, 0, 1 - width, 1);
                }
            }
        }
        float w = showRect.width() * CommonStyleUtils.previewWidth;
        float h = showRect.height() * CommonStyleUtils.previewHeight;

        float scale = 0.6f;
        float width = h * scale / CommonStyleUtils.previewHeight;
        float height = w * scale / CommonStyleUtils.previewHeight;
        return new float[]{width, height};
    }

    /**
     * time is in milliseconds from the target's start. An empty list shows a frame built from the
     * mask's current values; otherwise start is the last frame at or before the time (the first
     * frame by default), and end is the first frame after it.
     */
    public final void interpolateKeyFrame(int time, List<MaskObject.KeyFrame> keyFrameList) {
        if (keyFrameList == null || keyFrameList.isEmpty()) {
            //hold
            MaskObject.KeyFrame keyFrame = new MaskObject.KeyFrame();
            keyFrame.setSize(maskObject.getSize()).setAngle(maskObject.getAngle())
                    .setCornerRadius(maskObject.getCornerRadius()).setPointFList(maskObject.getPointFList())
                    .setEdgeSize(edgeSize)
                    .setEdgeColor(edgeColor).setFeather(feather).setCenter(maskObject.getCenter());
            maskView.setKeyframe(keyFrame);
            return;
        }
        MaskObject.KeyFrame first = keyFrameList.get(0);
        MaskObject.KeyFrame start = first;
        MaskObject.KeyFrame end = null;

        for (MaskObject.KeyFrame keyFrame : keyFrameList) {
            if (keyFrame.getAtTime() <= Utils.intMillisToSeconds(time)) {
                start = keyFrame;
            } else {
                end = keyFrame;
                break;
            }
        }

        if (end == null) {
            // Past the last keyframe the last frame is shown unchanged.
            maskView.setKeyframe(start);
        } else {
            // Fraction of the way from start to end. Example: frames at 1.0 s and 3.0 s with time
            // 1500 ms give 0.25, so a width going from 0.4 to 0.8 becomes 0.5.
            float ratio = (Utils.intMillisToSeconds(time) - start.getAtTime())
                    / (end.getAtTime() - start.getAtTime());
            // Before the first keyframe start and end are the same frame, the division gives a
            // negative or non-finite value, and the view is left as it was.
            if (ratio < 0 || ratio > 1.0F) {
                return;
            }

            MaskObject.KeyFrame keyFrame = new MaskObject.KeyFrame();
            BaseVirtual.SizeF toSize = end.getSize();
            BaseVirtual.SizeF fromSize = start.getSize();
            keyFrame.setSize(fromSize.getWidth() + (toSize.getWidth() - fromSize.getWidth()) * ratio,
                    fromSize.getHeight() + (toSize.getHeight() - fromSize.getHeight()) * ratio);
            float fromA = start.getAngle();
            float toA = end.getAngle();
            keyFrame.setAngle(fromA + (toA - fromA) * ratio);

            PointF fromCenter = start.getCenter();
            PointF toCenter = end.getCenter();
            keyFrame.setCenter(fromCenter.x + (toCenter.x - fromCenter.x) * ratio,
                    fromCenter.y + (toCenter.y - fromCenter.y) * ratio);

            float fromR = start.getCornerRadius();
            float toR = end.getCornerRadius();
            keyFrame.setCornerRadius(fromR + (toR - fromR) * ratio);

            float fromFe = start.getFeather();
            float toFe = end.getFeather();
            keyFrame.setFeather(fromFe + (toFe - fromFe) * ratio);
            // Invert is taken from the start frame and edge colour from the shared field; neither
            // is blended.
            keyFrame.setInvert(start.isInvert());
            float fromEdge = start.getEdgeSize();
            float toEdge = end.getEdgeSize();
            keyFrame.setEdgeSize(fromEdge + (toEdge - fromEdge) * ratio);
            keyFrame.setEdgeColor(edgeColor);

            List<PointF> startPointList = start.getPointFList();
            List<PointF> endPointList = end.getPointFList();
            // The four corners are blended only when both frames have at least four points;
            // otherwise the start list is used if it has enough, else the end list.
            if (startPointList == null || startPointList.size() < 4 || endPointList == null || endPointList.size() < 4) {
                if (startPointList == null || startPointList.size() < 4) {
                    keyFrame.setPointFList(endPointList);
                } else {
                    keyFrame.setPointFList(startPointList);
                }
            } else {
                List<PointF> pointFList = new ArrayList<>();
                //0
                PointF fromPointF = startPointList.get(0);
                PointF toPointF = endPointList.get(0);
                float x = fromPointF.x + (toPointF.x - fromPointF.x) * ratio;
                float y = fromPointF.y + (toPointF.y - fromPointF.y) * ratio;
                pointFList.add(new PointF(x, y));

                //1
                fromPointF = startPointList.get(1);
                toPointF = endPointList.get(1);
                x = fromPointF.x + (toPointF.x - fromPointF.x) * ratio;
                y = fromPointF.y + (toPointF.y - fromPointF.y) * ratio;
                pointFList.add(new PointF(x, y));

                //2
                fromPointF = startPointList.get(2);
                toPointF = endPointList.get(2);
                x = fromPointF.x + (toPointF.x - fromPointF.x) * ratio;
                y = fromPointF.y + (toPointF.y - fromPointF.y) * ratio;
                pointFList.add(new PointF(x, y));

                //3
                fromPointF = startPointList.get(3);
                toPointF = endPointList.get(3);
                x = fromPointF.x + (toPointF.x - fromPointF.x) * ratio;
                y = fromPointF.y + (toPointF.y - fromPointF.y) * ratio;
                pointFList.add(new PointF(x, y));
                keyFrame.setPointFList(pointFList);
            }

            maskView.setKeyframe(keyFrame);
        }
    }

    /**
     * Only frames at or before the time plus the tolerance are candidates, although the first
     * frame is always the starting choice; ties keep the earlier frame. Example: frames at 1.0,
     * 2.0 and 2.05 s with time 1.95 s: 2.0 (difference 0.05) beats 2.05 (difference 0.1, still
     * within the 2.05 limit).
     */
    public final MaskObject.KeyFrame findNearestKeyFrame(List<MaskObject.KeyFrame> frameList, float timeSeconds) {
        if (frameList == null || frameList.isEmpty()) {
            return null;
        }

        MaskObject.KeyFrame nearest = frameList.get(0);
        int size = frameList.size();
        float lines = timeSeconds + timeTolerance;

        for (int i = 1; i < size; i++) {
            MaskObject.KeyFrame currentFrame = frameList.get(i);
            if (currentFrame.getAtTime() <= lines) {
                float currentDiff = Math.abs(currentFrame.getAtTime() - timeSeconds);
                float nearestDiff = Math.abs(nearest.getAtTime() - timeSeconds);

                if (currentDiff < nearestDiff) {
                    nearest = currentFrame;
                }
            }
        }

        return nearest != null ? nearest : null;
    }

    /**
     * Stamps the shared control values onto the keyframe, then stores it through keyframeHandler
     * on the collage media or the scene media. For scene media the mask's centre and size are also
     * written directly.
     */
    public final void applyKeyFrame(MaskObject.KeyFrame keyFrame) {
        if (keyFrame != null) {
            keyFrame.setInvert(invert)
                    .setEdgeColor(edgeColor)
                    .setEdgeSize(edgeSize)
                    .setFeather(feather);
            modified = true;

            if (collageInfo != null) {
                keyframeHandler.refreshCollageKeyFrame(collageInfo, keyFrame, true);
                collageInfo.getMediaObject().refresh();
            } else if (mediaObject != null) {
                // An empty show rect is replaced by the media's core rect before the keyframe is
                // stored.
                if (mediaObject.getShowRectF().isEmpty()) {
                    RectF coreShowRect = mediaObject.getCoreShowRectF();
                    mediaObject.setShowRectF(coreShowRect);
                }

                mediaObject.getMaskObject().setCenter(keyFrame.getCenter());
                mediaObject.getMaskObject().setSize(keyFrame.getSize());
                keyframeHandler.refreshMediaKeyFrame(mediaObject, keyFrame, videoHandler.getCurrentSceneRange(), true, false);

                // When the scene background uses the same file, the media's properties are copied
                // to it, with the background blur from the scene tag and the container size.
                if (scene != null && scene.getBackground() != null &&
                        scene.getBackground().getMediaPath().equals(mediaObject.getMediaPath())) {
                    Object tag = scene.getTag();
                    if (tag instanceof ExtSceneParam) {
                        ExtSceneParam param = (ExtSceneParam) tag;
                        Utils.copyMediaProperties(mediaObject, scene.getBackground(), param.getBgBlur(),
                                videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight());
                    }
                }
            }
        }
    }

    public final String formatValue(float progress) {
        return decimalFormat.format(progress);
    }

    /**
     * Ignored while the fragment is not visible; with no target the preview container is cleared.
     * Otherwise the mask is hidden outside the target's time range and interpolated inside it.
     */
    @Override
    public void onGetPosition(int time) {
        if (!visible) {
            return;
        }
        if (collageInfo == null && mediaObject == null) {
            videoHandler.getContainer().removeAllViews();
            return;
        }
        if (maskView != null && maskObject != null) {
            if (collageInfo == null) {
                int[] range = getTimeRange();
                if (range[0] <= time && range[1] >= time) {
                    interpolateKeyFrame(time - range[0], maskObject.getFrameList());
                    updateHideState();
                } else {
                    maskView.setHide(true);
                }
            } else {
                if (collageInfo.getStart() <= time && collageInfo.getEnd() >= time) {
                    // Collage targets are unhidden explicitly before interpolating; both branches
                    // then let updateHideState decide.
                    maskView.setHide(false);
                    interpolateKeyFrame(time - collageInfo.getStart(), maskObject.getFrameList());
                    updateHideState();
                } else {
                    maskView.setHide(true);
                }
            }
        }
    }

    /**
     * The drag overlay is hidden for text masks and for shape masks that have no media yet.
     */
    public final void updateHideState() {
        boolean hide = "text".equals(maskObject.getName()) ||
                ("shape".equals(maskObject.getName()) &&
                        TextUtils.isEmpty(maskObject.getMediaPath()));
        maskView.setHide(hide);
    }

    /**
     * Start and end of the target in timeline milliseconds: the collage item's own span, or the
     * current scene's range.
     */
    public final int[] getTimeRange() {
        if (collageInfo != null) {
            int start = collageInfo.getStart();
            int end = collageInfo.getEnd();
            return new int[]{start, end};
        } else {
            return videoHandler.getCurrentSceneRange();
        }
    }

    /**
     * Rebinds to the first media of the current scene, recording an undo point only when there was
     * no media target yet. A media not shown by a RectF has its rect cleared and is refreshed
     * before loading. Because mediaObject is set first, loadMaskState does not call back here.
     */
    @Override
    public void refreshView() {
        super.refreshView();
        scene = null;
        needsPipUpdate = false;
        if (videoHandler != null) {
            if (mediaObject == null) {
                videoHandler.getParamHandler().recordUndoWithMode(
                        getString(R.string.prompt_adjust_mask), 1);
            }
            scene = videoHandler.getCurrentScene();
            if (scene != null) {
                mediaObject = scene.getAllMedia().get(0);
                needsPipUpdate = !mediaObject.isShowByRectF();
                if (needsPipUpdate) {
                    mediaObject.setShowRectF(null);
                    mediaObject.refresh();
                }
                loadMaskState();
            }
        }
    }

    /**
     * On pad layouts leaving the screen runs the same clean-up as the back exit, except that
     * nothing is confirmed to the host.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            if (!modified) {
                videoHandler.getParamHandler().checkpointUndo();
            }
            if (collageInfo != null) {
                MediaObject mediaObject = collageInfo.getMediaObject();
                if (needsPipUpdate) {
                    mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(),
                            mediaObject.getLb(), mediaObject.getRb());
                    videoHandler.getEditorVideo().updatePip(mediaObject);
                }
            } else if (mediaObject != null) {
                if (needsPipUpdate) {
                    mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(),
                            mediaObject.getLb(), mediaObject.getRb());
                    mediaObject.refresh();
                }
            }
            videoHandler.getContainer().removeAllViews();
            if (maskView != null) {
                maskView = null;
            }
            collageInfo = null;
            mediaObject = null;
        }
    }
}
