/*
 * Edits the playback-speed curve of one target: a scene's first media, a collage item's media, or
 * a sound. The host context supplies playback control and speed toggles; the fragment registers
 * itself as a position listener on attach and unregisters on destroy. Preset curves come from the
 * view model, and once they arrive bindCurveInfo matches the target's current speed points to a
 * preset and selects it. Picking a preset or dragging points calls applySpeed, which writes the
 * curve into the target, stores it in the media tag and refreshes the player. Confirming with
 * interpolation checked swaps in an interpolated file; back or resetState clears every target.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SpeedCurveAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.PreviewListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.edit.SpeedCurveView;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.vm.SpeedCurveFragmentViewModel;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.SpeedCurvePoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SpeedCurveFragment extends BaseFragment implements PreviewListener {

    /**
     * Scene whose first media is edited when no collage is set; refreshView fills it from the
     * host's current scene.
     */
    public Scene scene;
    /**
     * Media whose speed is changed; it comes from the collage or from the scene's first media, and
     * stays null when only a sound is being edited.
     */
    public MediaObject mediaObject;
    public CollageInfo collageInfo;
    public SoundInfo soundInfo;
    /**
     * Working curve for the current target; applySpeed treats null as "no speed points" and clears
     * the media's curve.
     */
    public CurveInfo curveInfo;
    public VideoHandlerListener videoHandler;

    // 曲线列表容器
    public RecyclerView curveList;
    public SpeedCurveAdapter adapter;
    public View maskView;

    /**
     * Enabled only when the sped duration is longer than the original, i.e. the media has been
     * slowed down by a non-empty curve.
     */
    public CheckBox interpolationCheckBox;

    /**
     * One decimal place with at least one integer digit, e.g. 2.34 becomes "2.3" and 0.46 becomes
     * "0.5".
     */
    public final DecimalFormat decimalFormat = new DecimalFormat("##0.0");
    public IVideoSpeed videoSpeed;

    public SpeedCurveFragmentViewModel viewModel;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement both listener interfaces, or these casts throw; the
        // registration is undone in onDestroy.
        videoHandler = (VideoHandlerListener) context;
        videoHandler.registerPositionListener(this);
        videoSpeed = (IVideoSpeed) context;
    }

    public static SpeedCurveFragment newInstance() {
        return new SpeedCurveFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewModel = new ViewModelProvider(this).get(SpeedCurveFragmentViewModel.class);

        // Observed with the view lifecycle; onCurvesLoaded uses the adapter, which initCurveList
        // creates before loadCurves is called, and the cast assumes the view model posts an
        // ArrayList.
        viewModel.getCurvesLiveData().observe(getViewLifecycleOwner(), curveInfos -> {
            onCurvesLoaded((ArrayList<CurveInfo>) curveInfos);
        });

        // The assignment inside the condition both stores the pad flag in the field and picks the
        // layout.
        if (isPad = SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_speed_curve, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_speed_curve, container, false);
            if (SdkEntry.getSdkService().getUIConfig().isMenuTopMode()){
                setViewHeight(findView(R.id.mainSpeedLayout), getMenuHeight());
            }
        }
        interpolationCheckBox = (CheckBox) findView(R.id.cbInterpolation);

        // Interpolation runs only when the box is enabled and checked and promptShown is set,
        // which applySpeed does on its first call for a media target; otherwise confirm just
        // leaves through onBackPressed.
        findView(R.id.btnSure).setOnClickListener(v -> {
            videoHandler.onVideoPause();
            if (interpolationCheckBox.isEnabled() && interpolationCheckBox.isChecked() && promptShown) {
                // 处理补帧逻辑
                MediaObject src;
                if (collageInfo != null) {
                    src = collageInfo.getMediaObject();
                } else {
                    src = scene.getAllMedia().get(0);
                }
                new FastFrameInterpolationHelper().runFastFrameInterpolation(requireActivity(), src, pathNew -> {
                    // A null path means interpolation produced no file, so the box is cleared and
                    // the fragment leaves as a plain confirm.
                    if (pathNew == null) {
                        interpolationCheckBox.setChecked(false);
                        onBackPressed();
                        return;
                    }

                    replaceWithInterpolated(pathNew);
                });
                // The helper reports asynchronously, so confirm returns here; leaving is then
                // handled inside the callback or by replaceWithInterpolated.
                return;
            }

            onBackPressed();
        });
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_speed_curve);

        // Order matters: initViews binds the views that initCurveList and the listeners use, and
        // loadCurves comes last so curve delivery finds the adapter ready.
        initViews();
        initCurveList();
        initHandler();

        viewModel.loadCurves(requireContext());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending fade message so it cannot touch the speed label after the fragment is
        // gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        videoHandler.unregisterPositionListener(this);
    }

    public LinearLayout editLayout; // 曲线编辑页面
    public Handler handler;

    public Drawable addIcon, deleteIcon;

    public TextView nameText, speedText, changeText, durationText, pointButton;

    public ImageView playButton;

    public SpeedCurveView curveView;

    public int selectedPosition = -1; // 记录当前选中的条目位置

    public boolean promptShown = false;

    public boolean isPad = false;

    /**
     * Message 20 fades out and hides the speed label; returning false leaves the message to normal
     * handling as well.
     */
    public final void initHandler() {
        handler = new Handler(msg -> {
            if (msg.what == 20) {
                speedText.startAnimation(AnimationUtils.loadAnimation(getContext(), com.dalrivio.camera.R.anim.alpha_out));
                speedText.setVisibility(View.INVISIBLE);
            }
            return false;
        });
    }

    /**
     * The list is shown with entry 0 selected; a collage or sound set up before the curves arrived
     * is bound directly, otherwise refreshView pulls the current scene.
     */
    public final void onCurvesLoaded(ArrayList<CurveInfo> curveInfos) {
        adapter.setCurves(curveInfos, 0);
        if (collageInfo != null || soundInfo != null) {
            bindCurveInfo();
        } else {
            refreshView();
        }
    }

    private void initViews() {
        maskView = findView(R.id.mask);
        curveList = (RecyclerView) findView(R.id.rv_curve);
        editLayout = (LinearLayout) findView(R.id.rl_edit);
        nameText = (TextView) findView(R.id.tvName);
        speedText = (TextView) findView(R.id.tv_speed);
        changeText = (TextView) findView(R.id.tv_change);
        durationText = (TextView) findView(R.id.tv_duration);
        pointButton = (TextView) findView(R.id.btn_point);
        playButton = (ImageView) findView(R.id.btn_play);
        curveView = (SpeedCurveView) findView(R.id.scv_curve);

        // An empty listener makes the edit panel consume taps so they do not fall through to the
        // list beneath it.
        editLayout.setOnClickListener(v -> {
        });

        // 曲线控制回调
        curveView.setListener(new SpeedCurveView.OnSpeedCurveListener() {
            // True between the first onSpeed of a drag and onUp, so the label is shown once per
            // drag and the fade is queued only if it was shown.
            private boolean speedChanging = false;
            // Timeline start and end of the current scene, captured at touch down for seeking in
            // onProgress.
            private int[] rangeBounds;

            // Live update while dragging: enables reset, stores the edited points, applies them to
            // the media or sound and refreshes the duration label; undo, tag and player refresh
            // wait for applySpeed in onUp.
            @Override
            public void onChange(ArrayList curveInfos) {
                findView(R.id.btnReset).setEnabled(true);
                curveInfo.setCurveInfos(curveInfos);
                if (mediaObject != null) {
                    mediaObject.setSpeed(curveInfo.getSpeedPoint());
                    setDurationText(mediaObject.getDuration());
                } else if (soundInfo != null) {
                    soundInfo.setCurveInfo(curveInfo);//同步曲速
                    setDurationText(soundInfo.getDuration());
                }
            }

            @Override
            public void onClickStatus(int status) {
                //change to delete or add
                if (status == 1) {
                    pointButton.setEnabled(true);
                    pointButton.setText(getText(R.string.add_point));
                    pointButton.setCompoundDrawables(addIcon, null, null, null);
                } else if (status == 2) {
                    pointButton.setEnabled(true);
                    pointButton.setText(getText(R.string.delete_point));
                    pointButton.setCompoundDrawables(deleteIcon, null, null, null);
                } else {
                    pointButton.setEnabled(false);
                    pointButton.setText(getText(R.string.delete_point));
                    pointButton.setCompoundDrawables(deleteIcon, null, null, null);
                }
            }

            @Override
            public void onDown() {
                rangeBounds = videoHandler.getCurrentSceneRange();
                videoHandler.onVideoPause();
                playButton.setImageResource(R.drawable.btn_edit_play);
            }

            @Override
            public void onProgress(float progress) {
                // Seeks only for media targets. With a scene start of 10000, a converted position
                // of 20 seeks to 10070, one at or past the converted duration lands 50 before
                // start plus that position, and any other adds the start, e.g. 1500 becomes 11500.
                if (rangeBounds != null && mediaObject != null) {
                    int position = Utils.floatToMillis(progress * mediaObject.getDuration());
                    if (position < 50) {
                        position += rangeBounds[0] + 50;
                    } else if (position >= Utils.floatToMillis(mediaObject.getDuration())) {
                        position = position + rangeBounds[0] - 50;
                    } else {
                        position += rangeBounds[0];
                    }
                    videoHandler.onSeekTo(position, true);
                }
            }

            @Override
            public void onSpeed(float speed) {
                // Cancels any queued fade before showing the label so an earlier fade cannot hide
                // it mid-drag.
                if (!speedChanging) {
                    if (handler != null) handler.removeMessages(20);
                    speedText.setVisibility(View.VISIBLE);
                }
                speedChanging = true;
                String str = decimalFormat.format(speed);
                speedText.setText(getString(R.string.speed_show, str));
            }

            @Override
            public void onUp() {
                // applySpeed commits the drag; pausing again keeps the player stopped after the
                // refresh, and the label fades one second later.
                applySpeed();
                videoHandler.onVideoPause();
                if (handler != null && speedChanging) {
                    handler.removeMessages(20);
                    handler.sendEmptyMessageDelayed(20, 1000);
                }
                speedChanging = false;
            }
        });

        findView(R.id.btnReset).setOnClickListener(v -> {
            // Restores the preset at the selected list position; position 0 and the unset value -1
            // are skipped, and reset stays disabled until the next onChange.
            if (selectedPosition > 0 && selectedPosition < adapter.getItemCount()) {
                CurveInfo updatedCurve = adapter.getCurve(selectedPosition);
                curveInfo.setCurveInfo(updatedCurve);
                curveView.initPoint(curveInfo.getCurveInfos());
                applySpeed();
                findView(R.id.btnReset).setEnabled(false);
            }
        });

        // Passes true, which hides the curve editor panel.
        findView(R.id.btnDefine).setOnClickListener(v -> setCurveEditVisible(true));

        playButton.setOnClickListener(v -> {
            // With the editor open, play restarts from the curve start within the target range;
            // otherwise it toggles plain playback.
            if (editLayout.getVisibility() == View.VISIBLE) {
                if (videoHandler.getEditor().isPlaying()) {
                    videoHandler.onVideoPause();
                    playButton.setImageResource(R.drawable.btn_edit_play);
                } else {
                    startPlayback();
                }
            } else {
                if (videoHandler.getEditor().isPlaying()) {
                    pausePlayback();
                } else {
                    videoHandler.onVideoStart();
                    playButton.setImageResource(R.drawable.btn_edit_pause);
                }
            }
        });

        pointButton.setOnClickListener(v -> {
            // Ignores presses within 500 ms of the previous one; while lastClickTime is still 0
            // the first press always passes.
            if (lastClickTime != 0 && (System.currentTimeMillis() - lastClickTime) <= 500) {
                return;
            }
            curveView.addOrDelete();
            lastClickTime = System.currentTimeMillis();
        });

        findView(R.id.btnReset).setEnabled(false);
    }

    /**
     * The scene range is trimmed 50 at each end and the end another 100 at play time, e.g. a
     * 10000–14000 scene plays 10050–13850 and a 2000–5000 collage plays 2000–4900; with no target
     * nothing plays.
     */
    private void startPlayback() {
        curveView.setProgress(0);
        int[] rangeBounds;
        if (scene != null) {
            rangeBounds = videoHandler.getCurrentSceneRange();
            rangeBounds[0] += 50;
            rangeBounds[1] = rangeBounds[1] - 50;
        } else if (collageInfo != null) {
            rangeBounds = new int[]{collageInfo.getStart(), collageInfo.getEnd()};
        } else if (soundInfo != null) {
            rangeBounds = new int[]{soundInfo.getStart(), soundInfo.getEnd()};
        } else {
            return;
        }
        videoHandler.playRange(-1, rangeBounds[0], rangeBounds[1] - 100);
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    private void pausePlayback() {
        videoHandler.onVideoPause();
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    public long lastClickTime;

    /**
     * 界面显示控制
     *
     * @param isExits true:关闭曲线编辑界面 false:打开曲线编辑界面
     */
    public final void setCurveEditVisible(boolean isExits) {
        if (isExits) {
            editLayout.setVisibility(View.GONE);
        } else {
            pausePlayback();
            if (curveInfo != null) {
                editLayout.setVisibility(View.VISIBLE);
                nameText.setText(curveInfo.getName());
                curveView.initPoint(curveInfo.getCurveInfos());
                showCurveEditor();
            }
        }
    }

    private void initCurveList() {
        // setCompoundDrawables draws only drawables with bounds set, so both icons get bounds from
        // their minimum size here.
        addIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_add, null);
        if (addIcon != null) {
            addIcon.setBounds(0, 0, addIcon.getMinimumWidth(), addIcon.getMinimumHeight());
        }
        deleteIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_delete, null);
        if (deleteIcon != null) {
            deleteIcon.setBounds(0, 0, deleteIcon.getMinimumWidth(), deleteIcon.getMinimumHeight());
        }

        curveList.setItemAnimator(new DefaultItemAnimator());
        adapter = new SpeedCurveAdapter(Glide.with(this), getContext());
        // Reselecting lets a tap on the already chosen entry fire the listener again, which opens
        // the editor.
        adapter.setAllowReselect(true);
        adapter.setOnItemClickListener((OnItemClickListener<CurveInfo>) (position, item) -> {
            selectedPosition = position;
            // Tapping the current curve again opens the editor except at entry 0; a different
            // curve is taken as item.copy() rather than the adapter's instance and applied at
            // once.
            if (curveInfo != null && item.getId() == curveInfo.getId()) {
                if (position != 0) {
                    setCurveEditVisible(false);
                }
                return;
            }

            curveInfo = item.copy();
            applySpeed();
        });

        curveList.setAdapter(adapter);
    }

    /**
     * Left label shows the unsped duration and right label the sped duration, both through the
     * time_show string.
     */
    public final void setDurations(float durationNoneSpeed, float duration) {
        durationText.setText(getString(R.string.time_show, decimalFormat.format(durationNoneSpeed)));
        setDurationText(duration);
    }

    public final void setDurationText(float duration) {
        changeText.setText(getString(R.string.time_show, decimalFormat.format(duration)));
    }

    /**
     * 重置状态
     */
    public final void resetState() {
        // Clearing promptShown makes the next session record a fresh undo step; onSure(false) is
        // reported to the host.
        curveInfo = null;
        promptShown = false;
        collageInfo = null;
        soundInfo = null;
        mediaObject = null;
        scene = null;
        videoHandler.onSure(false);
    }

    @Override
    public int onBackPressed() {
        // First back closes an open editor; only a second back resets the targets. Both paths
        // return -1.
        if (editLayout.getVisibility() == View.VISIBLE) {
            setCurveEditVisible(true);
            return -1;
        }
        resetState();
        return -1;
    }

    @Override
    public void refreshView() {
        // Skips when a collage is the target or a media curve is being edited, so the host's
        // current scene does not replace it.
        if (collageInfo != null || (mediaObject != null && editLayout.getVisibility() == View.VISIBLE)) {
            return;
        }
        mediaObject = null;
        // Runs only after the adapter exists; image media gets the mask and no curve binding,
        // though mediaObject stays set.
        if (adapter != null) {

            scene = videoHandler.getCurrentScene();
            mediaObject = scene.getAllMedia().get(0);

            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                maskView.setVisibility(View.VISIBLE);
                return;
            } else {
                maskView.setVisibility(View.GONE);
            }

            bindCurveInfo();
        }
    }

    @Override
    public void onCompletion() {
        pausePlayback();
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        // Keeps the play icon in step with the player's own state changes.
        if (playing) {
            playButton.setImageResource(R.drawable.btn_edit_pause);
        } else {
            playButton.setImageResource(R.drawable.btn_edit_play);
        }
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        // Null is ignored; a collage also sets mediaObject so the media path of applySpeed and
        // bindCurveInfo is used.
        if (collageInfo != null) {
            this.collageInfo = collageInfo;
            mediaObject = collageInfo.getMediaObject();
        }
    }

    public void setSoundInfo(SoundInfo soundInfo) {
        if (soundInfo != null) {
            this.soundInfo = soundInfo;
        }
    }

    /**
     * Resets curveInfo, then rebuilds it for the media target first, or for the sound target when
     * there is no media.
     */
    private void bindCurveInfo() {
        curveInfo = null; // 每次都重置
        if (mediaObject != null) {
            setDurations(mediaObject.getDurationNoneSpeed(), mediaObject.getDuration());
            interpolationCheckBox.setEnabled(mediaObject.getDuration() > mediaObject.getDurationNoneSpeed());

            Object obj = mediaObject.getTag();
            List<SpeedCurvePoint> speedPoints = mediaObject.getSpeedCurvePoints();

            // 优先从 TAG 中获取
            if (obj instanceof VideoOb) {
                curveInfo = ((VideoOb) obj).getCurveInfo();
                if (curveInfo != null) {
                    curveInfo.setSpeedPoint(speedPoints); // 确保同步速度点
                    curveView.initPoint(curveInfo.getCurveInfos());

                    if (adapter != null) {
                        adapter.selectCurveById(curveInfo.getId()); // 让 RecyclerView 选中该项
                        curveList.scrollToPosition(adapter.getSelectedPosition()); // 滚动到选中项
                    }

                    return;
                }
            }

            // 若 TAG 中无曲线，则通过 speedPoints 找预设曲线
            if (speedPoints != null && speedPoints.size() > 0) {
                // Searches presets from the last entry down to index 2; with no match the loop
                // stops at 1, so entry 1 is the fallback, e.g. 6 entries check 5, 4, 3, 2 and end
                // at 1.
                int index = adapter.getItemCount() - 1;
                // 若使用点速度曲线
                for (; index > 1; index--) {
                    CurveInfo checkPoints = adapter.getCurve(index);
                    if (checkPoints.isCurveInfo(speedPoints))
                        break;
                }

                curveInfo = adapter.getCurve(index).copy();
                curveInfo.setSpeedPoint(speedPoints); // 设置动态速度点
                curveView.initPoint(curveInfo.getCurveInfos());
                adapter.selectCurveById(index);
            } else {
                // 默认恒速曲线
                adapter.selectCurveById(0);
            }
            curveList.scrollToPosition(adapter.getSelectedPosition()); // 滚动到选中项
        } else if (soundInfo != null) {
            // Interpolation applies to video only, so the box is hidden for sounds.
            interpolationCheckBox.setVisibility(View.GONE);
            curveInfo = soundInfo.getCurveInfo();
            setDurations(soundInfo.getDurationNoneSpeed(), soundInfo.getDuration());

            // 优先由 curveInfo 传入 speedPoint
            ArrayList<SpeedCurvePoint> speedPoints = curveInfo != null ? curveInfo.getSpeedPoint() : null;

            if (curveInfo != null) {
                curveInfo.setSpeedPoint(speedPoints);
                curveView.initPoint(curveInfo.getCurveInfos());
                if (adapter != null) {
                    adapter.selectCurveById(curveInfo.getId());
                }
            } else if (adapter != null) {
                // 若无曲线，则通过 speedPoints 找预设曲线
                if (speedPoints != null && speedPoints.size() > 0) {
                    int index = adapter.getItemCount() - 1;
                    // 若使用点速度曲线
                    for (; index > 1; index--) {
                        CurveInfo checkPoints = adapter.getCurve(index);
                        if (checkPoints.isCurveInfo(speedPoints))
                            break;
                    }

                    adapter.selectCurveById(index);
                } else {
                    // 默认恒速曲线
                    adapter.selectCurveById(0);
                }
            }

            curveList.scrollToPosition(adapter.getSelectedPosition()); // 滚动到选中项
        }
    }

    public final void showCurveEditor() {
        // For a sound the editor shows the sound's stored curve; for media the curve's points are
        // rebuilt by the view model from the media's current speed points.
        if (soundInfo != null) {
            curveInfo = soundInfo.getCurveInfo();
        }

        if (mediaObject != null) {
            curveInfo.setCurveInfos(viewModel.toSpeedCurveInfos(mediaObject.getSpeedCurvePoints()));
        }

        if (curveInfo != null) {
            editLayout.setVisibility(View.VISIBLE);
            nameText.setText(curveInfo.getName());
            // 待布局完成后再初始化曲线点
            curveView.post(() -> {
                curveView.initPoint(curveInfo.getCurveInfos());
            });
        }
    }

    /**
     * Commits curveInfo to the target. For media: pause, record one undo step per session, reset
     * speed, apply points, update duration and the interpolation box, store the curve in the tag,
     * then refresh the player over the target range.
     */
    public final void applySpeed() {

        if (mediaObject != null) {
            pausePlayback();//选择速率后就暂停
            if (!promptShown) {
                promptShown = true;
                // Undo mode 1 is used for a scene and 5 for a collage; only the first apply of a
                // session records one.
                if (scene != null) {
                    videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_speed), 1);
                } else if (collageInfo != null) {
                    videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_speed), 5);
                }
            }
            // Constant speed 1.0 is set first so the curve points, or null, replace any earlier
            // speed.
            mediaObject.setSpeed(1.0F);

            if (curveInfo == null) {
                mediaObject.setSpeed((List<SpeedCurvePoint>) null);
            } else {
                List<SpeedCurvePoint> speedPoints = curveInfo.getSpeedPoint();
                mediaObject.setSpeed(speedPoints);

                float duration = mediaObject.getDuration();
                setDurationText(duration);
                interpolationCheckBox.setEnabled(duration > mediaObject.getDurationNoneSpeed() && speedPoints != null && speedPoints.size() > 0);
            }

            Object tag = mediaObject.getTag();
            if (tag instanceof VideoOb) {
                ((VideoOb) tag).setCurveInfo(curveInfo);
            } else {
                // Media without a VideoOb tag gets a new one built from its trim bounds and an
                // image flag, holding the curve.
                VideoOb data = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                        mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                        mediaObject.getTrimEnd(),
                        mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE ? 1 : 0, null, 1);

                data.setCurveInfo(curveInfo);
                mediaObject.setTag(data);
            }

            if (scene != null) {
                videoHandler.getEditorVideo().updateScene(scene);
                int[] range = videoHandler.getCurrentSceneRange();
                // The scene range is trimmed 50 at each end before refreshing, matching
                // startPlayback.
                range[0] += 50;
                range[1] = range[1] - 50;
                videoHandler.refreshPlayer(false, range);
            } else if (collageInfo != null) {
                // The collage recomputes its timing from the new speed and is written back to the
                // editor before its full range is refreshed.
                collageInfo.updateSpeed();
                DataManager.upInsertCollage(videoHandler.getEditorVideo(), collageInfo);
                int[] range = new int[]{collageInfo.getStart(), collageInfo.getEnd()};
                videoHandler.refreshPlayer(true, range);
            }

        } else if (soundInfo != null) {
            // Sounds only store the curve and update the label; no undo step and no player
            // refresh.
            soundInfo.setCurveInfo(curveInfo);
            setDurationText(soundInfo.getDuration());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again: rebinds a collage or sound, or re-reads the current scene.
        if (!hidden) {
            if (collageInfo != null || soundInfo != null) {
                bindCurveInfo();
            } else {
                refreshView();
            }
        }
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onGetPosition(int index) {
        // Moves the curve cursor only while shown, editing and playing. For media: current
        // position over unsped duration; for sounds the index is divided by 1000 first, e.g. 1500
        // over 3.0 gives 0.5.
        if (visible && editLayout.getVisibility() == View.VISIBLE && videoHandler.getEditor().isPlaying()) {
            if (mediaObject != null) {
                curveView.setProgress(mediaObject.getCurrentPosition() / mediaObject.getDurationNoneSpeed());
            } else if (soundInfo != null) {
                curveView.setProgress(((float) index / 1000) / soundInfo.getDurationNoneSpeed());
            }
        }
    }

    /**
     * 替换为补帧后的媒体
     */
    public final void replaceWithInterpolated(@NonNull String pathNew) {
        // Collage: the old picture-in-picture media is deleted, the clone is set with the old
        // thumbnail, saved and refreshed, and speed is re-enabled.
        if (collageInfo != null) {
            MediaObject srcMedia = collageInfo.getMediaObject();
            MediaObject mediaObjectNew = FastFrameInterpolationHelper.cloneWithMediaPath(requireContext(), srcMedia, pathNew);
            // A failed clone leaves the target unchanged and exits through onBackPressed.
            if (mediaObjectNew == null) {
                onBackPressed();
                return;
            }

            videoHandler.getEditorVideo().deletePIPMediaObject(srcMedia);
            collageInfo.setMedia(mediaObjectNew, collageInfo.getThumbPath());
            DataManager.upInsertCollage(videoHandler.getEditorVideo(), collageInfo);
            videoHandler.refreshPlayer(true, null);
            videoHandler.onSure(true);
            videoSpeed.setSpeedEnabled(true);
        } else if (scene != null) {
            MediaObject srcMedia = scene.getAllMedia().get(0);
            MediaObject mediaObjectNew = FastFrameInterpolationHelper.cloneWithMediaPath(requireContext(), srcMedia, pathNew);
            if (mediaObjectNew == null) {
                onBackPressed();
                return;
            }

            // Scene: the clone takes index 0, where the source media was read from; speed editing
            // is turned off after notifying the change.
            scene.getAllMedia().remove(srcMedia);
            scene.getAllMedia().add(0, mediaObjectNew);
            videoHandler.getEditorVideo().updateScene(scene);
            videoHandler.refreshPlayer(false, null);
            videoHandler.onSure(true);
            videoSpeed.onSpeedChanged();
            videoSpeed.setSpeedEnabled(false);
        }
    }

}
