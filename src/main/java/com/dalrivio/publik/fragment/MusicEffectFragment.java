/*
 * Shows a list of sound effects plus a pitch slider, and applies the chosen effect and pitch to a
 * MediaObject when one is set, otherwise to the editor's video and the shared param data. onAttach
 * takes the param handler, callback and editor from the host context and reads the saved pitch.
 * onCreateView builds the effect list and selects the entry matching the current effect id, and
 * onViewCreated wires the confirm button and the slider. Slider changes reach the audio through
 * pitchRunnable, posted on a main-thread handler, and confirmSelection commits the pitch and calls
 * the editor's onSure.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.dalrivio.publik.IVideoMusicEditor;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MusicEffectAdapter;
import com.pelvovik.model.MusicEffectInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.utils.IParamHandler;
import com.pelvovik.utils.SysAlertDialog;

import java.util.ArrayList;

public class MusicEffectFragment extends BaseFragment {

    public ExtSeekBar2 seekBar;
    public TextView pitchText;
    public TextView titleText;
    public RecyclerView recyclerView;
    public MusicEffectAdapter adapter;
    public View pitchParent;
    public IParamHandler paramHandler;
    public MediaObject mediaObject;
    public IEffectChange effectChangeListener;
    public IMusicEffectCallBack callBack;
    public IVideoMusicEditor editor;
    /**
     * Index into the list built by createEffectList; index 1 is the normal effect, which stays
     * selected when there is no param handler to look up the current effect.
     */
    public int selectedIndex = 1;
    /**
     * Pitch as a 0..1 fraction, used in onViewCreated to place the slider; confirmSelection copies
     * the live pitch here.
     */
    public float savedPitch = 0.0F;
    /**
     * Bound to the main looper, so pitchRunnable always runs on the UI thread, even when posted
     * with a delay.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public final float defaultPitch = 0.5F;
    public float initialPitch = 0.5F;
    // Applies the current pitch to the media object, or to the editor when there is none
    public Runnable pitchRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaObject != null) {
                mediaObject.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, pitch);
            } else {
                editor.getEditorVideo().setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, pitch);
            }

        }
    };
    /**
     * Live pitch fraction, computed as progress / max; with the slider's max of 100, progress 75
     * gives 0.75.
     */
    public float pitch = 0.5F;
    /**
     * Index selected when the view was built; confirming the cancel dialog selects it again.
     */
    public int initialIndex;

    /**
     * Only stores the flag in the arguments Bundle under "param_gone_bottom_menu"; nothing else is
     * set up here.
     */
    public static MusicEffectFragment newInstance(boolean notShowModel) {
        Bundle args = new Bundle();
        args.putBoolean("param_gone_bottom_menu", notShowModel);
        MusicEffectFragment fragment = new MusicEffectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a media object, the pitch is also written to the param data, and the selected effect
     * with that pitch to the editor. With one, the click handler and pitchRunnable have already
     * applied them to the media object.
     */
    public void confirmSelection() {
        // Runs before closeBottomMenu and onSure, so the pitch that was confirmed is the one the
        // slider shows when the view is next built.
        savedPitch = pitch;
        if (mediaObject == null) {
            paramHandler.getParamData().setMusicPitch(pitch);
            editor.getEditorVideo().setMusicFilter(MusicFilterType.valueOf(paramHandler.getParamData().getSoundEffectId()), pitch);
        }
        closeBottomMenu();
        editor.onSure();
    }

    /**
     * Reapplies the hideBottomMenu rule and shows the main bar again, undoing what tapping the
     * custom entry did.
     */
    private void closeBottomMenu() {
        updateBottomMenuVisibility();
        if (mainBarCallBack != null) {
            mainBarCallBack.onMainBarVisibilityChanged(true);
        }

    }

    /**
     * Removing any pending run first leaves at most one queued application, and it posts with no
     * delay, unlike the slider's 200 ms wait.
     */
    public void applyPitch() {
        handler.removeCallbacks(pitchRunnable);
        handler.post(pitchRunnable);
    }

    @Override
    public int onCancel4() {
        this.showCancelDialog();
        return super.onCancel4();
    }

    private void showCancelDialog() {
        SysAlertDialog.createAlertDialog(this.getContext(),
                this.getString(R.string.dialog_tips),
                this.getString(R.string.cancel_all_changed),
                this.getString(R.string.cancel), 0,
                (dialog, which) -> {
                },
                this.getString(R.string.sure), 0,
                (dialog, which) -> {
                    dialog.dismiss();
                    // Restores the effect entry that was selected when the view was created, then
                    // leaves through the editor's onBack.
                    this.adapter.selectItem(this.initialIndex);
                    this.editor.onBack();
                }, false, null).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Each interface is optional; a field stays null when the host does not implement it.
        if (context instanceof IParamHandler) {
            paramHandler = ((IParamHandler) context);
        }

        if (context instanceof IMusicEffectCallBack) {
            callBack = ((IMusicEffectCallBack) context);
        }

        if (context instanceof IVideoMusicEditor) {
            editor = ((IVideoMusicEditor) context);
        }

        // mediaObject is read here, so it has to be assigned before attach for its pitch to be
        // used instead of the param data.
        if (mediaObject != null) {
            savedPitch = mediaObject.getPitch();
        } else {
            savedPitch = paramHandler.getParamData().getMusicPitch();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_music_effect, container, false);
        titleText = getChildView(R.id.tvBottomTitle);
        titleText.setText(R.string.sound_effect);
        pitchText = getChildView(R.id.tvPitch);
        updateBottomMenuVisibility();
        pitchParent = getChildView(R.id.pitchParent);
        recyclerView = getChildView(R.id.recyclerViewFilter);
        seekBar = getChildView(R.id.sbarPitch);
        // A 0..100 range means pitch is progress divided by 100, and progress is pitch times 100.
        seekBar.setMinValue(0);
        seekBar.setMax(100);
        adapter = new MusicEffectAdapter(getContext());
        adapter.setReselectable(true);
        adapter.setOnItemClickListener((position, item) -> {
            // Position 0 is the custom effect, because createEffectList adds MUSIC_FILTER_CUSTOM
            // first; only this entry shows the pitch controls.
            if (position == 0) {
                if (!hideBottomMenu) {
                    getChildView(R.id.rlBottomMenu).setVisibility(View.VISIBLE);
                    if (mainBarCallBack != null) {
                        mainBarCallBack.onMainBarVisibilityChanged(false);
                    }
                }

                if (mediaObject != null) {
                    mediaObject.getMusicFilterType();
                    initialPitch = mediaObject.getPitch();
                } else {
                    initialPitch = paramHandler.getParamData().getMusicPitch();
                }

                pitchParent.setVisibility(View.VISIBLE);
                // Only the id is stored here; the custom filter reaches the media once
                // pitchRunnable runs.
                paramHandler.getParamData().setSoundEffectId(((MusicEffectInfo) item).getTypeId());
            } else {
                // INVISIBLE rather than GONE keeps the slider's space, so the layout does not
                // shift when switching effects.
                pitchParent.setVisibility(View.INVISIBLE);
                paramHandler.getParamData().setSoundEffectId(((MusicEffectInfo) item).getTypeId());
                if (mediaObject != null) {
                    mediaObject.setMusicFilterType(MusicFilterType.valueOf(((MusicEffectInfo) item).getTypeId()));
                }

                // A preset effect resets pitch to the middle: progress becomes 100 * 0.5 = 50 and
                // the label shows "50".
                pitch = 0.5F;
                savedPitch = 0.5F;
                seekBar.setProgress((int) ((float) seekBar.getMax() * pitch));
                pitchText.setText(Integer.toString(seekBar.getProgress()));
                if (callBack != null) {
                    callBack.onEffectSelected();
                }

                if (effectChangeListener != null) {
                    effectChangeListener.onChange();
                }
            }

        });
        recyclerView.setAdapter(adapter);
        ArrayList effectList = createEffectList();
        int currentEffectId;
        // Without a param handler, selectedIndex keeps its default of 1 and initialIndex stays 0.
        if (paramHandler != null) {
            if (mediaObject == null) {
                currentEffectId = paramHandler.getParamData().getSoundEffectId();
                selectedIndex = findEffectIndex(effectList, currentEffectId);
            } else {
                MusicFilterType musicEffectId = mediaObject.getMusicFilterType();
                // A media object with no filter yet is treated as the normal effect.
                if (musicEffectId == null) {
                    musicEffectId = MusicFilterType.MUSIC_FILTER_NORMAL;
                }

                // Matches on the ordinal because every list entry's type id is an enum ordinal.
                selectedIndex = findEffectIndex(effectList, musicEffectId.ordinal());
            }
            initialIndex = selectedIndex;
        }
        adapter.setEffects(effectList, selectedIndex);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending delayed run so the pitch is not applied after the view is gone.
        handler.removeCallbacks(pitchRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cancel icon is hidden, although its click listener is still set below.
        getChildView(R.id.ivCancel).setVisibility(View.GONE);
        getChildView(R.id.ivSure).setOnClickListener((v) -> {
            confirmSelection();
        });
        getChildView(R.id.ivCancel).setOnClickListener((v) -> {
            onCancel4();
        });
        // For example, a saved pitch of 0.3 with max 100 gives progress 30, shown as "30".
        int progress = (int) (savedPitch * (float) seekBar.getMax());
        pitchText.setText(Integer.toString(progress));
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the pitch; setProgress calls made in code also trigger
                // this callback but are ignored here.
                if (fromUser) {
                    pitch = (float) progress / (float) MusicEffectFragment.this.seekBar.getMax();
                    handler.removeCallbacks(pitchRunnable);
                    // Each change cancels the previous post, so the pitch is applied only after
                    // the slider rests for 200 ms.
                    handler.postDelayed(pitchRunnable, 200L);
                    pitchText.setText(Integer.toString(progress));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                pitchText.setText(Integer.toString(seekBar.getProgress()));
                // On release the final value is applied at once, not after the 200 ms delay.
                pitch = (float) seekBar.getProgress() / (float) seekBar.getMax();
                handler.removeCallbacks(pitchRunnable);
                handler.post(pitchRunnable);
            }
        });
    }

    /**
     * Returns the first entry whose type id matches; with no match it falls back to 0, the custom
     * entry.
     */
    private int findEffectIndex(ArrayList list, int effectId) {
        int size = list.size();

        for (int i = 0; i < size; ++i) {
            if (((MusicEffectInfo) list.get(i)).getTypeId() == effectId) {
                return i;
            }
        }

        return 0;
    }

    public final void updateBottomMenuVisibility() {
        getChildView(R.id.rlBottomMenu).setVisibility(hideBottomMenu ? View.GONE : View.VISIBLE);
    }

    /**
     * The order matters: the click handler treats index 0 as custom, and the titles array must
     * hold at least 13 entries.
     */
    private ArrayList createEffectList() {
        ArrayList list = new ArrayList();
        String[] effectTitles = getResources().getStringArray(R.array.vepub_music_filter_titles);
        list.add(new MusicEffectInfo(effectTitles[0], MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal()));
        list.add(new MusicEffectInfo(effectTitles[1], MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()));
        list.add(new MusicEffectInfo(effectTitles[2], MusicFilterType.MUSIC_FILTER_BOY.ordinal()));
        list.add(new MusicEffectInfo(effectTitles[3], MusicFilterType.MUSIC_FILTER_GIRL.ordinal()));
        list.add(new MusicEffectInfo(effectTitles[4], MusicFilterType.MUSIC_FILTER_MONSTER.ordinal()));
        list.add(new MusicEffectInfo(effectTitles[5], MusicFilterType.MUSIC_FILTER_CARTOON.ordinal()));
        list.add(new MusicEffectInfo(effectTitles[6], MusicFilterType.MUSIC_FILTER_REVERB.ordinal()));
        list.add(new MusicEffectInfo(effectTitles[7], MusicFilterType.MUSIC_FILTER_ECHO.ordinal()));
        list.add(new MusicEffectInfo(effectTitles[8], MusicFilterType.MUSIC_FILTER_ROOM.ordinal()));
        list.add(new MusicEffectInfo(effectTitles[9], MusicFilterType.MUSIC_FILTER_DANCE.ordinal()));
        list.add(new MusicEffectInfo(effectTitles[10], MusicFilterType.MUSIC_FILTER_KTV.ordinal()));
        list.add(new MusicEffectInfo(effectTitles[11], MusicFilterType.MUSIC_FILTER_FACTORY.ordinal()));
        list.add(new MusicEffectInfo(effectTitles[12], MusicFilterType.MUSIC_FILTER_ARENA.ordinal()));
        return list;
    }

    public float getCurrentPitch() {
        return pitch;
    }

    public interface IMusicEffectCallBack {
        void onEffectSelected();
    }

    public interface IEffectChange {
        void onChange();
    }
}
