/*
 * Hosts the music flow of the beats demo inside one fragment container that showFragment swaps. A
 * sound picked in MusicSelectedFragment arrives through onSoundSelected, is trimmed in
 * MusicTrimFragment and is then used in BeatsFragment. The fragments read the shared musicInfo
 * back through getMusicInfo and getSoundInfo. From the beats screen the activity launches
 * BeatsActivity under request 100, and a media list returned under request 200 becomes scenes for
 * the editor under request 102. Results of 100 and 102 are passed on to this activity's caller
 * before it finishes.
 */
package com.pelvovik.demo.beats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.MainEditIntentHelper;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.BeatsListener;
import com.pelvovik.demo.beats.listener.TrimListener;
import com.pelvovik.demo.music.MusicManager;
import com.pelvovik.demo.music.MusicSelectedFragment;
import com.pelvovik.demo.music.OnMusicListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.AlvaZa;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;

public class MusicActivity extends BaseActivity implements BeatsListener, OnMusicListener, TrimListener {
    public FrameLayout fragmentContainer;
    /**
     * The sound being worked on; it is null until a sound is selected and again after resetState,
     * and a non-null value makes back ask for confirmation before leaving.
     */
    public SoundInfo musicInfo;
    public BeatsFragment beatsFragment;
    public MusicTrimFragment trimFragment;
    /**
     * The fragment last shown by showFragment; onClose, onTrim and onBackPressed compare it by
     * identity with beatsFragment and trimFragment to choose what to do.
     */
    public BaseFragment currentFragment;

    private void init() {
        fragmentContainer = (FrameLayout) findViewCast(R.id.fragment);
        resetState();
    }

    private void showFragment(BaseFragment fragment) {
        // Nothing happens when the fragment is already current or null, so repeated calls add no
        // transactions.
        if (currentFragment != fragment && fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (currentFragment != null)
                transaction.hide(currentFragment);
            // An added fragment is only unhidden; a new one is attached to the R.id.fragment
            // container and shown in the same transaction.
            if (fragment.isAdded())
                transaction.show(fragment);
            else {
                transaction.remove(fragment);
                transaction.add(R.id.fragment, fragment).show(fragment);
            }
            transaction.commitAllowingStateLoss();
            currentFragment = fragment;
        }
    }

    /**
     * 启动
     *
     * @param activity    对象
     * @param requestCode 请求码
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MusicActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 重置
     */
    private void resetState() {
        // With both fragment references dropped, the next selection builds new fragments, and
        // onSoundSelected goes to trimming first because beatsFragment is null.
        beatsFragment = null;
        trimFragment = null;
        musicInfo = null;
        // currentFragment still points at the old fragment here, so showFragment hides it before
        // adding a fresh picker.
        fragmentContainer.removeAllViews();
        showFragment(MusicSelectedFragment.newInstance());
    }

    private void showExitConfirm() {
        SysAlertDialog.createAlertDialog(
                this,
                getString(com.dalrivio.camera.R.string.vecamera_tips),
                getString(R.string.cancel_all_changed),
                getString(com.dalrivio.common.R.string.cancel), R.color.sub_menu_bgcolor, (dialog, which) -> {
                    dialog.dismiss();
                },
                getString(R.string.sure), R.color.sub_menu_bgcolor, (dialog, which) -> {
                    dialog.dismiss();
                    // Confirming finishes the activity without setting a result; cancel only
                    // closes the dialog.
                    finish();
                }, false, null).show();
    }

    @Override
    public SoundInfo getMusicInfo() {
        return musicInfo;
    }

    @Override
    public void onClose() {
        // Closing the trim screen returns to an existing beats screen; only when no beats screen
        // exists yet does it fall through to back handling.
        if (currentFragment == trimFragment && beatsFragment != null) {
            showBeatsFragment();
        } else
            onBackPressed();
    }

    @Override
    public void onTrim() {
        if (musicInfo != null) {
            // On the beats screen, BeatsActivity gets a copy of the sound under request 100; from
            // the trim screen it moves on to beats. With no sound selected nothing happens.
            if (currentFragment == beatsFragment) {
                BeatsActivity.launch(this, musicInfo.copy(), 100);
            } else showBeatsFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized AlvaZa engine the activity closes before any layout is set, so no
        // fragment is created.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_music);
        loadData();
    }

    public void loadData() {
        // Nothing to load (the list handed to the loader was empty): the layout is set up at once.
        initLayout();
    }

    public void initLayout() {
        init();
    }

    @Override
    public void onApply() {
        resetState();
    }

    @Override
    public SoundInfo getSoundInfo() {
        return musicInfo;
    }

    /**
     * 显示节拍fragment
     */
    public final void showBeatsFragment() {
        if (beatsFragment == null)
            beatsFragment = BeatsFragment.newInstance();
        beatsFragment.clearBeats();
        showFragment(beatsFragment);
    }

    /**
     * 显示音乐修剪
     */
    public final void showTrimFragment() {
        if (trimFragment == null)
            trimFragment = MusicTrimFragment.newInstance();
        trimFragment.updateViews();
        showFragment(trimFragment);
    }

    /**
     * 应用至编辑
     *
     * @param mediaList 媒体列表
     */
    public final void applyReplacedMedia(ArrayList<MediaObject> mediaList) {
        // Nothing is applied until a beats screen exists, because the slot durations come from its
        // replace medias.
        if (beatsFragment == null) return;
        ArrayList<Scene> sceneList = new ArrayList<>();
        ArrayList<ReplaceMedia> replaceMedias = beatsFragment.getReplaceMedias();
        if (replaceMedias != null && !replaceMedias.isEmpty()) {
            Scene scene;
            // Slot i takes mediaList item i, so mediaList needs at least as many items. A video is
            // cut to the slot duration from 0, other media get it as their intrinsic duration, and
            // each media gets a Scene of its own. A null or empty replace list sends an empty
            // scene list.
            for (int i = 0; i < replaceMedias.size(); i++) {
                scene = new Scene();
                MediaObject mediaObject = mediaList.get(i);
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    mediaObject.setTimeRange(0, Utils.intMillisToSeconds(replaceMedias.get(i).getDuration()));
                } else
                    mediaObject.setIntrinsicDuration(Utils.intMillisToSeconds(replaceMedias.get(i).getDuration()));
                scene.addMedia(mediaList.get(i));
                sceneList.add(scene);
            }
        }
        // The editor gets a copy of musicInfo with line time from 0 to its full duration;
        // musicInfo must be non-null here.
        SoundInfo soundInfo = musicInfo.copy();
        soundInfo.setLineTime(0, Utils.floatToMillis(musicInfo.getDuration()));
        MainEditIntentHelper.startEditWithSound(this, sceneList, soundInfo, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is BeatsActivity: a non-empty edit_result is handed to this activity's
        // caller and the activity closes, otherwise it stays open.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                String result = data.getStringExtra("edit_result");
                if (!TextUtils.isEmpty(result)) {
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<MediaObject> mediaList = data.getParcelableArrayListExtra("extra_media_list");
                if (mediaList != null) {
                    applyReplacedMedia(mediaList);
                    return;
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK && data != null) {
                setResult(RESULT_OK, data);
            } else setResult(RESULT_CANCELED);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            // A current fragment whose getDefaultLayoutId is not -1 consumes back;
            // MusicEditFragment always returns -1.
            if (currentFragment.getDefaultLayoutId() != -1)
                return;
            if (currentFragment == trimFragment) {
                // The return value is unused; in MusicTrimFragment this call pauses the preview.
                // Back from trimming then drops the sound and restarts at the picker.
                trimFragment.getDefaultLayoutId();
                musicInfo = null;
                resetState();
                return;
            }
        }
        // With a sound selected, leaving asks for confirmation first; with none, the default back
        // behaviour runs.
        if (musicInfo != null)
            showExitConfirm();
        else
            super.onBackPressed();
    }

    @Override
    public void onSoundSelected(SoundInfo soundInfo) {
        musicInfo = soundInfo;
        MusicManager.getInstance().stopPlayer();
        // A first selection goes to trimming; once a beats screen exists, a new sound goes
        // straight to it.
        if (beatsFragment == null)
            showTrimFragment();
        else showBeatsFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        MusicManager.getInstance().stopPlayer();
    }
}
