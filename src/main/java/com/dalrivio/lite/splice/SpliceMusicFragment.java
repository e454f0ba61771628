/*
 * Music panel for a splice. It mutes or restores the original audio, clears or applies a
 * background Music, and reports button clicks to an optional OnClickListener. The host context
 * must implement IVideoMusicEditor and IParamHandler; onAttach takes both, and onCreateView then
 * builds the views in initViews. Mute state is kept as paramData's factor (0 or 100) and copied
 * into the editor's original mix factor. The chosen Music is stored in the TempVideoParams
 * singleton, and applyMusic reloads playback and restarts it from 0 after each change.
 */
package com.dalrivio.lite.splice;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.dalrivio.lite.R;
import com.dalrivio.publik.IVideoMusicEditor;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.utils.IParamData;
import com.dalrivio.publik.utils.IParamHandler;
import com.dalrivio.publik.utils.Utils;

/**
 * 拼图音乐面板
 */
public class SpliceMusicFragment extends BaseFragment {

    private IVideoMusicEditor editor;
    private IParamData paramData;

    private TextView muteView;
    private TextView noMusicView;
    private TextView libraryView;
    private TextView extractView;
    private TextView musicNameView;
    private ImageView soundButton;
    /**
     * Taken from editor.isMute() once in onAttach. When true, initViews starts with mute selected
     * and factor 0.
     */
    private boolean keepOriginal;
    /**
     * The last Music built by applyMusic. applyMusic(null) leaves it in place, so deselecting
     * no-music can restore it.
     */
    private Music music;

    /**
     * 选中的音乐
     */
    private AudioMusicInfo musicInfo;

    /**
     * Optional, and every call site checks it for null.
     */
    protected OnClickListener listener;

    /**
     * Requires rootView, paramData and editor to be set, so it only works from onCreateView after
     * onAttach. A saved music name is shown only when it is non-empty.
     */
    private void initViews() {
        muteView = (TextView) findViewById(R.id.tvMute);
        noMusicView = (TextView) findViewById(R.id.tvNo);
        libraryView = (TextView) findViewById(R.id.tvLibrary);
        extractView = (TextView) findViewById(R.id.tvExtract);
        musicNameView = (TextView) findViewById(R.id.tvMusicName);
        soundButton = (ImageView) findViewById(R.id.btnSound);
        if (!TextUtils.isEmpty(paramData.getMusicName())) {
            musicNameView.setText(paramData.getMusicName());
        }
        // Any mute click first clears the no-music selection. It then toggles: unmuting sets
        // factor 100 and shows the title row, while muting sets factor 0 and hides the title row
        // only when the shown name is the original-audio string.
        muteView.setOnClickListener(v -> {
            noMusicView.setSelected(false);
            noMusicView.setBackground(context.getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));
            if (muteView.isSelected()) {
                muteView.setSelected(false);
                paramData.setFactor(100);
                editor.getEditorVideo().setOriginalMixFactor(paramData.getFactor());
                muteView.setBackground(context.getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));
                findViewById(R.id.llTitle).setVisibility(View.VISIBLE);
            } else {
                paramData.setFactor(0);
                editor.getEditorVideo().setOriginalMixFactor(paramData.getFactor());
                muteView.setSelected(true);
                muteView.setBackground(context.getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_orange));
                if (musicNameView.getText().equals(getResources().getString(R.string.velite_video_original))) {
                    findViewById(R.id.llTitle).setVisibility(View.GONE);
                }
            }
            // The listener receives the state after the toggle, so true means now muted.
            if (listener != null) {
                listener.onMute(muteView.isSelected());
            }
        });
        // The initial mute is applied without notifying the listener.
        if (keepOriginal) {
            paramData.setFactor(0);
            editor.getEditorVideo().setOriginalMixFactor(paramData.getFactor());
            muteView.setSelected(true);
            muteView.setBackground(context.getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_orange));
        }
        soundButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSound();
            }
        });
        // Always restores the original audio to factor 100 first. If no-music was already
        // selected, the previous Music and name are put back without reloading playback; otherwise
        // no-music is selected and applyMusic(null) clears the music and restarts playback.
        noMusicView.setOnClickListener(v -> {
            muteView.setSelected(false);
            muteView.setBackground(context.getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));
            paramData.setFactor(100);
            editor.getEditorVideo().setOriginalMixFactor(paramData.getFactor());
            if (noMusicView.isSelected()) {
                TempVideoParams.getInstance().setMusic(music);
                if (musicInfo != null) {
                    musicNameView.setText(musicInfo.getName());
                }
                noMusicView.setSelected(false);
                noMusicView.setBackground(context.getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));
            } else {
                noMusicView.setSelected(true);
                noMusicView.setBackground(context.getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_orange));
                applyMusic(null);
            }
            if (listener != null) {
                listener.onNoMusic();
            }
        });
        libraryView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLibrary();
            }
        });
        extractView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onExtract();
            }
        });
    }


    public static SpliceMusicFragment newInstance() {
        return new SpliceMusicFragment();
    }

    /**
     * 启动
     */
    private void startPlayback(final boolean isMainThread) {
        editor.reload(isMainThread);

        editor.seekTo(0);

        editor.start();
    }

    /**
     * Needs the views from initViews, because muteView and musicNameView are used directly. A
     * non-null info unmutes the original audio if it was muted, records name and type 1 in
     * paramData, and builds a Music from the file path with the info's time range and paramData's
     * music factor. A null info shows the original-audio string, records -1 with an empty name,
     * and clears the music. Both paths restart playback with isMainThread true.
     */
    public void applyMusic(AudioMusicInfo info) {
        if (info != null) {
            if (muteView.isSelected()) {
                muteView.setSelected(false);
                paramData.setFactor(100);
                editor.getEditorVideo().setOriginalMixFactor(paramData.getFactor());
                muteView.setBackground(context.getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));
            }
            this.musicInfo = info;

            musicNameView.setText(musicInfo.getName());
            paramData.setMusicInfo(1, musicInfo.getName());
            music = BaseVirtual.createMusic(musicInfo.getPath());

            // Start and end are passed through Utils.msToSeconds, as is the fixed 800 fade length
            // for both fade-in and fade-out.
            music.setTimeRange(Utils.msToSeconds(musicInfo.getStart()), Utils.msToSeconds(musicInfo.getEnd()));
            music.setMixFactor(paramData.getMusicFactor());
            if (music != null) {
                music.setFadeInOut(Utils.msToSeconds(800), Utils.msToSeconds(800));
                //设置音频淡入淡出
            }
            TempVideoParams.getInstance().setMusic(music);

            noMusicView.setSelected(false);
            noMusicView.setBackground(context.getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));
            findViewById(R.id.llTitle).setVisibility(View.VISIBLE);
        } else {
            // musicInfo and music are left unchanged here, which is what lets the no-music toggle
            // restore them.
            musicNameView.setText(context.getResources().getString(R.string.velite_video_original));
            paramData.setMusicInfo(-1, "");
            TempVideoParams.getInstance().setMusic(null);
        }
        startPlayback(true);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement both IVideoMusicEditor and IParamHandler, or these casts
        // throw ClassCastException.
        editor = (IVideoMusicEditor) context;
        IParamHandler handler = (IParamHandler) context;
        paramData = handler.getParamData();
        keepOriginal = editor.isMute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_splice_music, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.listener = onClickListener;
    }

    /**
     * Click callbacks for the host. onMute receives the mute state after the toggle, and the other
     * callbacks fire after this fragment has applied its own changes.
     */
    public interface OnClickListener {
        void onNoMusic();

        void onExtract();

        void onMute(boolean isSelected);

        void onSound();

        void onLibrary();
    }
}
