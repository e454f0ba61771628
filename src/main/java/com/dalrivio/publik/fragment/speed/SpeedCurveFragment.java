/*
 * Lets the user pick a preset or custom speed curve for one clip and edit it, either the first
 * media of a scene or the media of a collage. Presets are read from a bundled JSON asset into
 * curveList; the first entry, "original", has id 0 and no points. Picking or editing a curve calls
 * applyCurve, which binds the curve to the MediaObject through bindCurve, refreshes the editor and
 * reports the play range to the host's ISpeedCallback. Two panels take turns: the preset list
 * (groupLayout) and the point editor (editLayout). The editor's position callbacks drive the
 * curve's progress marker while the editor is open.
 */
package com.dalrivio.publik.fragment.speed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.SpeedCurveAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.speed.callback.ISpeedCallback;
import com.dalrivio.publik.fragment.speed.callback.ISpeedCurve;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.SpeedCurveInfo;
import com.dalrivio.publik.model.VideoOb;
import com.pelvovik.ui.edit.SpeedCurveView;
import com.pelvovik.manager.DataManager;
import com.dalrivio.publik.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 曲线变速对话框
 */
public class SpeedCurveFragment extends BaseFragment implements IVideoEditorHandler.EditorPreviewPositionListener {

    /**
     * Implemented by the host. It is told true when the point editor opens and false when the
     * preset list returns.
     */
    public interface ICurve{
        void setCurveEnabled(boolean visible);
    }

    /**
     * 格式化器
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("##0.0");
    /**
     * 列表
     */
    private RecyclerView recyclerView;
    /**
     * 列表适配器
     */
    private SpeedCurveAdapter adapter;


    /**
     * 曲线视图
     */
    private SpeedCurveView curveView;

    /**
     * 时长文字
     */
    private TextView durationText, pointButton;

    /**
     * 修改后时长文字
     */
    private TextView changeText;

    /**
     * 数组
     */
    private final ArrayList<CurveInfo> curveList = new ArrayList<>();

    /**
     * 已选中列表
     */
    private int selectedIndex = -1;

    /**
     * Clip range taken from speedCallback when a drag starts; onProgress adds its first value to
     * positions within the clip.
     */
    private int[] curvePoints;
    /**
     * 媒体对象
     */
    private MediaObject mediaObject;

    /**
     * 合成变速
     */
    private CollageInfo collageInfo;

    /**
     * 音乐
     */
    private SoundInfo soundInfo;

    /**
     * Curve that is currently applied or being edited; null means none is bound. bindCurve then
     * clears the speed curve.
     */
    private CurveInfo curveInfo;

    /**
     * 曲线
     */
    private boolean curveApplied = false;
    /**
     * Icons for the add/delete point button; their bounds are set in setUpRecycleView.
     */
    private Drawable addDrawable, deleteDrawable;

    /**
     * 停止/播放
     */
    private ImageView playButton;

    /**
     * The attached Activity, cast in onAttach; it drives playback, seeking and scene updates.
     */
    private IVideoEditorHandler editorHandler;
    /**
     * Set from speedCurveCallback when the view is created; when non-null it takes precedence over
     * collageInfo.
     */
    private Scene scene;
    /**
     * 普通变速
     */
    private ISpeedCallback speedCallback;

    /**
     * 防抖调用处理器
     */
    private Handler handler;
    /**
     * 速度
     */
    private TextView speedText;

    /**
     * Point editor panel and preset list panel. Only one of them is visible at a time.
     */
    private LinearLayout editLayout, groupLayout;
    private TextView nameText;

    /**
     * 引用
     *
     * @param iSpeedCallback
     */
    public void setCurveCallback(ICurve iSpeedCallback) {
        this.curveCallback = iSpeedCallback;
    }

    /**
     * Must be set before the panels switch, because setEditPanel calls it without a null check.
     */
    private ICurve curveCallback;
    /**
     * Must be set before onCreateView, which reads the scene and collage from it without a null
     * check.
     */
    private ISpeedCurve speedCurveCallback;

    /**
     * 引用
     *
     * @param iSpeedCurve
     */
    public void setSpeedCurveCallback(ISpeedCurve iSpeedCurve) {
        this.speedCurveCallback = iSpeedCurve;
    }

    public SpeedCurveFragment() {
    }

    /**
     * 新建
     *
     * @return 对象
     */
    public static SpeedCurveFragment newInstance() {
        return new SpeedCurveFragment();
    }

    /**
     * Pauses the editor and resets the button to the play icon, so icon and state stay in step.
     */
    private void pausePlay() {
        editorHandler.pause();
        playButton.setImageResource(R.drawable.vepub_btn_edit_play);
    }

    /**
     * While the point editor is visible, a cancel only returns to the preset list; the -1 result
     * marks it as consumed. Otherwise the base class handles it.
     */
    @Override
    public int onCancel4() {
        if(editLayout.getVisibility()==View.VISIBLE){
            setEditPanel(true);
            return -1;
        }
        return super.onCancel4();
    }

    /**
     * 状态改变
     *
     * @param visible true 显示
     */
    private void setEditPanel(boolean visible) {
        // true hides the editor and shows the list; false pauses playback and opens the editor on
        // curveInfo's points. With no current curve, false only pauses.
        if (visible) {
            curveCallback.setCurveEnabled(false);
            groupLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
        } else {
            pausePlay();
            if (null != curveInfo) {
                curveCallback.setCurveEnabled(true);
                groupLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                nameText.setText(curveInfo.getName());
                curveView.initPoint(curveInfo.getCurveInfos());
            }
        }
    }

    /**
     * Binds views and wires the curve view, reset, define, play and point buttons. It reads
     * speedCallback, so onAttach must have run first.
     */
    private void initView() {
        recyclerView = getChildView(R.id.rv_curve);
        editLayout = getChildView(R.id.rl_edit);
        groupLayout = getChildView(R.id.rvGroup);
        nameText = getChildView(R.id.tvName);
        speedText = getChildView(R.id.tv_speed);
        changeText = getChildView(R.id.tv_change);
        durationText = getChildView(R.id.tv_duration);
        pointButton = getChildView(R.id.btn_point);
        playButton = getChildView(R.id.btn_play);
        curveView = getChildView(R.id.scv_curve);
        curveView.setListener(new SpeedCurveView.OnSpeedCurveListener() {
            // Tracks whether the speed label was shown during the current drag, so onUp schedules
            // a fade only when it was.
            private boolean isShow = false;

            @Override
            public void onUp() {
                // Lifting the finger commits the edited curve, then schedules message 20 to fade
                // the speed label after 1000 ms. Any earlier fade is removed first, so only one is
                // pending.
                applyCurve();
                editorHandler.pause();
                if (handler != null && isShow) {
                    handler.removeMessages(20);
                    handler.sendEmptyMessageDelayed(20, 1000);
                }
                isShow = false;
            }

            @Override
            public void onDown() {
                // Snapshot of the clip range used by onProgress for the rest of this drag.
                curvePoints = speedCallback.getCurvePoints();
                editorHandler.pause();
                playButton.setImageResource(R.drawable.vepub_btn_edit_play);
            }

            @Override
            public void onProgress(float progress) {

                // Maps curve progress (0..1) onto the clip and seeks there. Positions below 50 get
                // +50, and positions at or past the clip's full length get -50, to stay inside the
                // range narrowed in applyCurve. With curvePoints[0]=10000, a mapped 30 seeks to
                // 10080 and 2000 seeks to 12000.
                if (null != curvePoints && mediaObject != null) {
                    int currentPosition = Utils.s2ms(progress * mediaObject.getDuration());
                    // 播放区间前后各有50的偏移，需要修正
                    currentPosition = currentPosition < 50 ? currentPosition + curvePoints[0] + 50 : currentPosition >= Utils.s2ms(mediaObject.getDuration()) ? currentPosition + curvePoints[0] - 50 : currentPosition + curvePoints[0];
                    editorHandler.seekTo(currentPosition);
                }
            }

            @Override
            public void onChange(@NonNull ArrayList<SpeedCurveInfo> infos) {
                getChildView(R.id.btnReset).setEnabled(true);
                curveInfo.setCurveInfos(infos);
                if (null != mediaObject) {
                    mediaObject.setSpeed(curveInfo.getSpeedPoint());
                    String time = decimalFormat.format(mediaObject.getDuration());
                    changeText.setText(getString(R.string.vepub_time_show, time));
                } else if (soundInfo != null) {
                    String time = decimalFormat.format(soundInfo.getDuration());
                    changeText.setText(getString(R.string.vepub_time_show, time));
                }
            }

            @Override
            public void onSpeed(float speed) {
                if (!isShow) {
                    if (null != handler) {
                        //删除正在执行的动画
                        handler.removeMessages(20);
                    }
                    speedText.setVisibility(View.VISIBLE);
                }
                isShow = true;
                String format = decimalFormat.format(speed);
                speedText.setText(getString(R.string.vepub_speed_show, format));
            }

            @Override
            public void onClickStatus(int status) {
                if (status == 1) {
                    pointButton.setEnabled(true);
                    pointButton.setText(getText(R.string.vepub_add_point));
                    pointButton.setCompoundDrawables(addDrawable, null, null, null);
                } else if (status == 2) {
                    pointButton.setEnabled(true);
                    pointButton.setText(getText(R.string.vepub_delete_point));
                    pointButton.setCompoundDrawables(deleteDrawable, null, null, null);
                } else {
                    pointButton.setEnabled(false);
                    pointButton.setText(getText(R.string.vepub_delete_point));
                    pointButton.setCompoundDrawables(deleteDrawable, null, null, null);
                }
            }
        });
        // Reset restores the preset points of the selected entry. It does nothing for index 0
        // (original) or -1 (nothing picked yet).
        getChildView(R.id.btnReset).setOnClickListener((View.OnClickListener) v -> {
            if (selectedIndex <= 0 || selectedIndex >= curveList.size()) {
                return;
            }
            CurveInfo curveInfo = adapter.getCurve(selectedIndex);
            this.curveInfo.setCurveInfo(curveInfo);
            curveView.initPoint(this.curveInfo.getCurveInfos());
            applyCurve();
            getChildView(R.id.btnReset).setEnabled(false);
        });
        getChildView(R.id.btnDefine).setOnClickListener((View.OnClickListener) v -> setEditPanel(true));
        // In the editor, play uses the clip range through play(). On the list panel, it starts or
        // pauses the whole preview.
        playButton.setOnClickListener(v -> {
            if(editLayout.getVisibility()==View.VISIBLE){
                if(editorHandler.getEditor().isPlaying()){
                    editorHandler.pause();
                    playButton.setImageResource(R.drawable.vepub_btn_edit_play);
                } else {
                    play();
                }
            }
            else if (editorHandler.getEditor().isPlaying()) {
                pausePlay();
            } else {
                editorHandler.start();
                playButton.setImageResource(R.drawable.vepub_btn_edit_pause);
            }
        });
        // The play button appears only when the host reports curves as enabled. The check runs
        // once, when the view is built.
        playButton.setVisibility(speedCallback.isCurveEnabled()? View.VISIBLE:View.GONE);
        pointButton.setOnClickListener(v -> curveView.addOrDelete());
        // Reset starts disabled until the first curve edit in onChange.
        getChildView(R.id.btnReset).setEnabled(false);
    }

    private void initHandler() {
        // Message 20 fades out and hides the speed label. Returning false leaves the message open
        // to further handling.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 20) {
                    speedText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out));
                    speedText.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });
    }


    /**
     * Prepares the button icons and the preset adapter. The adapter must exist before loadData,
     * which fills it.
     */
    private void setUpRecycleView() {
        addDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vepub_ic_symbol_add, null);

        if (null != addDrawable) {
            // setCompoundDrawables draws with the drawable's own bounds, so bounds must be set or
            // the icon is not shown at its size.
            addDrawable.setBounds(0, 0, addDrawable.getMinimumWidth(), addDrawable.getMinimumHeight());
        }
        deleteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vepub_ic_symbol_delete, null);

        if (null != deleteDrawable) {
            deleteDrawable.setBounds(0, 0, deleteDrawable.getMinimumWidth(), deleteDrawable.getMinimumHeight());
        }
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        adapter = new SpeedCurveAdapter(Glide.with(SpeedCurveFragment.this), context);
        // Reselectable so that tapping the current preset again reaches the listener, which then
        // opens the editor.
        adapter.setReselectable(true);
        adapter.setOnItemClickListener((item, itemData) -> {
            // Tapping the already applied curve opens the editor, except for "original" at index
            // 0, which has no points. A different curve replaces curveInfo and is applied at once.
            selectedIndex = item;
            CurveInfo info = curveList.get(item);
            if (null != curveInfo && info.getId() == curveInfo.getId()) {
                if (item != 0) {
                    setEditPanel(false);
                }
                return;
            }
            curveInfo = info;
            applyCurve();
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host Activity must implement both IVideoEditorHandler and ISpeedCallback; otherwise
        // these casts throw ClassCastException.
        editorHandler = ((IVideoEditorHandler) context);
        speedCallback = (ISpeedCallback) context;
        // Registered here and unregistered in onDestroy, so position callbacks arrive for the
        // fragment's whole life.
        editorHandler.registerPositionListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views and adapter come before loadData fills the adapter, and media is
        // shown only after presets exist, so selectCurveById can find them.
        rootView = inflater.inflate(R.layout.vepub_fragment_speed_curve, container, false);
        initView();
        setUpRecycleView();
        initHandler();
        loadData();
        scene = speedCurveCallback.getScene();
        collageInfo = speedCurveCallback.getCollageInfo();
        // A scene wins over a collage. For a scene, only its first media is edited; refreshMedia
        // skips image media.
        if(scene!=null){
            mediaObject = (MediaObject) scene.getAllMedia().get(0);
            refreshMedia();
        }
        else if(collageInfo!=null){
            mediaObject = collageInfo.getMediaObject();
            showMedia();
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, scene media is re-read, while collage or sound media is only
        // redisplayed.
        if (!hidden) {
            if(collageInfo==null&&soundInfo==null) {
                refreshMedia();
            }
            else {
                showMedia();
            }
        }
    }

    @Override
    public void onEditorGetPosition(int currentPosition, int duration) {
        // Only while active, editing and playing is the marker moved: progress is the media's
        // current position divided by its duration without speed.
        if(isActive&&editLayout.getVisibility()==View.VISIBLE) {
            if (editorHandler.getEditor().isPlaying()) {
                if(mediaObject!=null) {
                    curveView.setProgress(mediaObject.getCurrentPosition() / mediaObject.getDurationNoneSpeed());
                }
            }
        }
    }

    @Override
    public void onEditorPrepared() {

    }

    @Override
    public void onEditorPreviewComplete() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending fade so it cannot touch views after destruction.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        editorHandler.unregisterPositionListener(this);
    }

    private void loadData() {
        // Rebuilds the list from scratch, so repeated calls do not duplicate entries.
        curveList.clear();
        curveList.add(new CurveInfo(0, getString(R.string.vepub_speed_original), R.drawable.vepub_none, null));
        String nameKey = "name_zh";
        String json = null;
        if (null != getContext()) {
            json = CoreUtils.getAssetText(getContext().getAssets(), "speed/curve_speed.json");
            // Names come from "name_zh" or "name_en" by app language. Without a context, the asset
            // is not read and only "original" remains.
            nameKey = ChangeLanguageHelper.isZh(getContext()) ? "name_zh" : "name_en";
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ArrayList<SpeedCurveInfo> points = new ArrayList<>();
                    // Missing keys fall back to opt* defaults: an empty name, id 0, and a cover
                    // path ending in the folder.
                    String name = jsonObject.optString(nameKey);
                    int id = jsonObject.optInt("id");
                    String cover = "file:///android_asset/speed/" + jsonObject.optString("icon");
                    JSONArray pointArray = jsonObject.optJSONArray("speed_points");
                    // An entry without "speed_points" gets an empty point list rather than null.
                    if (null != pointArray) {
                        for (int i1 = 0; i1 < pointArray.length(); i1++) {
                            JSONObject jSpeed = pointArray.getJSONObject(i1);
                            SpeedCurveInfo info = new SpeedCurveInfo((float) jSpeed.optDouble("t"), (float) jSpeed.optDouble("s"));
                            points.add(info);
                        }
                    }
                    CurveInfo info = new CurveInfo(id, name, -1, points);
                    info.setCover(cover);
                    curveList.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Index 0, "original", is the initial selection.
        adapter.setCurves(curveList, 0);
    }

    /**
     * Binds a curve's speed points to the media, or clears them when the curve is null. The curve
     * is also stored on the media's VideoOb tag, so showMedia can restore the choice later.
     */
    public static void bindCurve(MediaObject mediaObject, CurveInfo curveInfo) {
        mediaObject.setSpeed(1.0f);
        if (null != curveInfo) {
            mediaObject.setSpeed(curveInfo.getSpeedPoint());
        } else {
            mediaObject.setSpeed(null);
        }
        //设置媒体对象
        Object o = mediaObject.getTag();
        // An existing VideoOb tag is updated in place, keeping its other state.
        if (o instanceof VideoOb) {
            ((VideoOb) o).setCurveInfo(curveInfo);
        } else {
            // Otherwise a new VideoOb is built from the trim start and end, repeated for each of
            // its three ranges, with 1 for image media and 0 for others.
            VideoOb videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE ? 1 : 0,
                    null, 0);
            videoOb.setCurveInfo(curveInfo);
            mediaObject.setTag(videoOb);
        }
    }

    private void showMedia() {
        // Cleared first, so media without a stored curve ends up with no curve and "original"
        // selected.
        curveInfo = null;
        if (null != mediaObject) {
            // Shows the duration without speed and the duration with speed side by side.
            String durationText = decimalFormat.format(mediaObject.getDurationNoneSpeed());
            this.durationText.setText(getString(R.string.vepub_time_show, durationText));
            String time = decimalFormat.format(mediaObject.getDuration());
            changeText.setText(getString(R.string.vepub_time_show, time));
            Object o = mediaObject.getTag();
            if (o instanceof VideoOb) {
                curveInfo = ((VideoOb) o).getCurveInfo();
                if (null != curveInfo) {
                    // Refreshes the stored curve's points from the media's current speed curve
                    // before drawing them.
                    curveInfo.setSpeedPoint(mediaObject.getSpeedCurvePoints());
                    curveView.initPoint(curveInfo.getCurveInfos());
                    if (null != adapter) {
                        adapter.selectCurveById(curveInfo.getId());
                        recyclerView.scrollToPosition(adapter.getSelectedPosition());
                    }
                    return;
                }
            }
            adapter.selectCurveById(0);
            recyclerView.scrollToPosition(adapter.getSelectedPosition());

        }
    }

    /**
     * Re-reads the scene's first media unless the media is from a collage, or is being edited in
     * the open editor. Needs scene to be non-null once the adapter exists.
     */
    public void refreshMedia() {
        if(collageInfo!=null||(mediaObject!=null&&editLayout.getVisibility()==View.VISIBLE)){
            return;
        }
        mediaObject = null;
        if (null != adapter) {
            mediaObject = (MediaObject) scene.getAllMedia().get(0);
            if(mediaObject.getMediaType()!= MediaType.MEDIA_IMAGE_TYPE){
                showMedia();
            }
        }
    }

    /**
     * Commits curveInfo to the media and to the editor. It does nothing without media, and it
     * pauses first so the preview restarts on the new speed.
     */
    private void applyCurve() {
        if (null != mediaObject) {
            pausePlay();
            if (!curveApplied) {
                curveApplied = true;
            }
            bindCurve(mediaObject, curveInfo);
            if (null != curveInfo) {
                String time = decimalFormat.format(mediaObject.getDuration());
                changeText.setText(getString(R.string.vepub_time_show, time));
            }
            // For a scene, the editor rebuilds the scene. The reported range is the clip range
            // narrowed by 50 on each side, e.g. 1000..5000 becomes 1050..4950.
            if (scene != null) {
                editorHandler.getEditorVideo().updateScene(scene);
                int[] points = speedCallback.getCurvePoints();
                points[0] += 50;
                points[1] -= 50;
                speedCallback.setCurveData(false, points);
            }
            else if (collageInfo != null) {
                // A collage recomputes its own speed and is written back to the editor. Its start
                // and end are reported without narrowing.
                collageInfo.updateSpeed();
                DataManager.upInsertCollage(editorHandler.getEditorVideo(), collageInfo);
                speedCallback.setCurveData(true, new int[]{collageInfo.getStart(), collageInfo.getEnd()});
            }
        }
    }

    /**
     * Plays only the clip's range from the start of the curve. The range is narrowed by 50 for
     * scenes, as in applyCurve, and taken as is for collage or sound. With no media source it does
     * nothing.
     */
    private void play() {
        curveView.setProgress(0f);
        int[] points;
        if (scene != null) {
            points = speedCallback.getCurvePoints();
            points[0] += 50;
            points[1] -= 50;
        }
        else if (collageInfo != null) {
            points = new int[]{collageInfo.getStart(), collageInfo.getEnd()};
        }
        else if(soundInfo!=null){
            points = new int[]{soundInfo.getStart(), soundInfo.getEnd()};
        }
        else{
            return;
        }
        speedCallback.playRange(-1, points[0], points[1]);
        playButton.setImageResource(R.drawable.vepub_btn_edit_pause);
    }

    /**
     * The currently bound curve, or null when none is bound.
     */
    public CurveInfo getCurveInfo() {
        return curveInfo;
    }

}
