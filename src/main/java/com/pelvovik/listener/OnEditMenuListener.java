/*
 * Receives the edit menu's actions, one callback per button, covering captions and text,
 * picture-in-picture, audio, effects, canvas and transform tools. Most callbacks take no
 * arguments. Some carry a value: a mix factor, a nudge step, a ratio, a morph state, a flag, or a
 * menu type for the generic onMenuClick. getCollageInfo and getCurrent let the menu read back the
 * item it acts on. An implementation has to supply every one of these methods, even for tools its
 * screen never shows.
 */
package com.pelvovik.listener;

import com.pelvovik.model.CollageInfo;

public interface OnEditMenuListener {
    void onCopy();//复制

    void onDelete();//删除

    void onCancel();//取消

    void onEdit();//编辑

    void onBatchEdit();

    void onTextTemplate();

    void onFilter();

    void onAdd();

    void onAddMagnifier();

    void onAddWatermark();

    void onSoundEffect();

    void onSplit();//切割

    void onNewText();

    /**
     * The mix factor, the nudge step and the ratio arrive as floats, and no range is checked here.
     */
    void onMixChanged(float mixFactor);
    void onSubtle(float step);
    void onProportion(float ratio);
    void onCanvasBlurry();

    void onSticker();

    void onAddPip();

    void onAlpha();
    void onSwitchPip();
    void onSpeed();
    void onAudioDilute();
    void onAddMusic();
    void onBackToLevel2();
    void onBackToLevel3();
    void onBlurry();
    void onCaptionEdit();
    void onPagText(boolean isSticker);
    void onTextAnim(boolean show);
    void onBeauty(boolean isBeauty);
    void onCaptionPk();
    void onRecognizeSubtitles();
    void onCaptionFile();
    CollageInfo getCollageInfo();//画中画编辑
    void onCurveSpeed();
    void onTrack();
    void onEffect();
    void onEffectAdjust();
    void onIdentifyLyrics();
    void onRecognizeLyrics();
    void onBinding();
    void onDoodle();
    void onPipSwitch();
    void onDoubleCaption();
    void onCorrection();
    void onRotate();
    void onMirrorVertical();
    void onPipRecorder();
    void onCanvasColor();
    void onCrop();
    void onShake();
    void onTextColor();
    void onMarkInvalid();
    void onGraffiti();
    void onMenuChanged();
    void onFlipHorizontal();//左右翻转
    void onTextBubble();
    void onMarkImportant();
    void onMosaic();
    void onTextAlign();
    void onNewCaption();
    void onNewFilter();
    void onNewSubtitleTemplate();
    void onEditAddText();
    void onTextFlower();
    void onCaptionStyle();
    void onCutout();
    void onMatting();//精准抠像
    void onSegment();
    void onIdentifySubtitles();
    void onMute();//静音
    void onAudioSeparate();
    /**
     * Takes the morph action: 0 opens the morph dialog, 1 and 2 come from the morph toggle.
     */
    void onMorph(int state);
    void onNoise();
    void onParticle();
    void onPictureDuration();
    void onShelter();
    void onSubtitleFile();
    void onSubtitleTemplate();
    void onLevel();
    void onUnifiedSetting(int x);

    /**
     * Returns Object, so callers must cast to the type of item being edited.
     */
    Object getCurrent();

    void onText();

    void onResetFunction();

    void onUpsideDown();

    void onPanorama();

    void onRectAdjust();

    void onTextToSpeech();

    void onStickerAnim();

    void onAnimation();//动画


    void onPipAnim();

    void onVoiceChange();

    void onExtractMusic();
    void onBeatPoint();

    void onAddAudio();

    void onVolume();

    void onWatermark();

    void onEqualizer();

    void onMask();

    void onNewAdjust();

    void onAdjust();

    void onTransition();

    void onCanvasStyle();

    void onMixed();

    void onFreeze();

    void onReplace();

    /**
     * Generic entry point keyed by an int menu type, alongside the named callbacks.
     */
    void onMenuClick(int type);
}
