/*
 * Runs the lite editor's bottom menu. It installs a LiteEditMenuFragment into ll_menu and receives
 * its button events through menuListener. Each event is either forwarded to the host's
 * OnMenuHandleListener or opens one lazily created tool panel in ll_menu_fragment. Only one panel
 * is current at a time: commitFragment hides the previous panel, records the new one in
 * currentFragment and asks the host to refresh the timeline. The constructor also starts loading
 * sound categories into sortedSounds when both sound URLs are set, and release drops the
 * references held here.
 */
package com.pelvovik.activity.lite.handler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.activity.lite.fragment.LiteEditMenuFragment;
import com.pelvovik.activity.lite.listener.LiteVideoMenuHandlerListener;
import com.pelvovik.activity.lite.listener.OnLiteEditMenuListener;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.AudioDiluteFragment;
import com.pelvovik.fragment.edit.AudioFragment;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.EqualizerFragment;
import com.pelvovik.fragment.edit.KadianFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.edit.NoiseFragment;
import com.pelvovik.fragment.edit.SoundFragment;
import com.pelvovik.fragment.edit.SpeedCurveFragment;
import com.pelvovik.fragment.edit.SpeedFragment;
import com.pelvovik.fragment.edit.TransitionFragment;
import com.pelvovik.fragment.edit.VoiceChangerFragment;
import com.pelvovik.fragment.edit.VolumeFragment;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.mvp.model.SortModel;
import com.alvaza.models.Transition;

import java.util.ArrayList;

public class LiteEditMenuHandler implements LiteVideoMenuHandlerListener {

    /**
     * Callbacks the host supplies. Several panel handlers cast getCurrent to SoundInfo, so when
     * dilute, noise, equalizer, volume, voice change or speed (display mode 4) is opened, it must
     * return a SoundInfo or null, or the cast throws ClassCastException.
     */
    public interface OnMenuHandleListener {
        void pausePlayback();
        void finishEditing();
        boolean hasSelection();
        void splitClip();

        void undo();
        void redo();

        void setTimelineLocked(boolean locked);
        void unlockTimeline();

        void onDelete();
        void onCopy();

        void refreshTimeline();

        Object getCurrent();
        TimeDataInfo getTimeData();
    }

    public final Context context;
    public FragmentManager fragmentManager;
    public final View rootView;

    public UIConfiguration uiConfig;
    /**
     * Filled later by the SortModel callback started in the constructor. It is passed to
     * SoundFragment.newInstance only when that panel is first created, and release sets it to
     * null.
     */
    public ArrayList sortedSounds = new ArrayList();
    public final EditDataHandler editDataHandler;
    public final OnMenuHandleListener menuHandleListener;
    /**
     * Panel last shown by commitFragment, or null when none is shown. showFragmentIfChanged
     * compares against it by reference to skip re-showing a panel.
     */
    public BaseFragment currentFragment;

    public LiteEditMenuFragment menuFragment;
    public VolumeFragment volumeFragment;
    public VoiceChangerFragment voiceChangerFragment;
    public SpeedFragment speedFragment;
    public SpeedCurveFragment speedCurveFragment;

    public MusicFragment musicFragment;
    public SoundFragment soundFragment;
    public KadianFragment kadianFragment;
    public EqualizerFragment equalizerFragment;
    public NoiseFragment noiseFragment;
    public AudioDiluteFragment audioDiluteFragment;
    public AudioFragment audioFragment;
    public TransitionFragment transitionFragment;


    /**
     * setMenuVisible(false) runs before the URL check, so the menu fragment is installed hidden
     * even when the sound request is skipped. uiConfig is dereferenced right away, so the SDK must
     * return a non-null configuration.
     */
    public LiteEditMenuHandler(Activity context, View rootView, EditDataHandler editDataHandler,
                               FragmentManager fragmentManager, OnMenuHandleListener menuHandleListener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.rootView = rootView;
        this.uiConfig = SdkEntry.getSdkService().getUIConfig();

        this.editDataHandler = editDataHandler;
        this.menuHandleListener = menuHandleListener;
        setMenuVisible(false);

        // The category request needs both URLs. If either one is empty, no request is made and
        // sortedSounds stays empty.
        if(TextUtils.isEmpty(uiConfig.soundTypeUrl) || TextUtils.isEmpty(uiConfig.soundUrl)) return;
        SortModel sortModel = new SortModel(context, uiConfig.soundTypeUrl, uiConfig.soundUrl,
                "audio", new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList tabList) {
                // The null check covers a callback that arrives after release has set sortedSounds
                // to null. Load failures are ignored and leave the list as it was.
                if(sortedSounds != null && tabList != null)
                    sortedSounds.addAll(tabList);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        sortModel.getApiSort();
    }

    /**
     * 主菜单事件监听
     */
    public final OnLiteEditMenuListener menuListener = new OnLiteEditMenuListener() {
        @Override
        public void onExtractMusic() {
            // The picker opens only while the host reports a selection; otherwise the tap does
            // nothing.
            if(menuHandleListener.hasSelection()){
                SelectMediaActivity.launchForResult(context, 616);
            }
        }

        @Override
        public void onDilute() {
            if(audioDiluteFragment == null)
                audioDiluteFragment = AudioDiluteFragment.newInstance();
            // The cached panel gets the host's current item on every tap, so reopening it after
            // the selection changes binds the new item.
            audioDiluteFragment.setSoundInfo((SoundInfo) menuHandleListener.getCurrent());
            showFragmentIfChanged(audioDiluteFragment);
        }

        @Override
        public void onMusic() {
            if(menuHandleListener.hasSelection()) {
                if (musicFragment == null)
                    musicFragment = MusicFragment.newInstance(uiConfig.soundTypeUrl, uiConfig.soundUrl);
                // Music goes through commitFragment directly, so it has no slide animation and is
                // committed again even when it is already the current panel.
                commitFragment(musicFragment, true, false);
            }
        }

        @Override
        public void onSoundEffect() {
            if(menuHandleListener.hasSelection()){
                if (soundFragment == null) {
                    // sortedSounds is handed over only at first creation.
                    soundFragment = SoundFragment.newInstance(uiConfig.soundUrl, sortedSounds);
                }
                showFragmentIfChanged(soundFragment);
            }
        }

        @Override
        public void onPlantedPoint() {
            if (kadianFragment == null) {
                kadianFragment = KadianFragment.newInstance();
            }
            TimeDataInfo timeDataInfo = menuHandleListener.getTimeData();
            // With no time data, the panel is still created but is neither bound nor shown.
            if (timeDataInfo != null) {
                kadianFragment.bindTimeData(timeDataInfo);
                showFragmentIfChanged(kadianFragment);
            }
        }

        @Override
        public void onCurveSpeed() {
            if (speedCurveFragment == null) {
                speedCurveFragment = SpeedCurveFragment.newInstance();
            }
            // Curve speed is committed with cancelable false, which leaves the container not
            // clickable, and with animation. It bypasses the same-panel check.
            commitFragment(speedCurveFragment, false, true);
        }

        @Override
        public void onSpeed() {
            if(speedFragment == null){
                speedFragment = SpeedFragment.newInstance();
            }
            // In display mode 4 the panel is bound to the current item as a SoundInfo. In any
            // other mode it only refreshes its view and duration text.
            if (editDataHandler.getDisplayMode() == 4) {
                speedFragment.bindSound((SoundInfo) menuHandleListener.getCurrent());
            } else {
                speedFragment.refreshView();
                speedFragment.updateDurationText();
            }
            showFragmentIfChanged(speedFragment);
        }

        @Override
        public void onVoiceChange() {
            if (voiceChangerFragment == null) {
                voiceChangerFragment = VoiceChangerFragment.newInstance();
            }
            voiceChangerFragment.setSoundInfo((SoundInfo) menuHandleListener.getCurrent());
            showFragmentIfChanged(voiceChangerFragment);
        }

        @Override
        public void onCopy() {
            menuHandleListener.onCopy();
        }

        @Override
        public void onDelete() {
            menuHandleListener.onDelete();
        }

        @Override
        public void onPausePlayback() {
            menuHandleListener.pausePlayback();
        }

        @Override
        public void onUndo() {
            menuHandleListener.undo();
        }

        @Override
        public void onRedo() {
            menuHandleListener.redo();
        }

        @Override
        public void onAudio() {
            if(menuHandleListener.hasSelection()) {
                if (audioFragment == null) {
                    audioFragment = AudioFragment.newInstance();
                }
                showFragmentIfChanged(audioFragment);
            }
        }

        @Override
        public void onUnlockTimeline() {
            // This is the only callback that null-checks menuHandleListener; the others call it
            // directly.
            if (menuHandleListener != null) {
                menuHandleListener.unlockTimeline();
            }
        }

        @Override
        public void onLockTimeline() {
            menuHandleListener.setTimelineLocked(true);
        }

        @Override
        public void onReleaseTimelineLock() {
            menuHandleListener.setTimelineLocked(false);
        }

        @Override
        public void onSplit() {
            menuHandleListener.splitClip();
        }

        @Override
        public void onNoise() {
            if (noiseFragment == null)
                noiseFragment = NoiseFragment.newInstance();
            noiseFragment.setSoundInfo((SoundInfo) menuHandleListener.getCurrent());
            showFragmentIfChanged(noiseFragment);
        }

        @Override
        public void onEqualizer() {
            if(equalizerFragment == null)
                equalizerFragment = EqualizerFragment.newInstance();
            equalizerFragment.setSoundInfo((SoundInfo) menuHandleListener.getCurrent());
            showFragmentIfChanged(equalizerFragment);
        }

        @Override
        public void onVolume() {
            if(volumeFragment == null)
                volumeFragment = VolumeFragment.newInstance();
            volumeFragment.setSoundInfo(editDataHandler.getDisplayMode(), (SoundInfo) menuHandleListener.getCurrent());
            showFragmentIfChanged(volumeFragment);
        }

        @Override
        public void onMenuValueChanged(float value) {
            // Routes the menu's slider value to whichever of the two panels is current and ignores
            // it otherwise. For example, with KadianFragment current, a value of 2.5 becomes
            // scrollToTime(2.5).
            if (kadianFragment != null && currentFragment instanceof KadianFragment) {
                kadianFragment.scrollToTime(value);
            } else if (audioFragment != null && currentFragment instanceof AudioFragment) {
                audioFragment.updateRecordTime(value);
            }
        }

        @Override
        public void onMute() {
            // The volume panel's mute button switches the clips' sound; the panel re-reads the
            // mix factor afterwards.
            editDataHandler.setMediaMute(!editDataHandler.isMediaMute());
            // The timeline is refreshed after the mute flag is flipped, so it reflects the new
            // state.
            menuHandleListener.refreshTimeline();
        }

        // The clip-edit row (rotate, mirror, crop) and the back arrow of a sub menu only switch the
        // menu fragment's own panel; the lite handler has nothing to do for them.
        @Override
        public void onRotate() {
        }

        @Override
        public void onMirrorHorizontal() {
        }

        @Override
        public void onMirrorVertical() {
        }

        @Override
        public void onCrop() {
        }

        @Override
        public void onBackToSubMenu() {
        }

        @Override
        public void onCancel() {
            // The menu is hidden before the host is told to finish editing.
            setMenuVisible(false);
            if (menuHandleListener != null) {
                menuHandleListener.finishEditing();
            }
        }
    };

    /**
     * 切换fragment
     * @param fragment
     */
    public final void showFragmentIfChanged(BaseFragment fragment) {
        // Asking for the panel that is already current does nothing, so the slide-in animation is
        // not replayed.
        if(fragment == null || currentFragment == fragment) return;
        commitFragment(fragment, true, true);
    }

    /**
     * cancelable sets whether the panel container is clickable, and isAnim decides whether it
     * slides in from the bottom.
     */
    public final void commitFragment(BaseFragment fragment, boolean cancelable, boolean isAnim) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction ftTran = fragmentManager.beginTransaction();
        //隐藏当前的fragment
        if (currentFragment != null) {
            ftTran.hide(currentFragment);
        }
        // A panel not yet attached is added to ll_menu_fragment. One already attached is only
        // shown again, so its views stay as they were when it was hidden.
        if (!fragment.isAdded()) {
            ftTran.remove(fragment);
            ftTran.add(R.id.ll_menu_fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            ftTran.show(fragment).commitAllowingStateLoss();
        }
        // The container is made visible on every commit because hideCurrentFragment sets it to
        // GONE.
        rootView.findViewById(R.id.ll_menu_fragment).setVisibility(View.VISIBLE);
        if(isAnim) {
            Animation transAnin = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
            rootView.findViewById(R.id.ll_menu_fragment).startAnimation(transAnin);
        }
        rootView.findViewById(R.id.ll_menu_fragment).setClickable(cancelable);
        // currentFragment is updated before the host refresh, so the host sees the new panel as
        // current.
        currentFragment = fragment;
        menuHandleListener.refreshTimeline();
    }

    public LiteEditMenuFragment getMenuFragment() {
        return menuFragment;
    }

    /**
     * 隐藏当前fragment。
     */
    public void hideCurrentFragment() {
        // Clearing currentFragment afterwards lets showFragmentIfChanged show the same panel again
        // on the next tap.
        if(currentFragment != null){
            fragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = null;
        rootView.findViewById(R.id.ll_menu_fragment).setVisibility(View.GONE);
    }

    public void setMenuVisible(boolean visible) {
        // The menu fragment is created and wired to menuListener once; later calls only toggle
        // ll_menu's visibility. After release clears menuFragment, the next call creates a new
        // one.
        if(menuFragment == null){
            menuFragment = new LiteEditMenuFragment();
            menuFragment.setListener(menuListener);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.ll_menu, menuFragment);
            ft.commitAllowingStateLoss();
        }
        int vis = visible ? View.VISIBLE : View.GONE;
        if(rootView != null) {
            rootView.findViewById(R.id.ll_menu).setVisibility(vis);
        }

    }

    public int getCurrentFragmentState() {
        // Returns the current panel's onBackPressed result, or 0 when no panel is shown.
        return currentFragment != null ? currentFragment.onBackPressed() : 0;
    }

    public void resetMenuFragment() {
        // Requires menuFragment, which setMenuVisible creates and release clears.
        menuFragment.onBackPressed();
    }

    public void setMenuProgress(int key) {
        // Passes the key to the menu fragment as if that menu item had been tapped; menuFragment
        // must be set.
        menuFragment.handleMenuClick(key);
    }

    public void release() {
        // Clears the current panel, the menu fragment, three of the panel fields and the sound
        // list. Setting sortedSounds to null makes a late category callback skip its add.
        currentFragment = null;
        menuFragment = null;

        volumeFragment = null;
        voiceChangerFragment = null;
        speedFragment = null;

        sortedSounds.clear();
        sortedSounds = null;
    }

    public void applyTransition(float percent, Transition transition) {
        // The transition panel is created once with the configured transition URLs and minimum
        // version.
        if (transitionFragment == null) {
            transitionFragment = TransitionFragment.newInstance(uiConfig.transitionUrl,
                    uiConfig.mResTypeUrl, uiConfig.mMinVerTransition);
        }
        // The editor's percent and transition are applied before showing, so a panel that is
        // already current still receives them even though showFragmentIfChanged then does nothing.
        transitionFragment.applyTransitionFromEditor(percent, transition);
        showFragmentIfChanged(transitionFragment);
    }
}
