/*
 * Edits the volume and audio fades of one target at a time: the current scene's first media, a
 * collage's media object, the music of a sticker's first entry, a chosen sound, or the project's
 * master volume when no sound is given. A setter or refreshView picks the mode and target and
 * seeds the bars, while initViews does the same seeding when the views are first built. The bar
 * listeners then write each drag straight into the target and ask the host to refresh, and the
 * first touch of any bar records a single undo step. The confirm button keeps the live edits,
 * while back writes the values captured at load time over the target. That revert works only
 * because the drag listeners never assign those captured fields.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;

import java.util.List;

public class VolumeFragment extends BaseFragment {
    /**
     * Host activity, taken from the context in onAttach; parameters, preview refresh, undo,
     * playback and closing the panel all go through it.
     */
    private VideoHandlerListener videoHandler;

    private LinearLayout volumeLayout, fadeLayout;

    private ExtSeekBar2 volumeSeekBar, fadeInSeekBar, fadeOutSeekBar;

    private ExtButton volumeButton, fadeButton;

    private TextView volumeText, fadeInText, fadeOutText;

    /**
     * Snapshot of the target's factor and fades taken when it is loaded. Listeners only use local
     * values and never assign these fields, so onBackPressed can write them back to undo a
     * session. The pad text views also show them.
     */
    private int mixFactor;
    private float fadeInValue;
    private float fadeOutValue;

    private View maskView;

    private Scene scene;

    private CollageInfo collageInfo;

    private MediaObject mediaObject;

    /**
     * Starts at 0, which matches none of the MODE_ constants, so no listener branch acts until a
     * setter assigns a mode.
     */
    private int mode = 0;

    private SoundInfo soundInfo;

    private StickerInfo stickerInfo;

    /**
     * Upper end of the fade range: a fade bar at its maximum stands for this value, and stored
     * fades are divided by it to get a bar position.
     */
    private final static float maxValue = 10;


    /**
     * 内置音频
     */
    private final static int MODE_SCENE = 1;

    /**
     * 贴纸
     */
    private final static int MODE_STICKER = 3;

    /**
     * 音乐
     */
    private final static int MODE_MUSIC = 4;

    /**
     * 画中画
     */
    private final static int MODE_COLLAGE = 5;

    /**
     * Built in onCreateView from videoHandler. It is used only when a volume drag ends, to rebuild
     * the mix keyframes of a sound or of sticker music.
     */
    private EditKeyframeHandler keyframeHandler;

    /**
     * Makes showAdjustPrompt record at most one undo step per session, and tells onBackPressed
     * whether a revert is needed. It is cleared when the fragment is shown again and when a scene
     * refresh happens.
     */
    private boolean promptShown = false;

    /**
     * Read from the SDK UI config in onCreateView. It picks the layout, and it decides whether the
     * numeric text views exist, since they are looked up only for the pad layout.
     */
    private boolean isPad = false;

    public static VolumeFragment newInstance() {
        return new VolumeFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement VideoHandlerListener; any other context fails here with
        // a ClassCastException.
        videoHandler = (VideoHandlerListener) context;
    }

    /**
     * Points the panel at a collage's media object and drops any sound or sticker target. Before
     * the views exist only the fields change, and initViews later seeds the bars from mediaObject.
     * Once the views exist, the factor is fed to the bar unscaled and each fade becomes a fraction
     * of maxValue. For example, a fade-in of 2.5 on a bar with a max of 100 gives progress 25.
     */
    public void setCollageInfo(int mode, CollageInfo collageInfo) {
        this.soundInfo = null;
        this.mode = mode;
        mediaObject = null;
        stickerInfo = null;
        this.collageInfo = collageInfo;
        mediaObject = collageInfo.getMediaObject();
        if (volumeSeekBar != null && fadeInSeekBar != null && this.fadeOutSeekBar != null) {
            // The defaults are overwritten right away by the media's own values; they only matter
            // if a getter returns a default itself.
            resetValues();
            mixFactor = mediaObject.getMixFactor();
            fadeInValue = mediaObject.getAudioFadeIn();
            fadeOutValue = mediaObject.getAudioFadeOut();
            // A proportion of 1 goes with bars that receive the factor directly; the master-volume
            // path uses 0.2 together with its 0..500 scale.
            volumeSeekBar.setProportion(1F);
            volumeSeekBar.setProgress(mixFactor);
            this.fadeInSeekBar.setProgress((int) ((fadeInValue / maxValue) * this.fadeInSeekBar.getMax()));
            this.fadeOutSeekBar.setProgress((int) (fadeOutValue / maxValue * this.fadeOutSeekBar.getMax()));
        }
        if (isPad) {
            volumeText.setText(Integer.toString(mixFactor));
            fadeInText.setText(Float.toString(fadeInValue));
            fadeOutText.setText(Float.toString(fadeOutValue));
        }
    }

    /**
     * Defaults are a factor of 100 and no fades. They are used when a new target is loaded and for
     * image scenes, which carry no audio.
     */
    private void resetValues() {
        mixFactor = 100;
        fadeInValue = 0;
        fadeOutValue = 0;
    }

    /**
     * 调节时弹窗提示语
     */
    private void showAdjustPrompt() {
        // Called from every bar's touch start, and the guard keeps the whole session to one undo
        // step. Each mode passes its own code to recordUndoWithMode. In music mode the sound's
        // mode value is forwarded only when it is 32, 33 or 34, and with no sound the generic
        // adjust label is paired with 60.
        if (!promptShown) {
            if (mode == MODE_SCENE) {
                videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_volume), 1);
            } else if (mode == MODE_MUSIC) {
                if (soundInfo != null) {
                    if (soundInfo.getMode() == 32) {
                        videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_volume), 32);
                    } else if (soundInfo.getMode() == 33) {
                        videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_volume), 33);
                    } else if (soundInfo.getMode() == 34) {
                        videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_volume), 34);
                    }
                } else {
                    videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust), 60);
                }
            } else if (mode == MODE_COLLAGE) {
                if (mediaObject != null) {
                    videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_volume), 5);
                }
            } else if (mode == MODE_STICKER) {
                if (stickerInfo != null) {
                    videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_volume), 3);
                }
            }
            // Set even when no branch recorded anything, for example collage mode with no media
            // object or an unmatched sound mode, so later touches do not try again.
            promptShown = true;
        }
    }

    @Override
    public int onBackPressed() {
        // Only a touched session needs reverting. checkpointUndo runs first, then the snapshot
        // fields are written over what the drags applied. For example, a scene loaded at factor
        // 100 and dragged to 180 goes back to 100, along with its fades.
        if(promptShown){
            videoHandler.getParamHandler().checkpointUndo();
            if (mode == MODE_SCENE) {
                if (this.scene != null) {
                    // Scene mode always acts on the first media of the scene, matching the drag
                    // listener and the seeding code.
                    MediaObject mediaObject = this.scene.getAllMedia().get(0);
                    mediaObject.setMixFactor(mixFactor);
                    mediaObject.setAudioFadeIn(fadeInValue);
                    mediaObject.setAudioFadeOut(fadeOutValue);
                }
                videoHandler.refreshPreview();
            } else if (mode == MODE_MUSIC) {
                if (soundInfo != null) {
                    // For a sound only the factor is restored, and no preview refresh is asked for
                    // here; the master-volume branch below restores the project volume and
                    // refreshes the preview.
                    soundInfo.setMixFactor(mixFactor);
                } else {
                    videoHandler.getParamHandler().setVolume(mixFactor);
                    videoHandler.refreshPreview();
                }
            } else if (mode == MODE_COLLAGE) {
                if (mediaObject != null) {
                    mediaObject.setMixFactor(mixFactor);
                    mediaObject.setAudioFadeIn(fadeInValue);
                    mediaObject.setAudioFadeOut(fadeOutValue);
                    // refresh pushes the restored values into the collage media, as the drag
                    // listener does after each change.
                    mediaObject.refresh();
                }
            } else if (mode == MODE_STICKER) {
                if (stickerInfo != null) {
                    // Every music of the sticker's first entry gets the snapshot factor back.
                    List<Music> music = stickerInfo.getList().get(0).getAudioList();
                    if (music != null && music.size() > 0) {
                        for (Music m : music) {
                            m.setMixFactor(mixFactor);
                        }
                    }
                }
            }
        }
        // Targets are dropped on every exit, restored or not, so the next setter starts clean; the
        // host is then told to close the panel with false.
        this.scene = null;
        this.mediaObject = null;
        this.soundInfo = null;
        this.stickerInfo = null;
        videoHandler.onSure(false);
        return -1;
    }

    /**
     * The confirm path keeps the drag edits as they are: it drops the targets and notifies the
     * host without writing the snapshot back.
     */
    private void onSure() {
        this.scene = null;
        this.mediaObject = null;
        this.soundInfo = null;
        this.stickerInfo = null;
        videoHandler.onSure(false);
    }

    /**
     * Needs rootView inflated. It wires the tab buttons and the three bar listeners, then seeds
     * the bars from the mode and target set before the view was built, and finally decides which
     * menu and panel show. The text views exist only on pad, so every text update elsewhere is
     * guarded by isPad.
     */
    private void initViews() {
        volumeLayout = (LinearLayout) findView(R.id.ll_volume);
        fadeLayout = (LinearLayout) findView(R.id.fade_in_out);
        volumeSeekBar = (ExtSeekBar2) findView(R.id.sb_factor);
        fadeInSeekBar = (ExtSeekBar2) findView(R.id.sb_volume_in);
        fadeOutSeekBar = (ExtSeekBar2) findView(R.id.sb_volume_out);
        // On pad the bars' own prompt is hidden, and the text views looked up below show the
        // values instead.
        if(isPad){
            volumeSeekBar.setHidePrompt();
            fadeInSeekBar.setHidePrompt();
            fadeOutSeekBar.setHidePrompt();

        }

        volumeButton = (ExtButton) findView(R.id.btn_volume);
        fadeButton = (ExtButton) findView(R.id.btn_fade_in_out);

        maskView = findView(R.id.mask);


        if (isPad) {
            volumeText = (TextView) findView(R.id.tv_position_volume);
            fadeInText = (TextView) findView(R.id.tv_position_volume_in);
            fadeOutText = (TextView) findView(R.id.tv_position_volume_out);
        }
        // The two buttons act as tabs: each one shows its panel, hides the other and moves the
        // highlight through setMenuSelected.
        volumeButton.setOnClickListener(v -> {
            volumeLayout.setVisibility(View.VISIBLE);
            fadeLayout.setVisibility(View.GONE);
            setMenuSelected(true);
        });
        fadeButton.setOnClickListener(v -> {
            volumeLayout.setVisibility(View.GONE);
            fadeLayout.setVisibility(View.VISIBLE);
            setMenuSelected(false);
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied. The setProgress calls in the setters also fire this
                // callback, and this check ignores them.
                if (fromUser) {
                    if (mode == MODE_SCENE) {
                        if (scene == null) {
                            // The scene is fetched lazily if no setter, refresh or initViews has
                            // cached it yet.
                            scene = videoHandler.getCurrentScene();
                        }
                        // The factor scales to 0..200. For example, with a bar max of 100,
                        // progress 50 gives 100, and the full bar gives 200.
                        int value = (int) (((float) progress / seekBar.getMax()) * 200);
                        MediaObject mediaObject = scene.getAllMedia().get(0);
                        // A VideoOb tag is created on demand from the media path, so the tag and
                        // the media object both carry the new factor.
                        VideoOb videoOb = ((VideoOb) mediaObject.getTag());
                        if (videoOb == null) {
                            videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                            mediaObject.setTag(videoOb);
                        }
                        videoOb.setMixFactor(value);
                        mediaObject.setMixFactor(value);
                        // A muted project is unmuted before the preview is refreshed with the new
                        // factor.
                        if (videoHandler.getParamHandler().isMute()) {
                            videoHandler.getParamHandler().setMute(false);
                        }
                        videoHandler.refreshPreview();
                        if (isPad) {
                            volumeText.setText(Integer.toString(value));
                        }
                    } else if (mode == MODE_MUSIC) {
                        if (soundInfo != null) {
                            int value = (int) (((float) progress / seekBar.getMax()) * 200);
                            soundInfo.setMixFactor(value);
                            if (isPad) {
                                volumeText.setText(Integer.toString(value));
                            }
                        } else {
                            // Master volume uses a 0..500 scale, so progress 20 of 100 gives 100.
                            // A value of zero mutes the project, and any other value unmutes it.
                            int value = (int) (((float) progress / seekBar.getMax()) * 500);
                            videoHandler.getParamHandler().setVolume(value);
                            videoHandler.getParamHandler().setMute(value == 0);
                            videoHandler.refreshPreview();
                            if (isPad) {
                                volumeText.setText(Integer.toString(value));
                            }
                        }
                    } else if (mode == MODE_COLLAGE) {
                        // The value is computed before the null check, so the pad text still
                        // updates when no media object is set.
                        int value = (int) (((float) progress / seekBar.getMax()) * 200);
                        if (mediaObject != null) {
                            VideoOb videoOb = ((VideoOb) mediaObject.getTag());
                            if (videoOb == null) {
                                videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                                mediaObject.setTag(videoOb);
                            }
                            videoOb.setMixFactor(value);
                            mediaObject.setMixFactor(value);
                            // refresh applies the change to the collage media directly, without a
                            // full preview refresh.
                            mediaObject.refresh();
                        }
                        if (isPad) {
                            volumeText.setText(Integer.toString(value));
                        }
                    } else if (mode == MODE_STICKER) {
                        int value = (int) (((float) progress / seekBar.getMax()) * 200);
                        if (stickerInfo != null) {
                            // The factor goes both on the sticker and on every music of its first
                            // entry.
                            stickerInfo.setMixFactor(value);
                            List<Music> music = stickerInfo.getList().get(0).getAudioList();
                            if (music != null && music.size() > 0) {
                                for (Music m : music) {
                                    m.setMixFactor(value);
                                }
                            }
                        }
                        if (isPad) {
                            volumeText.setText(Integer.toString(value));
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, scene mode does nothing more. A sound rebuilds its mix keyframe and
                // the timeline, a collage replays its span, and a sticker pauses and re-syncs its
                // music.
                if (mode == MODE_SCENE) {

                } else if (mode == MODE_MUSIC) {
                    if (soundInfo != null) {
                        keyframeHandler.refreshSoundMixPoint(soundInfo,true);
                        videoHandler.refreshTimeline(false);
                    }
                } else if (mode == MODE_COLLAGE) {
                    if (mediaObject != null) {
                        // Replays the collage's own start..end span after the change; -1 is passed
                        // through as it stands.
                        videoHandler.playRange(-1, collageInfo.getStart(), collageInfo.getEnd());
                    }
                } else if (mode == MODE_STICKER) {
                    videoHandler.onVideoPause();
                    if (stickerInfo != null) {
                        List<Music> music = stickerInfo.getList().get(0).getAudioList();
                        if (music != null && music.size() > 0) {
                            for (Music m : music) {
                                // Each music's range is set from the sticker's timeline bounds
                                // through ms2s. The sticker's points are overwritten for each
                                // music, so they end up as those of the last music in the list.
                                m.setTimelineRange(MiscUtils.ms2s(stickerInfo.getTimeLineFrom()), MiscUtils.ms2s(stickerInfo.getTimeLineTo()));
                                stickerInfo.setPoints(m.getMixFactorPoints());
                                keyframeHandler.refreshMusicMixPoint(m,true);
                            }
                        }

                    }
                }
            }
        });
        //最大10s
        fadeInSeekBar.setProportion(maxValue);
        fadeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps the bar to 0..maxValue: progress 25 gives 25 * 10 / 100 = 2.5. Music
                    // mode has no branch here because its fade panel is hidden.
                    float result = progress * maxValue / 100;
                    if (mode == MODE_COLLAGE) {
                        collageInfo.getMediaObject().setAudioFadeIn(result);
                    } else if (mode == MODE_SCENE) {
                        // Reads the scene field directly, so it relies on initViews, a setter or
                        // refreshView having loaded it.
                        scene.getAllMedia().get(0).setAudioFadeIn(result);
                    } else if (mode == MODE_STICKER) {
                        if (stickerInfo != null) {
                            List<Music> music = stickerInfo.getList().get(0).getAudioList();
                            if (music != null && music.size() > 0) {
                                for (Music m : music) {
                                    // Keeps each music's current fade-out and replaces only its
                                    // fade-in.
                                    m.setFadeInOut(result, m.getFadeOutTime());
                                }
                            }
                        }
                    }
                    if (isPad) {
                        fadeInText.setText(Float.toString(result));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The same scaling as the fade-in bar, applied to the fade-out side of each target.
        fadeOutSeekBar.setProportion(maxValue);
        fadeOutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float result = (float) progress * maxValue / 100;
                    if (mode == MODE_COLLAGE) {
                        collageInfo.getMediaObject().setAudioFadeOut(result);
                    } else if (mode == MODE_SCENE) {
                        scene.getAllMedia().get(0).setAudioFadeOut(result);
                    } else if (mode == MODE_STICKER) {
                        if (stickerInfo != null) {
                            List<Music> music = stickerInfo.getList().get(0).getAudioList();
                            if (music != null && music.size() > 0) {
                                for (Music m : music) {
                                    // Keeps each music's current fade-in and replaces only its
                                    // fade-out.
                                    m.setFadeInOut(m.getFadeInTime(), result);
                                }
                            }
                        }
                    }
                    if (isPad) {
                        fadeOutText.setText(Float.toString(result));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // First seeding when the view is built, mirroring the setters for the mode chosen before
        // the fragment was shown.
        if (mode == MODE_MUSIC) {

            if (soundInfo == null) {
                mixFactor = videoHandler.getParamHandler().getVolume();
                volumeSeekBar.setProportion((float) 0.2);
                // The master volume is divided by 500 to get a bar position. For example, a volume
                // of 100 on a bar with a max of 100 gives progress 20.
                volumeSeekBar.setProgress((int) ((float) videoHandler.getParamHandler().getVolume() / 500 * volumeSeekBar.getMax()));
                if (isPad) {
                    volumeText.setText(Integer.toString(videoHandler.getParamHandler().getVolume()));
                }
            } else {
                mixFactor = soundInfo.getMixFactor();
                volumeSeekBar.setProportion(1F);
                volumeSeekBar.setProgress(soundInfo.getMixFactor());
                if (isPad) {
                    volumeText.setText(Integer.toString(soundInfo.getMixFactor()));
                }
            }
            // Sounds and master volume have no fades, so their fade panel stays hidden.
            fadeLayout.setVisibility(View.GONE);
        } else if (mode == MODE_COLLAGE) {
            if (mediaObject != null) {
                volumeSeekBar.setProportion(1F);
                mixFactor = mediaObject.getMixFactor();
                fadeInValue = mediaObject.getAudioFadeIn();
                fadeOutValue = mediaObject.getAudioFadeOut();
                volumeSeekBar.setProgress(mixFactor);
                fadeInSeekBar.setProgress((int) (fadeInValue / maxValue * fadeInSeekBar.getMax()));
                fadeOutSeekBar.setProgress((int) (fadeOutValue / maxValue * fadeOutSeekBar.getMax()));
                if (isPad) {
                    volumeText.setText(Integer.toString(mixFactor));
                    fadeInText.setText(Float.toString(fadeInValue));
                    fadeOutText.setText(Float.toString(fadeOutValue));
                }
                // Hidden here, but on pad the block below makes it visible again for scene and
                // collage.
                fadeLayout.setVisibility(View.GONE);
            }
        } else if (mode == MODE_SCENE) {
            if (scene == null) {
                scene = videoHandler.getCurrentScene();
            }
            // The scene's first media supplies all three seeded values.
            MediaObject mediaObject = scene.getAllMedia().get(0);
            mixFactor = mediaObject.getMixFactor();
            fadeInValue = mediaObject.getAudioFadeIn();
            fadeOutValue = mediaObject.getAudioFadeOut();
            volumeSeekBar.setProportion(1F);
            volumeSeekBar.setProgress(mediaObject.getMixFactor());
            fadeInSeekBar.setProgress((int) ((mediaObject.getAudioFadeIn() / maxValue) * fadeInSeekBar.getMax()));
            fadeOutSeekBar.setProgress((int) ((mediaObject.getAudioFadeOut() / maxValue) * fadeOutSeekBar.getMax()));
            if (isPad) {
                volumeText.setText(Integer.toString(mediaObject.getMixFactor()));
                fadeInText.setText(Float.toString(mediaObject.getAudioFadeIn()));
                fadeOutText.setText(Float.toString(mediaObject.getAudioFadeOut()));
            }
        } else if (mode == MODE_STICKER) {
            if (stickerInfo != null) {
                // Seeding reads only the first music, although the drags write to every music in
                // the list.
                List<Music> music = stickerInfo.getList().get(0).getAudioList();
                if (music != null && music.size() > 0) {
                    Music m = music.get(0);
                    mixFactor = m.getMixFactor();
                    fadeInValue = m.getFadeInTime();
                    fadeOutValue = m.getFadeOutTime();
                    volumeSeekBar.setProportion(1F);
                    volumeSeekBar.setProgress(m.getMixFactor());
                    fadeInSeekBar.setProgress((int) ((m.getFadeInTime() / maxValue) * fadeInSeekBar.getMax()));
                    fadeOutSeekBar.setProgress((int) ((m.getFadeOutTime() / maxValue) * fadeOutSeekBar.getMax()));
                    if (isPad) {
                        volumeText.setText(Integer.toString(m.getMixFactor()));
                        fadeInText.setText(Float.toString(m.getFadeInTime()));
                        fadeOutText.setText(Float.toString(m.getFadeOutTime()));
                    }
                }
            }
        }

        // Only scene and collage offer fades. On pad their fade panel is made visible directly,
        // and on phone the tab menu appears instead.
        if (mode == MODE_SCENE || mode == MODE_COLLAGE) {
            if (isPad) {
                fadeLayout.setVisibility(View.VISIBLE);
            } else {
                findView(R.id.menu).setVisibility(View.VISIBLE);
            }
        } else {
            findView(R.id.menu).setVisibility(View.GONE);
        }
        // On phone the panel always opens on the volume tab.
        if (!isPad) {
            volumeLayout.setVisibility(View.VISIBLE);
            fadeLayout.setVisibility(View.GONE);
            setMenuSelected(true);
        }
    }

    /**
     * Points the panel at a sound, or at master volume when the sound is null in music mode. It
     * clears the media and sticker targets and resets the snapshot. Once the views exist, a sound
     * with two or more mix keyframes gets its bar from the factor interpolated at the playhead.
     * With one keyframe its factor is used, and with none the sound's own factor.
     */
    public void setSoundInfo(int mode, SoundInfo soundInfos) {
        this.soundInfo = soundInfos;
        this.mode = mode;
        mediaObject = null;
        stickerInfo = null;
        resetValues();
        if (volumeSeekBar != null) {
            if (mode == MODE_MUSIC) {
                if (soundInfo == null) {
                    mixFactor = videoHandler.getParamHandler().getVolume();
                    volumeSeekBar.setProportion((float) 0.2);
                    volumeSeekBar.setProgress((int) ((float) mixFactor / 500 * volumeSeekBar.getMax()));
                } else {
                    List<Music.MixFactorPoint> mixFactorPoints = soundInfos.getMixFactorPoints();
                    // The playhead and the sound's start go through the same conversion. Each
                    // keyframe time is added to the start, which makes keyframe times relative to
                    // the sound.
                    float curTime = Utils.intMillisToSeconds(videoHandler.getCurrentPosition());
                    if (mixFactorPoints != null && mixFactorPoints.size() > 1) {
                        Music.MixFactorPoint pre = null;
                        Music.MixFactorPoint next = null;
                        Music.MixFactorPoint last = null;
                        // Stops at the first keyframe that lies after the playhead. last holds the
                        // keyframe before it and becomes pre, which stays null if the first
                        // keyframe already lies ahead.
                        for (int i = 0; i < mixFactorPoints.size(); i++) {
                            if ((curTime< mixFactorPoints.get(i).time + Utils.intMillisToSeconds(soundInfo.getStart()))) {
                                next = mixFactorPoints.get(i);
                                pre = last;
                                break;
                            } else {
                                last = mixFactorPoints.get(i);
                            }
                        }
                        if (pre != null && next != null) {
                            int preFactor = pre.factor;
                            int nextFactor = next.factor;
                            curTime -= Utils.intMillisToSeconds(soundInfo.getStart());
                            // Linear interpolation between the two keyframes around the playhead.
                            // For example, with a start of 2 s, pre at 1 s with factor 50, next at
                            // 3 s with factor 150, and the playhead at 4 s, the relative time is 2
                            // s and the result is 50 + 100 * 0.5 = 100.
                            mixFactor = (int) (preFactor + (nextFactor - preFactor) * ((curTime - pre.time) / (next.time - pre.time)));
                        } else if (next == null && last != null) {
                            // The playhead is at or past the last keyframe, which holds its factor.
                            mixFactor = last.factor;
                        } else if (next != null) {
                            //第一个关键帧就比当前时间大
                            mixFactor = next.factor;
                        } else {
                            // The sound's own factor is used when no keyframe applies.
                            mixFactor = soundInfo.getMixFactor();
                        }
                    } else if (mixFactorPoints != null && mixFactorPoints.size() > 0) {
                        // A single keyframe holds its factor for the whole sound, whatever the
                        // playhead position.
                        mixFactor = mixFactorPoints.get(0).factor;
                    } else {
                        mixFactor = soundInfo.getMixFactor();
                    }

                    // The interpolated factor is fed to the bar unscaled, matching the 0..200 drag
                    // scale with a proportion of 1.
                    volumeSeekBar.setProportion(1F);
                    volumeSeekBar.setProgress(mixFactor);
                    if (isPad) {
                        volumeText.setText(Integer.toString(mixFactor));
                    }
                }
            } else if (mode == MODE_SCENE) {
                // As in initViews, the current scene is fetched if none is cached, and its first
                // media is read.
                if (scene == null) {
                    scene = videoHandler.getCurrentScene();
                }
                MediaObject mediaObject = scene.getAllMedia().get(0);
                mixFactor = mediaObject.getMixFactor();
                fadeInValue = mediaObject.getAudioFadeIn();
                fadeOutValue = mediaObject.getAudioFadeOut();
                volumeSeekBar.setProportion(1F);
                volumeSeekBar.setProgress(mixFactor);
                fadeInSeekBar.setProgress((int) ((fadeInValue / maxValue) * fadeInSeekBar.getMax()));
                fadeOutSeekBar.setProgress((int) ((fadeOutValue / maxValue) * fadeOutSeekBar.getMax()));
                if (isPad) {
                    volumeText.setText(Integer.toString(mixFactor));
                    fadeInText.setText(Float.toString(fadeInValue));
                    fadeOutText.setText(Float.toString(fadeOutValue));
                }
            } else if (mode == MODE_STICKER) {
                if (stickerInfo != null) {
                    List<Music> music = stickerInfo.getList().get(0).getAudioList();
                    if (music != null && music.size() > 0) {
                        Music m = music.get(0);
                        List<Music.MixFactorPoint> mixFactorPoints = m.getMixFactorPoints();
                        float curTime = Utils.intMillisToSeconds(videoHandler.getCurrentPosition());
                        if (mixFactorPoints != null && mixFactorPoints.size() > 1) {
                            Music.MixFactorPoint pre = null;
                            Music.MixFactorPoint next = null;
                            Music.MixFactorPoint last = null;
                            for (int i = 0; i < mixFactorPoints.size(); i++) {
                                if (curTime < Utils.intMillisToSeconds(stickerInfo.getStart()) + mixFactorPoints.get(i).time) {
                                    next = mixFactorPoints.get(i);
                                    pre = last;
                                    break;
                                } else {
                                    last = mixFactorPoints.get(i);
                                }
                            }
                            if (pre != null && next != null) {
                                int preFactor = pre.factor;
                                int nextFactor = next.factor;
                                curTime -= Utils.intMillisToSeconds(stickerInfo.getStart());
                                mixFactor = (int) (preFactor + (nextFactor - preFactor) * ((curTime - pre.time) / (next.time - pre.time)));
                            } else if (pre != null) {
                                mixFactor = pre.factor;
                            } else if (next != null) {
                                //第一个关键帧就比当前时间大
                                mixFactor = next.factor;
                            } else {
                                mixFactor = m.getMixFactor();
                            }
                        } else if (mixFactorPoints != null && mixFactorPoints.size() > 0) {
                            mixFactor = mixFactorPoints.get(0).factor;
                        } else {
                            mixFactor = m.getMixFactor();
                        }
                        volumeSeekBar.setProportion(1F);
                        volumeSeekBar.setProgress(mixFactor);
                        if (isPad) {
                            volumeText.setText(Integer.toString(mixFactor));
                        }
                    }
                }
            }

            // Panel layout follows the mode: scene and collage get the fade controls, and every
            // other mode shows only the volume panel with the menu hidden.
            if (this.mode == MODE_SCENE || this.mode == MODE_COLLAGE) {
                if (isPad) {
                    fadeLayout.setVisibility(View.VISIBLE);
                } else {
                    findView(R.id.menu).setVisibility(View.VISIBLE);
                    // On phone the tab highlight is re-synced with whichever panel is currently
                    // visible.
                    setMenuSelected(volumeLayout.getVisibility() == View.VISIBLE);
                }
            } else {
                findView(R.id.menu).setVisibility(View.GONE);
                volumeLayout.setVisibility(View.VISIBLE);
                fadeLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Points the panel at a sticker and drops the sound, media and collage targets. Once the views
     * exist, the bars are seeded from the first music of the sticker's first entry. Fades map
     * through maxValue as in the other setters.
     */
    public void setStickerInfo(int mode, StickerInfo stickerInfo) {
        this.soundInfo = null;
        this.mode = mode;
        mediaObject = null;
        collageInfo = null;
        this.stickerInfo = stickerInfo;
        if (volumeSeekBar != null && fadeInSeekBar != null && this.fadeOutSeekBar != null) {
            resetValues();
            // Only the first entry's first music is read; a sticker without music keeps the
            // defaults from resetValues.
            List<Music> music = stickerInfo.getList().get(0).getAudioList();
            if (music != null && music.size() > 0) {
                Music m = music.get(0);
                mixFactor = m.getMixFactor();
                fadeInValue = m.getFadeInTime();
                fadeOutValue = m.getFadeOutTime();
                volumeSeekBar.setProportion(1F);
                volumeSeekBar.setProgress(mixFactor);
                fadeInSeekBar.setProgress((int) ((fadeInValue / maxValue) * fadeInSeekBar.getMax()));
                fadeOutSeekBar.setProgress((int) (fadeOutValue / maxValue * fadeOutSeekBar.getMax()));
            }
        }
        if(isPad){
            volumeText.setText(Integer.toString(mixFactor));
            fadeInText.setText(Float.toString(fadeInValue));
            fadeOutText.setText(Float.toString(fadeOutValue));
        }
    }

    /**
     * Swaps the highlighted background and the black/white text colour between the two tab
     * buttons; true highlights the volume tab.
     */
    public final void setMenuSelected(boolean isVolume) {
        if (isVolume) {
            volumeButton.setBackgroundResource(R.drawable.cover_head_p);
            volumeButton.setTextColor(Color.BLACK);
            fadeButton.setBackgroundResource(R.drawable.rb_menu_right_n);
            fadeButton.setTextColor(Color.WHITE);
        } else {
            volumeButton.setBackgroundResource(R.drawable.rb_menu_left_n);
            volumeButton.setTextColor(Color.WHITE);
            fadeButton.setBackgroundResource(R.drawable.cover_tail_p);
            fadeButton.setTextColor(Color.BLACK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checked on every view creation. Both the layout choice and the existence of the text
        // views depend on it.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_volume, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_volume, container, false);
            // Only the phone layout gets the top-menu height adjustment.
            applyTopMenuHeight();
        }
        // The confirm button keeps the edits through onSure, while the back path reverts them.
        findView(R.id.btnSure).setOnClickListener(v -> onSure());
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_volume);
        // Needs videoHandler, which onAttach sets before onCreateView in the fragment lifecycle.
        // It is created before initViews, which installs the listeners that use it.
        keyframeHandler = new EditKeyframeHandler(this.videoHandler);
        initViews();
        return rootView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the panel again allows a new undo step and removes any mask left from an image
        // scene.
        if (!hidden) {
            promptShown = false;
            maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshView() {
        // Cached scene and sticker are always dropped, but only scene mode reloads. For an image
        // media the mask covers the controls and the snapshot resets without moving the bars; for
        // other media the bars are seeded as in the setters.
        this.scene = null;
        this.stickerInfo = null;
        if (this.volumeSeekBar != null) {
            if (this.mode == MODE_SCENE) {
                promptShown = false;
                this.scene = videoHandler.getCurrentScene();
                MediaObject mediaObject = scene.getAllMedia().get(0);
                // Image media carries no audio, so its values are not read.
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    maskView.setVisibility(View.VISIBLE);
                    resetValues();
                } else {
                    mixFactor = mediaObject.getMixFactor();
                    fadeInValue = mediaObject.getAudioFadeIn();
                    fadeOutValue = mediaObject.getAudioFadeOut();
                    volumeSeekBar.setProportion(1F);
                    volumeSeekBar.setProgress(mixFactor);
                    fadeInSeekBar.setProgress((int) ((fadeInValue / maxValue) * fadeInSeekBar.getMax()));
                    fadeOutSeekBar.setProgress((int) (fadeOutValue / maxValue * fadeOutSeekBar.getMax()));
                    maskView.setVisibility(View.GONE);
                }
            }
        }
    }


}
