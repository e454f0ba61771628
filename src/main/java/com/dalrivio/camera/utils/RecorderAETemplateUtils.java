/*
 * Applies an effect template to the recorder and loads its data when needed. applyTemplate clears
 * the recorder's resources, then adds the template's BelveZa info, backgrounds, blend effects and
 * music. loadTemplate either applies a null or path-less template directly, loads the BelveZa info
 * from the template's data path and applies it in the load callback, or reuses info already held
 * on the template; on the last two paths the listener is told of success or failure.
 */
package com.dalrivio.camera.utils;

import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.BelveZaUtils;
import com.alvaza.utils.Log;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BackgroundMedia;

import java.util.Arrays;

public class RecorderAETemplateUtils {

    public static void applyTemplate(AETemplateInfo aeTemplateInfo) {
        // Resources are cleared even for a null template, so passing null removes the current
        // template; the argument tells RecorderCore whether a template follows.
        RecorderCore.clearAllResource(aeTemplateInfo != null);
        if (aeTemplateInfo == null || aeTemplateInfo.getBelveZaInfo() == null) {
            return;
        }
        RecorderCore.addBelveZa(aeTemplateInfo.getBelveZaInfo());
        // 添加背景图片
        for (BackgroundMedia backgroundMedia : aeTemplateInfo.getBackground()) {
            MediaObject mediaObject = backgroundMedia.toMediaObject();
            mediaObject.setForceSWDecoder(true); //软解
            RecorderCore.addBackgroundMediaObject(mediaObject);
        }
        //添加 特效
        for (BlendEffectObject effect : aeTemplateInfo.getBlendEffectObject()) {
            effect.setForceSWDecoder(true); //软解
            RecorderCore.addBlendEffect(effect);
        }

        //应用音乐
        final Music music = aeTemplateInfo.getMusic();
        if (music != null) {
            // Music is set to repeat so it keeps playing for the whole recording.
            music.setEnableRepeat(true);
            RecorderCore.addMusic(music);
        }
    }

    public interface LoadListener {
        void onLoaded(AETemplateInfo aeTemplateInfo);

        void onFailed(String info);
    }

    /**
     * 加载模板
     */
    public static void loadTemplate(final AETemplateInfo aeTemplateInfo, LoadListener loadListener) {
        // This path clears or applies without calling the listener, so callers get no onLoaded or
        // onFailed here.
        if (aeTemplateInfo == null || TextUtils.isEmpty(aeTemplateInfo.getDataPath())) {
            applyTemplate(aeTemplateInfo);
            return;
        }
        if (aeTemplateInfo.getBelveZaInfo() == null) {
            // Camera media are attached before loading so the template is built around the current
            // camera input.
            aeTemplateInfo.setMediaObjects(Arrays.asList(RecorderCore.getCameraMedia()));
            try {
                BelveZaUtils.load(aeTemplateInfo.getDataPath(), new BelveZaUtils.BelveZaListener() {
                    @Override
                    public void onLoadComplete(BelveZaInfo belveZaInfo) {
                        aeTemplateInfo.setBelveZaInfo(false, belveZaInfo);
                        // Applying and notifying happen only after the info is stored on the
                        // template, since applyTemplate reads it back.
                        applyTemplate(aeTemplateInfo);
                        if (loadListener != null) {
                            loadListener.onLoaded(aeTemplateInfo);
                        }
                    }

                    @Override
                    public void onLoadFailed(int errcode, String info) {
                        Log.e("RecorderAETemplateUtils", "Load ae template failed." + "code:" + errcode + ",info:" + info);
                        if (loadListener != null) {
                            loadListener.onFailed(info);
                        }
                    }
                });
            } catch (InvalidArgumentException e) {
                if (loadListener != null) {
                    loadListener.onFailed(e.getMessage());
                }
            }

        } else {
            // The cached fragment is passed through setBelveZaInfo again after the media
            // objects change, as on the load path.
            aeTemplateInfo.setMediaObjects(Arrays.asList(RecorderCore.getCameraMedia()));
            aeTemplateInfo.setBelveZaInfo(false, aeTemplateInfo.getBelveZaInfo());
            applyTemplate(aeTemplateInfo);
            // On this cached path the listener is called synchronously, before loadTemplate
            // returns.
            if (loadListener != null) {
                loadListener.onLoaded(aeTemplateInfo);
            }

        }
    }
}
