/*
 * Runs a doodle editing panel that lets the user draw freehand strokes or preset shapes over the
 * video preview, reaching the host screen through a VideoHandlerListener. Touches on a DoodleView
 * placed in the host's container become points on one DoodleInfo, which is created on first need
 * and registered with the parameter handler and the editor video. Preset shapes are drawn in code
 * and then moved or rotated through an EditDragView. Brush presets come from a category list that
 * SortModel loads into a tab strip and a pager. Size, opacity, hardness and color sit in fields
 * that each stroke reads, and color can come from a swatch child fragment or from an eyedropper
 * that renders a frame on a worker thread. onBackPressed ends the session, saving a thumbnail when
 * strokes exist or removing an empty doodle.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.ShapeAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DoodleManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.doodle.DoodleInfoConfig;
import com.pelvovik.model.doodle.ShapeInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.StrawColorView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.edit.DoodleView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtualView;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DoodleNewFragment extends BaseFragment {

    /**
     * Writing colorDragView, strawColorView or textColorPicker alone changes no pixels; only
     * selectedColor feeds initDoodle when the next stroke or shape is drawn.
     */
    public ColorDragView colorDragView;
    /**
     * textColorPicker is assigned only through setTextColorPicker, which must run before
     * hideColorPicker, onBackPressed or the menu tabs touch it.
     */
    public TextColorpickerView textColorPicker;
    public EditDragView editDragView;
    public ImageView revokeButton;
    public ImageView reductionButton;
    public ExtSeekBar2 valueSeekBar;
    public RadioGroup menuGroup;
    public RadioButton hardnessButton;
    public RadioButton penButton;
    public RadioButton penEraserButton;
    public RecyclerView sortRecyclerView;
    public RecyclerView shapeRecyclerView;
    public SortAdapter sortAdapter;
    public EditDataPageAdapter pageAdapter;
    public SortModel sortModel;
    public CustomLoadingView loadingView;
    public ShapeAdapter shapeAdapter;
    public ImageView strawButton;
    public ImageView swatchesButton;
    public com.pelvovik.ui.StrawColorView strawColorView;
    public LinearLayout colorSelectLayout;
    public LinearLayout colorLayout;

    /**
     * 视频编辑界面传过来的触发事件实体类
     */
    public VideoHandlerListener videoHandlerListener;
    /**
     * Created on the first press of the swatches button and then reused; its panel is shown and
     * hidden by toggling ll_fragment and ll_subtitle_edit.
     */
    public SubtitleColorFragment subtitleColorFragment;

    /**
     * Read from the "lite" argument in onAttach. In lite mode the doodle spans the whole video, no
     * thumbnail is saved on exit, the undo row is hidden and the tip view is left alone.
     */
    public boolean liteMode = false;

    public DoodleNewFragment() {
    }

    /**
     * 创建对象
     * liteMode 精简模式
     */
    public static DoodleNewFragment newInstance(boolean liteMode) {
        // Keeping the flag in the arguments Bundle rather than a field lets it survive when the
        // system re-creates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putBoolean("lite", liteMode);
        DoodleNewFragment fragment = new DoodleNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The only message code the handler reacts to; captureSnapshot posts its bitmaps under it.
     */
    public final int snapshotMessageWhat = 12;


    /**
     * Raw list whose elements the callbacks cast to ISortApi; it is cleared and refilled only in
     * onSortLoaded.
     */
    public final ArrayList sortList = new ArrayList<>();

    /**
     * Index shared by sortAdapter and viewPager; tab clicks, pageChangeCallback and
     * buildPagerAdapter keep it in step.
     */
    public int currentPage = 0;

    /**
     * 画笔尺寸,透明度
     */
    public float sizeValue = 0.30f;
    /**
     * sizeValue, hardnessValue and alphaValue are fractions of the seek bar range; with a bar max
     * of 100, a sizeValue of 0.30 shows as progress 30.
     */
    public float hardnessValue = 1.0f;
    public float alphaValue = 1.0f;

    /**
     * 画笔颜色
     */
    public int selectedColor = -1;

    /**
     * 当前选中的图形
     */
    public int shapeMode = -1;

    /**
     * 画笔信息
     */
    public DoodleInfo doodleInfo;
    /**
     * Brush config of the last applied category, or null to mean the base config; createDoodle
     * resets it to null for each new doodle.
     */
    public DoodleInfoConfig currentConfig;

    public String resTypeUrl;
    public String effectUrl;


    /**
     * selectedSortId follows the visible tab, while selectedPageId changes only when an item is
     * applied and is used to reselect that tab after a reload.
     */
    public String selectedSortId;
    public String selectedPageId;

    /**
     * 首次默认选中第一个组
     */
    public boolean autoSelectFirst = true;


    /**
     * Bound to the looper of the thread that builds the fragment, so bitmaps posted from the pool
     * in captureSnapshot are handled there. Returning false also lets the Handler's own
     * handleMessage run.
     */
    public Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == snapshotMessageWhat && videoHandlerListener != null) {
                Bitmap bitmap = (Bitmap) msg.obj;
                textColorPicker.setVisibility(View.VISIBLE);
                // The full unit rect and the container size make the picker's coordinates match
                // the container the snapshot was rendered for.
                textColorPicker.setOriginalDrawable(bitmap, 0f, new RectF(0, 0, 1, 1), videoHandlerListener.getContainer().getWidth(), videoHandlerListener.getContainer().getHeight());
                colorSelectLayout.setVisibility(View.VISIBLE);
                // The preview swatch starts at whatever color the picker reports for the fresh
                // snapshot.
                strawColorView.setColor(textColorPicker.getColor());
            }
            return false;
        }
    });

    /**
     * Binds every control in the menu. The lists and color buttons are set up last, after the seek
     * bar, the tab group and the undo buttons.
     */
    private void initMenuViews() {
        // The confirm button shares the exit path of the back key, so both finish the doodle the
        // same way.
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            // A retry is possible only when sortModel exists; loadSortConfig returns before
            // creating it when either URL is empty, and then false is returned.
            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
        valueSeekBar = (ExtSeekBar2) findView(R.id.barValue);
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user store values. The setProgress call in the tab listener
                // reports fromUser as false, so it cannot overwrite a stored value.
                if (fromUser) {
                    // Converts progress to a fraction, for example 45 of a max of 100 gives 0.45,
                    // and stores it for whichever tab is checked.
                    float realValue = 1f * progress / seekBar.getMax();
                    int id = menuGroup.getCheckedRadioButtonId();
                    if (id == R.id.btnSize) {
                        sizeValue = realValue;
                    } else if (id == R.id.btnAlpha) {
                        alphaValue = realValue;
                    } else if (id == R.id.btnHardness) {
                        hardnessValue = realValue;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        menuGroup = (RadioGroup) findView(R.id.rgMenu);
        // Each tab switch first hides the shape list, the seek bar and the eyedropper, then shows
        // only the panel that belongs to the new tab.
        menuGroup.setOnCheckedChangeListener((group, checkedId) -> {
            shapeRecyclerView.setVisibility(View.GONE);
            valueSeekBar.setVisibility(View.GONE);
            hideColorPicker();
            // Defaults to full range; tabs other than size, opacity and hardness keep the bar
            // hidden, so that value is never seen.
            float realValue = valueSeekBar.getMax();
            if (checkedId == R.id.btnSize) {
                realValue = sizeValue * valueSeekBar.getMax();
                valueSeekBar.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.btnAlpha) {
                realValue = alphaValue * valueSeekBar.getMax();
                valueSeekBar.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.btnHardness) {
                realValue = hardnessValue * valueSeekBar.getMax();
                valueSeekBar.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.btnShape) {
                shapeRecyclerView.setVisibility(View.VISIBLE);
            }
            valueSeekBar.setProgress((int) realValue);
        });
        hardnessButton = (RadioButton) findView(R.id.btnHardness);
        penButton = (RadioButton) findView(R.id.btnPen);
        penEraserButton = (RadioButton) findView(R.id.btnPenEraser);

        RadioGroup penMode = (RadioGroup) findView(R.id.rgPen);
        // Switching between pen and eraser makes sure a doodle exists, then swaps its config: the
        // erase config for the eraser, or else the chosen category config or the base config.
        penMode.setOnCheckedChangeListener((group, checkedId) -> {
            createDoodle();
            if (checkedId == R.id.btnPenEraser) {//橡皮擦
                doodleInfo.setConfig(DoodleManager.getInstance().getEraseConfig(getContext()));
            } else {
                if (currentConfig == null) {//没选择涂鸦图片
                    doodleInfo.setConfig(DoodleManager.getInstance().getBaseConfig(getContext()));
                } else {
                    doodleInfo.setConfig(currentConfig);
                }
            }
        });
        colorLayout = (LinearLayout) findView(R.id.hsv_color);
        colorDragView = (ColorDragView) findView(R.id.color);
        colorDragView.setShowSelect(true);
        // Choosing a swatch clears the eyedropper swatch's selection, so only one color source
        // looks active.
        colorDragView.setColorChangedListener((color, alpha) -> {
            selectedColor = color;
            hideColorPicker();
            strawColorView.setShowSelect(false);
        });
        revokeButton = (ImageView) findView(R.id.btn_revoke);
        reductionButton = (ImageView) findView(R.id.btn_reduction);
        // While a shape is active, undo removes the whole shape doodle and puts the shape list
        // back on "none" at position 0; otherwise it undoes the last stroke.
        revokeButton.setOnClickListener(v -> {
            if (doodleInfo != null) {
                if (shapeMode != -1) {
                    shapeAdapter.setSelectedPosition(0);
                    shapeMode = -1;
                    clearDoodle();
                } else {
                    doodleInfo.revoke();
                    updateRevokeButtons();
                }
            }
        });
        reductionButton.setOnClickListener(v -> {
            if (doodleInfo != null) {
                doodleInfo.reduction();
                updateRevokeButtons();
            }
        });

        initSortList();
        initShapeList();
        initColorButtons();
    }


    /**
     * Does nothing while a doodle exists. A new one starts at the playhead and its second timeline
     * value is three seconds later, capped at the video length. For example, a playhead at 8 s in
     * a 10 s video gives (8, 10); in lite mode it gives (0, 10).
     */
    private void createDoodle() {
        if (doodleInfo == null) {
            doodleInfo = new DoodleInfo();
            int currentPosition = videoHandlerListener.getCurrentPosition();
            float start = Utils.intMillisToSeconds(currentPosition);
            float duration = Math.min(start + 3, Utils.intMillisToSeconds(videoHandlerListener.getDuration()));
            if (liteMode) {
                doodleInfo.setTimeLine(0, Utils.intMillisToSeconds(videoHandlerListener.getDuration()));
            } else {
                doodleInfo.setTimeLine(start, duration);
            }

            BaseVirtualView editorVideo = videoHandlerListener.getEditor();
            int width = editorVideo.getPreviewWidth();
            int height = editorVideo.getPreviewHeight();
            // The doodle is sized to the editor preview, which is also the size the one-pixel
            // offset in onDown is measured against.
            doodleInfo.getDoodle().setPreviewSize(width, height);
            doodleInfo.setConfig(DoodleManager.getInstance().getBaseConfig(getContext()));
            currentConfig = null;
            // Registers the doodle with undo support in the parameter handler, then hands it to
            // the editor video so it renders.
            videoHandlerListener.getParamHandler().addDoodleWithUndo(doodleInfo, true);
            videoHandlerListener.getEditorVideo().updateDoodle(doodleInfo.getDoodle());
            // When the pager exists, a new doodle also resets the category view to the first tab
            // and its first item.
            if (pageAdapter != null) {
                sortAdapter.setSelected(0);
                pageAdapter.movePage(currentPage, sortAdapter.getSelectedPosition());
                currentPage = sortAdapter.getSelectedPosition();
                viewPager.setCurrentItem(currentPage, false);
                pageAdapter.findIndexOf(sortAdapter.getSelectedId(), 0);
            }
        }
    }

    /**
     * Both buttons are disabled when there is no doodle; otherwise each follows what the doodle
     * reports it can undo or redo.
     */
    public final void updateRevokeButtons() {
        if (doodleInfo == null) {
            revokeButton.setEnabled(false);
            reductionButton.setEnabled(false);
            return;
        }
        revokeButton.setEnabled(doodleInfo.isRevoke());
        reductionButton.setEnabled(doodleInfo.isReduction());
    }

    /**
     * Builds a throwaway VirtualVideo from copied scenes and a copied parameter handler, so the
     * live editor is not touched. It renders the frame at the playhead into a bitmap the size of
     * the container. The bitmap is posted to the handler after 200 ms only when the render
     * succeeds, and the VirtualVideo is released either way.
     */
    private void captureSnapshot() {
        ThreadPoolUtils.executeEx(() -> {
            VirtualVideo videoVirtualRef = new VirtualVideo();
            List<Scene> sceneList = videoHandlerListener.getSceneList();
            BaseVirtualView editor = videoHandlerListener.getEditor();
            float w = (float) editor.getPreviewWidth();
            float h = (float) editor.getPreviewHeight();
            videoVirtualRef.setPreviewAspectRatio(w / h);
            for (Scene scene : sceneList) {
                videoVirtualRef.addScene(scene.copy());
            }
            // 给虚拟对象添加图层
            DataManager.loadPreview(videoVirtualRef, videoHandlerListener.getParamHandler().copyHandler(getContext()), 0, false);
            int mWidth = videoHandlerListener.getContainer().getWidth();
            int mHeight = videoHandlerListener.getContainer().getHeight();
            Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            // Clamps a negative playhead to zero before rendering.
            float mPosition = Math.max(0, Utils.intMillisToSeconds(videoHandlerListener.getCurrentPosition()));
            boolean flag = videoVirtualRef.getSnapshot(getContext(), mPosition, bitmap, true);
            if (flag) {
                Message message = handler.obtainMessage(snapshotMessageWhat, bitmap);
                handler.sendMessageDelayed(message, 200);
            }
            videoVirtualRef.release();
        });
    }

    /**
     * Removes the current doodle from the editor and the parameter handler and saves the draft. It
     * then rebuilds the container with a fresh DoodleView, whose attach step creates a new empty
     * doodle. The eraser is re-enabled here because choosing a shape disables it.
     */
    public final void clearDoodle() {
        penEraserButton.setEnabled(true);
        if (doodleInfo != null) {
            videoHandlerListener.getEditorVideo().deleteDoodle(doodleInfo.getDoodle());
            videoHandlerListener.getParamHandler().removeDoodle(doodleInfo);
            videoHandlerListener.getParamHandler().onDataChanged(122, true);
            videoHandlerListener.getParamHandler().saveDraft(12);
            doodleInfo = null;
            videoHandlerListener.getContainer().removeAllViews();
            editDragView = null;
            attachDoodleView();
        }
    }

    /**
     * Returns 1 when only the swatch panel was closed and the fragment stays open, and -1
     * otherwise. A doodle with something to undo is saved with a thumbnail in the background
     * before it is selected. A doodle with nothing to undo is removed, and with no doodle the
     * container is simply cleared.
     */
    @Override
    public int onBackPressed() {
        autoSelectFirst = true;
        textColorPicker.setVisibility(View.GONE);
        //换色
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findView(R.id.ll_fragment).setVisibility(View.GONE);
            findView(R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
            return 1;
        }
        //编辑
        if (editDragView != null) {
            // The drag overlay is recycled and dropped so the next shape builds a new one.
            editDragView.recycler();
            editDragView = null;
        }
        if (doodleInfo != null) {
            if (doodleInfo.isRevoke()) {
                SysAlertDialog.showLoadingDialog(getContext(), getString(R.string.loading));
                ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        if (!liteMode) {
                            float aspectRatio = CommonStyleUtils.previewWidth / CommonStyleUtils.previewHeight;
                            // The thumbnail goes under the draft's base path, named by the doodle
                            // id, and becomes the icon only if it was written.
                            String doodlePath = PathUtils.getDoodlePath(DraftManager.getInstance().getShortVideoInfoImp().getBasePath(), doodleInfo.getId());
                            try {
                                if (doodleInfo != null) {
                                    if (Utils.saveDoodleSnapshot(doodleInfo, doodlePath, aspectRatio)) {
                                        doodleInfo.setIcon(doodlePath);
                                    }
                                }
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        SysAlertDialog.cancelLoadingDialog();
                        // The doodle is selected by id before setDoodleInfo(null), since the id is
                        // read from the field.
                        videoHandlerListener.selectDataById(doodleInfo.getId());
                        setDoodleInfo(null);
                        videoHandlerListener.getContainer().removeAllViews();
                        shapeAdapter.setSelectedPosition(0);
                        shapeMode = -1;
                        penEraserButton.setEnabled(true);
                        videoHandlerListener.onSure(false);
                    }
                });
            } else {
                // The data-changed notice, the removal from the handler and the deletion from the
                // editor happen before the field is cleared, because all three read doodleInfo.
                videoHandlerListener.getParamHandler().onDataChanged(122, true);
                videoHandlerListener.getParamHandler().removeDoodle(doodleInfo);//移除doodle主体
                videoHandlerListener.getEditorVideo().deleteDoodle(doodleInfo.getDoodle());
                doodleInfo = null;
                videoHandlerListener.getContainer().removeAllViews();
                shapeAdapter.setSelectedPosition(0);
                shapeMode = -1;
                penEraserButton.setEnabled(true);
                videoHandlerListener.onSure(false);
            }
        } else {
            videoHandlerListener.getContainer().removeAllViews();
            shapeAdapter.setSelectedPosition(0);
            shapeMode = -1;
            penEraserButton.setEnabled(true);
            videoHandlerListener.onSure(false);
        }

        return -1;
    }

    /**
     * The host context must implement VideoHandlerListener, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.videoHandlerListener = (VideoHandlerListener) context;
        if (getArguments() != null) {
            liteMode = getArguments().getBoolean("lite");
        }
    }

    /**
     * Picks the pad or phone layout, then wires the views before loading categories, because the
     * load callbacks use sortAdapter and loadingView. attachDoodleView runs last, once
     * colorDragView exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        if (uiConfiguration.isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_doodle, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_doodle, container, false);
        }
        setRootHeight(getResources().getDimensionPixelSize(R.dimen.edit_menu_height_top) + getResources().getDimensionPixelSize(com.dalrivio.camera.R.dimen.dp_65));
        initMenuViews();
        loadSortConfig();
        attachDoodleView();
        if (liteMode) {
            findView(R.id.ll_revoke).setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * onBackPressed empties the host container, so showing the fragment again puts a fresh
     * DoodleView back and creates a doodle.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            attachDoodleView();
        }
    }

    /**
     * Both category URLs must be present; if either is empty, an error shows and no request is
     * made.
     */
    private void loadSortConfig() {
        UIConfiguration dataConfiguration = SdkEntry.getSdkService().getUIConfig();
        resTypeUrl = dataConfiguration.mResTypeUrl;
        effectUrl = dataConfiguration.getEffectUrl();
        if (TextUtils.isEmpty(resTypeUrl) || TextUtils.isEmpty(effectUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        sortModel = new SortModel(getContext(), resTypeUrl, effectUrl, "doodleeffect", new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList bean) {
                sortList.clear();
                if (bean != null && !bean.isEmpty()) {
                    sortList.addAll(bean);
                }
                // The tab strip is refilled before the empty check, so an empty result also clears
                // the old tabs before the error appears.
                sortAdapter.setData(sortList, 0);
                sortAdapter.selectById(selectedPageId);
                if (sortList.isEmpty()) {
                    onFailed(getString(R.string.data_null));
                    return;
                }
                buildPagerAdapter();
            }

            @Override
            public void onFailed(String msg) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(msg);
            }
        });
        sortModel.getApiSort();
    }


    /**
     * Replaces the container contents with a new DoodleView. Touches draw only in free mode, when
     * shapeMode is -1. createDoodle runs at the end, so a doodle exists before the first touch.
     */
    private void attachDoodleView() {
        videoHandlerListener.getContainer().removeAllViews();
        DoodleView doodleView = new DoodleView(getContext());
        doodleView.setListener(new DoodleView.OnDoodleListener() {
            @Override
            public void onDown(float x, float y, float pressure) {
                if (shapeMode == -1) {// 自由画笔
                    createDoodle();
                    if (penEraserButton.isChecked()) {
                        // The eraser branch passes -1 as the shape mode.
                        doodleInfo.initDoodle(selectedColor, sizeValue, alphaValue, hardnessValue, -1);
                    } else {
                        doodleInfo.initDoodle(selectedColor, sizeValue, alphaValue, hardnessValue, shapeMode);
                    }
                    doodleInfo.startPoint(x, y, pressure, 0L);
                    // A second point one preview pixel to the right lets a tap with no movement
                    // still leave a mark; at a width of 1080 the offset is about 0.000926.
                    doodleInfo.painting(x + 1f / videoHandlerListener.getEditor().getPreviewWidth(), y, pressure, 0L);
                }
            }

            @Override
            public void onMove(float x, float y, float pressure) {
                if (shapeMode == -1) {// 自由画笔
                    doodleInfo.painting(x, y, pressure, 0L);
                }
            }

            @Override
            public void onUp() {
                if (shapeMode == -1) {// 自由画笔
                    if (!liteMode) {
                        // The tip view is hidden after the first finished stroke, outside lite
                        // mode.
                        videoHandlerListener.getTipView().setVisibility(View.GONE);
                    }
                    doodleInfo.endPoint();
                    updateRevokeButtons();
                }
            }
        });
        videoHandlerListener.getContainer().addView(doodleView);
        if (colorDragView != null) {
            colorDragView.setSelectColor(selectedColor);
        }
        createDoodle();
    }

    /**
     * Creates the drag overlay once and reuses it; later calls only move it to the doodle's stored
     * rect and angle. The starting paint size is the doodle size times a sixth of the shorter
     * preview side.
     */
    public final void showDragView() {
        if (editDragView == null) {
            videoHandlerListener.getContainer().removeAllViews();
            editDragView = new EditDragView(getContext());
            editDragView.setListener(new EditDragView.OnDragListener() {
                @Override
                public void onTouchDown() {

                }

                @Override
                public void onClickOther(int code) {

                }

                @Override
                public void onClick(boolean show, float touchX, float touchY) {

                }

                @Override
                public void unableTrackView(boolean enable) {

                }

                @Override
                public void onTouchUp() {

                }

                @Override
                public void onEdit() {

                }

                @Override
                public boolean onRectChange(RectF rect, float angle) {
                    doodleInfo.setShowAngle(angle);
                    // Converts the pixel rect into fractions of the container; a left edge at 270
                    // in a 1080-wide container becomes 0.25.
                    RectF showRect = new RectF(rect.left / getWidth(), rect.top / getHeight(),
                            rect.right / getWidth(), rect.bottom / getHeight());
                    doodleInfo.setShowRectF(showRect);
                    doodleInfo.refresh(false, true);
                    return true;
                }

                @Override
                public float getWidth() {
                    return videoHandlerListener.getContainer().getWidth();
                }

                @Override
                public float getHeight() {
                    return videoHandlerListener.getContainer().getHeight();
                }

                @Override
                public void onAlign(int method) {

                }

                // Deleting the shape works like undo in shape mode: the list goes back to "none"
                // and the doodle is cleared.
                @Override
                public void onDelete() {
                    shapeAdapter.setSelectedPosition(0);
                    shapeMode = -1;
                    clearDoodle();
                }

                @Override
                public void onCopy() {

                }
            });
            editDragView.setDoodleRectF(doodleInfo.getShapeRectF());
            editDragView.setDoodlePaintSize(doodleInfo.getSize() * Math.min(videoHandlerListener.getEditor().getPreviewWidth(), videoHandlerListener.getEditor().getPreviewHeight()) / 6f);
            editDragView.setControl(false);
            editDragView.setCtrRotation(true);
            editDragView.setCtrDelete(true);
            videoHandlerListener.getContainer().addView(editDragView);
        }
        // Maps the stored fractional rect back to container pixels, the reverse of onRectChange.
        RectF showRectF = doodleInfo.getShowRectF();
        RectF rectF = new RectF(showRectF.left * videoHandlerListener.getContainer().getWidth(), showRectF.top * videoHandlerListener.getContainer().getHeight()
                , showRectF.right * videoHandlerListener.getContainer().getWidth(), showRectF.bottom * videoHandlerListener.getContainer().getHeight());
        editDragView.setData(rectF, doodleInfo.getAngle());

    }

    /**
     * Applies only when the category's archive exists locally. It is unzipped on first use; if
     * that fails, the partial folder is deleted, the error is shown and nothing changes. After
     * parsing, it switches to the pen, stores the config, hides the hardness tab when the config
     * disables hardness and redraws any active shape with the new brush.
     */
    public final void applyCategory(com.pelvovik.model.ICategoryApi categoryApi) {
        if (categoryApi != null && FileUtils.isExist(categoryApi.getLocalPath())) {
            DoodleInfoConfig config = new DoodleInfoConfig(sortAdapter.getSelectedItem(), categoryApi);
            if (!FileUtils.isExist(config.getLocalPath())) {
                try {
                    FileUtils.unzip(categoryApi.getLocalPath(), config.getLocalPath());
                } catch (IOException e) {
                    FileUtils.deleteAll(config.getLocalPath());
                    showToast2(e.toString());
                    return;
                }
            }
            DoodleManager.getInstance().parsingConfig(config);
            createDoodle();
            penButton.setChecked(true);
            doodleInfo.setConfig(config);
            currentConfig = config;
            if (doodleInfo.getConfig().isDisabledHardness()) {
                hardnessButton.setVisibility(View.GONE);
                // If hardness was the open tab, the group moves to size, so the hidden tab's seek
                // bar does not stay on screen.
                if (menuGroup.getCheckedRadioButtonId() == R.id.btnHardness) {
                    menuGroup.check(R.id.btnSize);
                }
            } else {
                hardnessButton.setVisibility(View.VISIBLE);
            }
            if (shapeMode != -1) {
                applyShapeDoodle();
            }
        }
    }

    /**
     * Redraws the active shape from scratch: it clears all strokes, forces the pen, draws one
     * stroke across a box centred on the container and opens the drag overlay. The half-size is a
     * quarter of the shorter side, taken as a fraction of each axis. For a 1080x1920 container,
     * 270 gives x = 0.25 and y ≈ 0.1406, so the box runs from (0.25, 0.359) to (0.75, 0.641).
     */
    public final void applyShapeDoodle() {
        if (doodleInfo == null) {
            createDoodle();
        } else {
            doodleInfo.revokeAll();
        }
        if (penEraserButton.isChecked()) {
            penButton.setChecked(true);
            penEraserButton.setChecked(false);
        }
        doodleInfo.initDoodle(selectedColor, sizeValue, alphaValue, hardnessValue, shapeMode);
        int width = videoHandlerListener.getContainer().getWidth();
        int height = videoHandlerListener.getContainer().getHeight();
        float min = Math.min(width, height) / 4f;
        float x = min / width;
        float y = min / height;
        if (shapeMode == 4) {//画六边形时，坐标中心放在屏幕中心，不要用已有的比例了
            doodleInfo.startPoint(0.5f, 0.5f, 1.0f, 0L);
        } else {
            doodleInfo.startPoint(0.5f - x, 0.5f - y, 1.0f, 0L);
        }
        doodleInfo.painting(0.5f + x, 0.5f + y, 1.0f, 0L);
        doodleInfo.setShapePoint(0.5f - x, 0.5f - y, 0.5f + x, 0.5f + y);
        doodleInfo.endPoint();
        updateRevokeButtons();
        doodleInfo.setIsShape(true);
        showDragView();
    }

    /**
     * Tapping a tab moves the pager to it without a swipe, tells the page adapter which page it
     * left and resets the new page to its first item.
     */
    private void initSortList() {
        sortRecyclerView = (RecyclerView) findView(R.id.rv_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);

        sortRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((index, id) -> {
            hideColorPicker();
            selectedSortId = (String) id;
            int oldPage = currentPage;
            if (viewPager.getCurrentItem() != index) {
                viewPager.setCurrentItem(index, true);
            }
            if (pageAdapter != null) {
                pageAdapter.movePage(oldPage, index);
                pageAdapter.setPageIndex(index, 0);
            }
            currentPage = index;
        });
    }

    public ViewPager2 viewPager;


    /**
     * Rebuilds the pager from sortList. If a doodle already exists, the tab of its config's
     * category is selected and opened instead of the stored page.
     */
    private void buildPagerAdapter() {
        if (pageAdapter != null) {
            pageAdapter.clearPages();
        }
        if (doodleInfo != null) {
            sortAdapter.selectById(doodleInfo.getConfig().getSortApi().getId());
            currentPage = sortAdapter.getSelectedPosition();
        }
        // selectById may leave no selection, so a negative position falls back to the first page.
        if (currentPage < 0) currentPage = 0;
        pageAdapter = new EditDataPageAdapter(this, sortList, effectUrl, "doodleeffect", true, 1, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int index, Object bean, ISortApi sort) {
                // The color row is shown only for the category whose id matches the fixed id in
                // this check.
                colorLayout.setVisibility("77917048".equals(sort.getId()) ? View.VISIBLE : View.GONE);
                // The editor is asked whether a doodle may be added at the doodle's start or, when
                // there is none, at the playhead; if not, the click is ignored.
                int position = doodleInfo == null ? videoHandlerListener.getCurrentPosition() : Utils.floatToMillis(doodleInfo.getTimeLineStart());
                if (!videoHandlerListener.canAddAt(position)) return;
                selectedPageId = selectedSortId = sort.getId();
                applyCategory((ICategoryApi) bean);
                pageAdapter.deselectOthers(currentPage);
            }

            @Override
            public void onItemsChanged(int index, ArrayList list) {
                // Only the page being viewed hides the loading view. The first page also
                // auto-selects its first item once per session.
                if (index != currentPage) return;
                loadingView.setVisibility(View.GONE);
                selectedSortId = ((ISortApi) sortList.get(index)).getId();
                if (index == 0 && autoSelectFirst) {
                    autoSelectFirst = false;
                    sortAdapter.setSelected(currentPage);
                    pageAdapter.findIndexOf(sortAdapter.getSelectedId(), 0);
                }
            }
        });
        // Swiping is turned off, so pages change only through the tab strip.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // 监听ViewPager的页面切换事件
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * Keeps the tab strip selected and scrolled to the page shown, and keeps currentPage and
     * selectedSortId in step.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            selectedSortId = ((ISortApi) sortList.get(position)).getId();
            sortAdapter.selectById(selectedSortId);
            sortRecyclerView.scrollToPosition(position);
        }
    };

    /**
     * Position 0 is "none", with mode -1, which is why every reset path selects position 0.
     * Picking any other shape disables the eraser and draws that shape; picking "none" clears the
     * doodle.
     */
    public final void initShapeList() {
        shapeRecyclerView = (RecyclerView) findView(R.id.rvShape);
        shapeRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        shapeAdapter = new ShapeAdapter(getContext(), Glide.with(this));
        shapeRecyclerView.setAdapter(shapeAdapter);
        shapeAdapter.setOnItemClickListener((OnItemClickListener<ShapeInfo>) (index, shapeInfo) -> {
            shapeMode = shapeInfo.getShapeMode();
            if (shapeMode != -1) {
                penEraserButton.setEnabled(false);
                applyShapeDoodle();
            } else {
                clearDoodle();
            }
        });
        ArrayList<ShapeInfo> shapes = new ArrayList<>();
        shapes.add(new ShapeInfo(getString(R.string.vemultitrack_none), R.drawable.ic_shape_none, -1));
        shapes.add(new ShapeInfo(getString(R.string.vemultitrack_triangle), R.drawable.ic_shape_triangle, 1));
        shapes.add(new ShapeInfo(getString(R.string.vemultitrack_rect), R.drawable.ic_shape_rect, 2));
        shapes.add(new ShapeInfo(getString(R.string.vemultitrack_oval), R.drawable.ic_shape_oval, 3));
        shapes.add(new ShapeInfo(getString(R.string.vemultitrack_hexagon), R.drawable.ic_shape_hexagon, 4));
        shapeAdapter.setShapes(shapes);
    }

    /**
     * 显示画板
     */
    public final void showSubtitleColorPanel() {
        if (subtitleColorFragment == null) {
            subtitleColorFragment = SubtitleColorFragment.newInstance(-2);
            getChildFragmentManager().beginTransaction().add(R.id.ll_fragment, subtitleColorFragment).show(subtitleColorFragment).commitAllowingStateLoss();
            subtitleColorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.OnSubtitleColorListener() {
                @Override
                public void onColorConfirmed(boolean editMode, int color) {
                    if (editMode) {
                        colorSelectLayout.setVisibility(View.VISIBLE);
                        strawColorView.setColor(color);
                        strawColorView.setShowSelect(true);
                        colorDragView.setSelectColor(-2);
                    } else {
                        colorSelectLayout.setVisibility(View.GONE);
                    }
                    selectedColor = color;
                    findView(R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
                    findView(R.id.ll_fragment).setVisibility(View.GONE);
                }

                @Override
                public void onColorChanged(int color) {
                    selectedColor = color;
                }
            });
        }
        findView(R.id.ll_subtitle_edit).setVisibility(View.GONE);
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * 画笔颜色选择
     */
    public final void initColorButtons() {
        strawButton = (ImageView) findView(R.id.color_straw);
        swatchesButton = (ImageView) findView(R.id.color_swatches);
        strawColorView = (StrawColorView) findView(R.id.staraw_color);
        colorSelectLayout = (LinearLayout) findView(R.id.ll_color_select);
        strawButton.setOnClickListener(v -> {
            strawButton.setSelected(true);
            captureSnapshot();
        });
        swatchesButton.setOnClickListener(v -> {
            textColorPicker.setVisibility(View.GONE);
            strawButton.setSelected(false);
            showSubtitleColorPanel();
        });
        strawColorView.setOnClickListener(v -> {
            strawColorView.setShowSelect(true);
            colorDragView.setSelectColor(-2);
            selectedColor = strawColorView.getColor();
            textColorPicker.setVisibility(View.GONE);
            strawButton.setSelected(false);
            if (shapeMode != -1) {
                applyShapeDoodle();
            }
        });

    }

    /**
     * Sets the doodle directly; passing null makes the next createDoodle build a new one.
     */
    public void setDoodleInfo(DoodleInfo doodleInfo) {
        this.doodleInfo = doodleInfo;
    }

    /**
     * Colors picked from the snapshot become the current color and fill the custom swatch. Lifting
     * the finger closes the picker and clears the eyedropper button.
     */
    public void setTextColorPicker(TextColorpickerView textColorPicker) {
        this.textColorPicker = textColorPicker;
        this.textColorPicker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                selectedColor = color;
                strawColorView.setColor(color);
                strawColorView.setShowSelect(true);
                colorDragView.setSelectColor(-2);
            }

            @Override
            public void onUp() {
                strawButton.setSelected(false);
                DoodleNewFragment.this.textColorPicker.setVisibility(View.GONE);
            }

            @Override
            public void onDown() {

            }
        });
    }

    /**
     * 隐藏吸管相关UI
     */
    public final void hideColorPicker() {
        textColorPicker.setVisibility(View.GONE);
        strawButton.setSelected(false);
    }
}
