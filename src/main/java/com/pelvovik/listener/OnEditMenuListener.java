package com.pelvovik.listener;

import com.pelvovik.model.CollageInfo;

/**
 * Callbacks for every edit menu action. All are abstract, so adding an action here forces a change
 * in every implementer.
 */
public interface OnEditMenuListener {
    void onCopy();//复制

    void onDelete();//删除

    void onCancel();//取消

    void onEdit();//编辑

    void onMultiTextEdit();//多选文字编辑、删除

    void onTextAlignLeft();//文字编辑居左对齐

    void onFilter();

    void onCoverItemDelete();//封面管理处删除item、

    void onBatchDelete();//多选，包含文字、动画、特效、转场删除封面处批量删除、多选动画删除

    void onMultiAnimEdit();//多选动画编辑

    void onMusicReplace();//音乐替换

    void onSplit();//切割

    void onTextCopy();//文本复制

    /**
     * Volume and speed arrive as floats, and no range is checked here.
     */
    void onVolumeChanged(float value);//音量
    void onAudioVolumeChanged(float value);//音量
    void onSpeedChanged(float value);//变速
    void onCoverEdit();//编辑封面

    void onStickerCombine();//多选贴纸成片

    void onPipAddVideo();//画中画添加视频

    void onPipAddPhoto();//画中画添加照片
    void onPipFullScreen();//画中画全屏
    void onMusicTrim();//音乐剪切
    void onMusicFade();//音乐淡入淡出
    void onMusicSetDefault();//音乐设为默认
    void onMusicCopy();//音乐复制
    void onOriginalSoundCopy();//原声复制
    void onAudioCopy();//音乐复制
    void onMusicSplit();//音乐切割
    void onBatchAddSubtitles(boolean fittingMode);//批量添加字幕
    void onSubtitleFillMode(boolean fittingMode);//字幕填充模式
    void onSubtitleFittingMode(boolean fittingMode);//字幕填充模式
    void onMultiMusicDelete();//多选音乐删除
    void onSubtitleRecognition();//字幕文本识别
    void onAudioTextRecognition();//音频文本识别
    /**
     * Besides getCurrent, this is the only getter; the other members are one-way notifications.
     */
    CollageInfo getCollageInfo();//画中画编辑
    void onPipCopy();//画中画复制
    void onKeyframe();//关键帧
    void onPictureEffect();//画面效果
    void onVideoEffect();//画面效果
    void onLyricsEdit();//编辑歌词
    void onLyricsSync();//同步歌词
    void onConnect();//连线
    void onConnectLine();//连线
    void onPipFill();//画中画全屏
    void onFreeMode();//自由
    void onFreeCrop();//自由
    void onFreeTransform();//自由
    void onFreeLayout();//自由
    void onAddNarration();//添加口播
    void onPipAddBackground();//画中画加背景
    void onPipCrop();//画中画裁剪
    void onPipKeyframe();//画中画关键帧
    void onSubtitleColor();//字幕颜色
    void onSubtitleDelete();//删除字幕
    void onMultiTextDelete();//多选文字编辑、删除
    void onBold();//加粗
    void onFlipHorizontal();//左右翻转
    void onTextBold();//加粗
    void onSubtitleBold();//加粗
    void onBoldChanged();//加粗
    void onAlign();//对齐
    void onTextKeyframeDelete();//删除文本框关键帧
    void onKeyframeDelete();//删除文本框关键帧
    void onImageCopy();//图片复制
    void onImageDuplicate();//图片复制
    void onFontStyle();//字体样式
    void onTextStyle();//字体样式
    void onPreciseMatting();//精准抠像
    void onMatting();//精准抠像
    void onMattingEdit();//精准抠像
    void onVoiceRecognition();//识别人声
    void onMute();//静音
    void onAudioMute();//音频静音
    /**
     * Takes an index rather than a mute state.
     */
    void onMuteChanged(int index);//音频静音
    void onBringToFront();//多选图片到前台
    void onImageToBackground();//图片到背景
    void onSendToBack();//多选图片到后台
    void onMoveToLayer();//图片到指定层
    void onLayerUp();//图片上移一层
    void onLayerDown();//图片下移一层
    void onLayerSelect();//图片到指定层
    void onBatchAdjustText(int type);//批量调整文字，0-全部，1-当前，字体大小，颜色，对齐

    /**
     * Returns Object, so callers must check the type before casting.
     */
    Object getCurrent();

    void onKeyframeEdit();//关键帧

    void onKeyframeReset();//关键帧

    void onReverse();//倒序

    void onFullScreen();//全屏

    void onFitScreen();//全屏

    void onCoverEditStart();//编辑封面

    void onCoverModify();//编辑封面

    void onAnimation();//动画


    void onAnimationEdit();//动画

    void onRemove();//删除

    void onFrameExtract();//抽帧
    void onFrameSample();//抽帧

    void onAudioEdit();//编辑音频

    void onAudioEditStart();//编辑音频

    void onAudioEditEnd();//编辑音频

    void onAudioAdjust();//编辑音频

    void onMask();

    void onBeauty();

    void onAdjust();

    void onTransition();

    void onBackground();

    void onSort();

    void onFreeze();

    void onReplace();

    /**
     * Beauty (true) or the senses panel (false).
     */
    void onBeauty(boolean isBeauty);

    void onAdd();

    void onAddAudio();

    void onAddMagnifier();

    void onAddMusic();

    void onAddPip();

    void onAddWatermark();

    void onAlpha();

    void onAudioDilute();

    void onAudioSeparate();

    void onBatchEdit();

    void onBeatPoint();

    void onBinding();

    void onBlurry();

    void onCanvasBlurry();

    void onCanvasColor();

    void onCanvasStyle();

    void onCaptionEdit();

    void onCaptionFile();

    void onCaptionPk();

    void onCaptionStyle();

    void onCorrection();

    void onCrop();

    void onCurveSpeed();

    void onCutout();

    void onDoodle();

    void onDoubleCaption();

    void onEditAddText();

    void onEffect();

    void onEffectAdjust();

    void onEqualizer();

    void onExtractMusic();

    void onGraffiti();

    void onIdentifyLyrics();

    void onIdentifySubtitles();

    void onLevel();

    void onMarkImportant();

    void onMarkInvalid();

    void onMenuChanged();

    void onMirrorVertical();

    void onMixChanged(float mixFactor);

    void onMixed();

    void onMorph(int state);

    void onMosaic();

    void onNewAdjust();

    void onNewCaption();

    void onNewFilter();

    void onNewSubtitleTemplate();

    void onNewText();

    void onNoise();

    void onPagText(boolean isSticker);

    void onPanorama();

    void onParticle();

    void onPictureDuration();

    void onPipAnim();

    void onPipRecorder();

    void onPipSwitch();

    void onProportion(float ratio);

    void onRecognizeLyrics();

    void onRecognizeSubtitles();

    void onRectAdjust();

    void onResetFunction();

    void onRotate();

    void onSegment();

    void onShake();

    void onShelter();

    void onSoundEffect();

    void onSpeed();

    void onSticker();

    void onStickerAnim();

    void onSubtitleFile();

    void onSubtitleTemplate();

    void onSubtle(float step);

    void onSwitchPip();

    void onText();

    void onTextAlign();

    void onTextAnim(boolean show);

    void onTextBubble();

    void onTextColor();

    void onTextFlower();

    void onTextTemplate();

    void onTextToSpeech();

    void onTrack();

    void onUnifiedSetting(int x);

    void onUpsideDown();

    void onVoiceChange();

    void onVolume();

    void onWatermark();

    void onBackToLevel2();

    void onBackToLevel3();
}
