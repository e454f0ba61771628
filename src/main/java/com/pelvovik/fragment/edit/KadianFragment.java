/*
 * Edits the beat-point times of one sound track on a scrollable, zoomable timeline. bindTimeData
 * supplies the TimeDataInfo and its SoundInfo. loadSoundInfo then copies the manual and automatic
 * time lists into local lists, hands them to kadianView, sizes the timeline and scrolls it to the
 * player position. The add button switches between adding a point at the timeline progress and
 * removing the point selected in kadianView; the auto switch fills automatic times through
 * BeatsHelper, whose results return through the CadenceTimeCallback methods. onBackPressed writes
 * both lists back into the SoundInfo and clears the session state, and isClickMenu limits each
 * session to one undo record.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.KadianView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.utils.BeatsHelper;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 卡点
 */
public class KadianFragment extends BaseFragment implements BeatsHelper.CadenceTimeCallback {
    /**
     * Set in onAttach by casting the host Context, so the host activity must implement
     * VideoHandlerListener or attaching throws ClassCastException.
     */
    private VideoHandlerListener videoListener;
    private BeatsHelper beatsHelper;
    private KadianView kadianView;
    private ThumbHorizontalScrollView timelineScroll;
    private TimelineView timelineView;
    private TextView addPointButton;
    private CheckBox autoPlantSwitch;
    private LinearLayout kadianLayout;
    private RelativeLayout loadingLayout;
    private LinearLayout timelineLayout;

    private Drawable addIcon;
    private Drawable deleteIcon;


    /**
     * Padding added to the timeline length: the measured kadianLayout width on pad layouts,
     * otherwise the display width.
     */
    private int screenWidth;

    //点击菜单
    private boolean isClickMenu = false;
    //是否是pad
    private boolean isPad = false;

    /**
     * Manual point times in seconds, relative to the trimmed audio; the same list objects are
     * handed to kadianView and are emptied only in onBackPressed.
     */
    private final ArrayList<Float> timeList = new ArrayList<>();
    private final ArrayList<Float> autoTimeList = new ArrayList<>();

    /**
     * Time of the point selected in kadianView; -1 means nothing has been selected yet.
     */
    private float selectTime = -1;

    private SoundInfo soundInfo;
    private TimeDataInfo tdInfo;
    // 程序化滚动标志 true 表示当前滚动由代码发起
    private boolean mProgrammaticScroll = false;
    // 是否已定位到目标时间，定位后停止滚动时不再 seek
    private boolean mPositionLocked = false;

    private void initViews() {
        initAddButton();
        initTimeline();
        initAutoPlantSwitch();
    }

    public static KadianFragment newInstance() {
        return new KadianFragment();
    }

    /**
     * Does nothing until bindTimeData has set soundInfo; it runs from onCreateView,
     * onHiddenChanged and bindTimeData, and appends to the local lists rather than replacing them.
     */
    private void loadSoundInfo() {
        if (soundInfo == null) {
            return;
        }
        // The stored time lists are used only when the beat list is non-empty; otherwise both
        // views get null.
        if (soundInfo.getBeatList().size() > 0) {
            timeList.addAll(soundInfo.getTimeList());
            autoTimeList.addAll(soundInfo.getAutoTimeList());
            kadianView.setTimeList(timeList);
            kadianView.setAutoTimeList(autoTimeList);
        } else {
            kadianView.setTimeList(null);
            kadianView.setAutoTimeList(null);
        }

        kadianView.setZoom(EditValueUtils.scale);
        timelineView.setZoom(EditValueUtils.scale);
        kadianView.setTimeDataInfo(tdInfo);
        // 初始化卡点的数值
        if (isPad) {
            // Posted because getWidth returns 0 until the layout has been measured; half the
            // measured width is given to kadianView and timelineView.
            kadianLayout.post(() -> {
                // 去获取卡点的宽度
                screenWidth = kadianLayout.getWidth();
                // 这个要去设置的是卡点的宽度
                kadianView.setWidth(screenWidth / 2.0f);
                // 这个是时间轴的宽度
                timelineView.setHalf(screenWidth / 2.0f);
                // 修改时间轴的宽度
                updateTimelineWidth(videoListener.getDuration());
            });
        } else {
            screenWidth = CoreUtils.getMetrics().widthPixels;
            updateTimelineWidth(videoListener.getDuration());
        }
        // Posted so the scroll runs after the new widths are applied; the time difference is start
        // minus trimStart, e.g. 5000 - 2000 = 3000 ms passed through ms2s.
        timelineScroll.post(() -> {
            kadianView.setTimeDifference(MiscUtils.ms2s(soundInfo.getStart() - soundInfo.getTrimStart()));
            // Locked so the stop callback from this code-driven scroll does not seek the player
            // again.
            mPositionLocked = true;
            scrollTimelineTo(videoListener.getCurrentPosition());
        });

        // setChecked fires the switch listener when the state changes, so checking runs
        // startAutoPlanting (which only copies a non-empty cached list) and unchecking clears
        // autoTimeList.
        autoPlantSwitch.setChecked(soundInfo.isAutoPlanting() && soundInfo.getAutoTimeList() != null && !soundInfo.getAutoTimeList().isEmpty());
    }

    /**
     * The flag is consumed by the next scroll callback, which then skips kadianView.setPosition
     * once.
     */
    private void scrollTimelineTo(int time) {
        // 标记为程序化滚动
        mProgrammaticScroll = true;
        timelineScroll.appScrollTo(timelineScroll.getScrollX(time), true);
    }

    private void updateTimelineWidth(int duration) {
        // Width is ceil(seconds / zoom * iconWidth); e.g. 10 s at zoom 2 with iconWidth 60 gives
        // 300 px, and thumbWidth is screenWidth + 300.
        int lineWidth = (int) Math.ceil((Utils.intMillisToSeconds(duration) / kadianView.getZoom()) * (EditValueUtils.iconWidth));
        int thumbWidth = screenWidth + lineWidth;

        // 将时长设置到时间轴中
        timelineScroll.setDuration(duration);
        timelineScroll.setLineWidth(lineWidth);

        // These casts depend on the layout files: timelineLayout must sit in a FrameLayout, and
        // timelineView and kadianView in LinearLayouts.
        FrameLayout.LayoutParams thumbNailParams = (FrameLayout.LayoutParams) timelineLayout.getLayoutParams();
        thumbNailParams.width = thumbWidth;
        timelineLayout.setLayoutParams(thumbNailParams);

        LinearLayout.LayoutParams timelineParams = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        timelineParams.width = thumbWidth;
        timelineView.setLayoutParams(timelineParams);

        LinearLayout.LayoutParams kadianParams = (LinearLayout.LayoutParams) kadianView.getLayoutParams();
        kadianParams.width = thumbWidth + 0;
        kadianView.setLayoutParams(kadianParams);
    }

    @Override
    public int onBackPressed() {
        // The undo record is taken before the lists are written back, so undo restores the state
        // before this session.
        if (soundInfo != null) {
            if (!isClickMenu) {
                isClickMenu = true;
                videoListener.getParamHandler().recordUndoWithMode(this.getString(R.string.edit_menu_kadian),
                        soundInfo.getMode());
            }
            soundInfo.setTimeList(kadianView.getTimeList(),
                    kadianView.getAutoTimeList(), 0.1f);
        }
        // After this, the button and switch handlers do nothing until bindTimeData supplies a new
        // SoundInfo.
        soundInfo = null;
        tdInfo = null;
        isClickMenu = false;
        timeList.clear();
        autoTimeList.clear();
        // Hiding the loading view also makes onGetCadenceTime drop any analysis result that
        // arrives late.
        loadingLayout.setVisibility(View.GONE);
        videoListener.onSure(false);
        return -1;
    }

    private void initAddButton() {
        addPointButton = (TextView) findView(R.id.addKaDian);
        addPointButton.setOnClickListener(v -> {
            if (soundInfo == null)
                return;
            if (!isClickMenu) {
                isClickMenu = true;
                videoListener.getParamHandler().recordUndoWithMode(KadianFragment.this.getString(R.string.edit_menu_kadian),
                        soundInfo.getMode());
            }
            // The button text holds the mode: the add string means add, anything else means
            // delete.
            if (addPointButton.getText().equals(getResources().getText(R.string.vemultitrack_add_point))) {
                // Converts player time to sound-relative time; e.g. progress 8000, start 5000,
                // trimStart 2000 gives 5000 ms before ms2s.
                int progress = timelineScroll.getProgress() - soundInfo.getStart() + soundInfo.getTrimStart();
                timeList.add(MiscUtils.ms2s(progress));
                Collections.sort(timeList);
            } else if (selectTime > -1 && (!timeList.isEmpty() || !autoTimeList.isEmpty())) {
                // The float is boxed to Float, so ArrayList.remove(Object) removes the first equal
                // value from whichever list holds it.
                timeList.remove(selectTime);
                autoTimeList.remove(selectTime);
                addPointButton.setText(R.string.vemultitrack_add_point);
                addPointButton.setCompoundDrawables(addIcon, null, null, null);
            }
            kadianView.setTimeList(timeList);
            kadianView.setAutoTimeList(autoTimeList);
        });
        // setCompoundDrawables uses the drawable's bounds, so bounds must be set here or the icon
        // is drawn with zero size.
        addIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_add, null);
        if (addIcon != null) {
            addIcon.setBounds(0, 0, addIcon.getMinimumWidth(), addIcon.getMinimumHeight());
        }
        deleteIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_delete, null);
        if (deleteIcon != null) {
            deleteIcon.setBounds(0, 0, deleteIcon.getMinimumWidth(), deleteIcon.getMinimumHeight());
        }

        addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
        addPointButton.setCompoundDrawables(addIcon, null, null, null);
    }

    private void initTimeline() {
        kadianLayout = (LinearLayout) findView(R.id.ll_kadian);
        timelineScroll = (ThumbHorizontalScrollView) findView(R.id.hsv_timeline);
        timelineView = (TimelineView) findView(R.id.timeline);
        timelineLayout = (LinearLayout) findView(R.id.rl_timeline);
        kadianView = (KadianView) findView(R.id.kadian);
        // Stores the selected time and switches the button between delete and add mode to match.
        kadianView.setOnTimeSelectListener((isSelect, time) -> {
            selectTime = time;
            if (isSelect) {
                addPointButton.setCompoundDrawables(deleteIcon, null, null, null);
                addPointButton.setText(getResources().getText(R.string.vemultitrack_delete_point));
            } else {
                addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
                addPointButton.setCompoundDrawables(addIcon, null, null, null);
            }
        });
        CenterlineView centerlineView = (CenterlineView) findView(R.id.center_line);
        centerlineView.setMode(2);
        // On a scroll reported with isScroll, playback pauses and the lock is released; outside
        // the open range (start, end) the view snaps back to start and the marker update is
        // skipped. In other callbacks, the player seeks only when paused and unlocked.
        timelineScroll.setScrollViewListener((scrollX, isScroll, scrollEnd) -> {
            if (isScroll) {
                if (videoListener.isPlaying()) {
                    videoListener.getEditor().pause();
                }
                mPositionLocked = false; // 用户滚动，解除位置锁定
                if (soundInfo != null) {
                    int progress = timelineScroll.getProgress();
                    if (progress > soundInfo.getStart() && progress < soundInfo.getEnd()) {
                        videoListener.onSeekTo(timelineScroll.getProgress(), true);
                    } else {
                        timelineScroll.appScrollTo(timelineScroll.getScrollX(soundInfo.getStart()), false);
                        return;
                    }
                }
            } else if (!videoListener.isPlaying() && !mPositionLocked) {
                // 非播放状态且尚未锁定位置时，才同步到编辑器
                videoListener.onSeekTo(timelineScroll.getProgress(), true);
            }
            // Code-driven scrolls clear the flag instead of moving the kadianView marker.
            if (!mProgrammaticScroll) {
                // 非程序化滚动时才同步卡点位置
                int progress = timelineScroll.getProgress();
                kadianView.setPosition(progress);
            } else {
                mProgrammaticScroll = false;
            }
        });
        EditZoomRelativeLayout relativeLayout = (EditZoomRelativeLayout) findView(R.id.rl_thumbnail);
        relativeLayout.setListener(new EditZoomRelativeLayout.OnZoomListener() {
            // Captured at touch-down so each pinch scales from the zoom and progress it started
            // with.
            private int startProgress = 0;
            private float tempZoom = 1.0f;

            @Override
            public void onDown() {
                tempZoom = kadianView.getZoom();
                startProgress = timelineScroll.getProgress();
            }

            @Override
            public void onSingleDown() {

            }

            @Override
            public void onUp() {

            }

            @Override
            public void onZoom(double zoom) {
                // Clamped to 0.1..15; e.g. a start zoom of 2 and a pinch factor of 10 gives 20,
                // clamped to 15.
                float newZoom = Math.max(0.1f, Math.min(15.0f, (float) (tempZoom * zoom)));
                kadianView.setZoom(newZoom);
                timelineView.setZoom(newZoom);
                // 按新的缩放更新时间轴宽度
                updateTimelineWidth(videoListener.getDuration());
                // Scrolls back to the progress saved at touch-down so the time under the center
                // line stays the same after resizing.
                scrollTimelineTo(startProgress);
            }
        });
    }

    private void initAutoPlantSwitch() {
        loadingLayout = (RelativeLayout) findView(R.id.loading);
        autoPlantSwitch = (CheckBox) findView(R.id.sw_clears);

        // 切换卡点状态
        autoPlantSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only the checked state chooses the branch; the auto list is cleared only when
            // unchecked.
            if (isChecked) {
                startAutoPlanting();
                soundInfo.setIsAutoPlanting(true);
            } else {
                soundInfo.setIsAutoPlanting(false);
                autoTimeList.clear();
                kadianView.setAutoTimeList(autoTimeList);
            }
        });
    }

    private void startAutoPlanting() {
        // The loading view stays visible until a result or error arrives, or until the cached-list
        // branch hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        //如果没有内部储存路径:处理路径
        if (soundInfo.getInternalPath() == null) {
            // The cache key joins path, trim start, trim end and speed, so each trim and speed
            // maps to its own internal file.
            String path = soundInfo.getPath() + soundInfo.getTrimStart() +
                    soundInfo.getTrimEnd() + soundInfo.getSpeed();
            soundInfo.setInternalPath(PathUtils.getMusicPath(path));
        }

        ArrayList<Float> items = soundInfo.getAutoTimeList();
        // A stored auto list is reused without running the analysis again.
        if (items != null && items.size() > 0) {
            soundInfo.setBeat(1f);
            autoTimeList.clear();
            autoTimeList.addAll(items);
            kadianView.setAutoTimeList(autoTimeList);
            loadingLayout.setVisibility(View.GONE);
            return;
        }

        String path = soundInfo.getInternalPath();
        // An existing internal file is analyzed directly; otherwise the audio is converted first,
        // and onMusicPath re-enters this method with the new path.
        if (PathUtils.fileExists(path)) {
            beatsHelper.getCadenceTime(KadianFragment.this.getContext(),
                    path, 1f);
        } else {
            Music music = soundInfo.getMusic().copy();
            music.setTimeRange(0, 0);
            music.setTimelineRange(0, 0);

            beatsHelper.convertAudio(KadianFragment.this.getContext(),
                    music, soundInfo.getInternalPath());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        videoListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pad flag picks the layout and later decides how loadSoundInfo measures the width.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_kadian, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_kadian, container, false);
        }

        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_planted_point);
        // The fragment itself receives the BeatsHelper callbacks.
        beatsHelper = new BeatsHelper(this);
        // Views must exist before loadSoundInfo, which uses them.
        initViews();
        loadSoundInfo();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, resets add mode and the undo flag for a new session and reloads.
        if (!hidden) {
            addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
            addPointButton.setCompoundDrawables(addIcon, null, null, null);
            isClickMenu = false;
            loadSoundInfo();
        }
    }

    @Override
    public void onGetCadenceTime(String musicPath, List pts) {
        // A GONE loading view means the request was dropped, so the result is ignored; a path that
        // does not match the current internal path is ignored too.
        if (loadingLayout.getVisibility() == View.GONE) {
            return;
        }
        if (soundInfo != null && musicPath.equals(soundInfo.getInternalPath())) {
            if (!isClickMenu) {
                isClickMenu = true;
                videoListener.getParamHandler().recordUndoWithMode(KadianFragment.this.getString(R.string.edit_menu_kadian),
                        soundInfo.getMode());
            }
            soundInfo.setAutoTimeList(pts);
            autoTimeList.clear();
            autoTimeList.addAll(soundInfo.getAutoTimeList());
            kadianView.setAutoTimeList(autoTimeList);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String err) {
        // A toast is shown only for a non-empty message; the loading view is hidden either way.
        loadingLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(err)) {
            Toast.makeText(getContext(), err, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMusicPath(String path) {
        // Stores the converted file path and retries, which now takes the analysis or cached-list
        // branch.
        if (!TextUtils.isEmpty(path) && soundInfo != null) {
            soundInfo.setInternalPath(path);
            startAutoPlanting();
        }
    }

    /**
     * 位置滚动到时间戳
     */
    public void scrollToTime(float time) {
        // Time is in seconds and converted with floatToMillis; the lock stops this scroll from
        // seeking, and because the programmatic flag is not set, the marker still follows.
        if (timelineScroll != null) {
            mPositionLocked = true;
            timelineScroll.appScrollTo(timelineScroll.getScrollX(Utils.floatToMillis(time)), true);

        }
    }

    /**
     * If the views are not created yet, onCreateView calls loadSoundInfo later; the data must be a
     * SoundInfo or the cast throws.
     */
    public void bindTimeData(TimeDataInfo item) {
        tdInfo = item;
        soundInfo = (SoundInfo) tdInfo.getData();
        if (timelineScroll != null) {
            loadSoundInfo();
        }
    }
}
