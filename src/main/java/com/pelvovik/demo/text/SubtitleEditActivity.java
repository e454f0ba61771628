/*
 * Edits one caption in isolation. The caption arrives as a parcelled WordInfoExt, and a preview is
 * built from a black still image with the caption template laid over it. Menu buttons switch
 * between style, animation, font and flower fragments, and their listeners write straight into the
 * caption item and then refresh the preview. The colour picker is a separate overlay in
 * ll_fragment that onBackPressed closes. Confirming returns the edited caption as the activity
 * result. init must create the word handler before the preview is built, because the prepared
 * callback uses it.
 */
package com.pelvovik.demo.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.text.helper.EditWordHandler;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.SubtitleAnimFragment;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.fragment.subtitle.SubtitleFlowerFragment;
import com.pelvovik.fragment.subtitle.SubtitleFontFragment;
import com.pelvovik.fragment.subtitle.SubtitleStyleFragment;
import com.pelvovik.fragment.subtitle.style.MenuType;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.BackgroundConfig;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.GlowConfig;

public class SubtitleEditActivity extends BaseActivity {
    private VirtualVideoView preview;
    private VirtualVideo virtualVideo;
    /**
     * The caption being edited: read from the "wordInfo" extra, changed in place by every
     * listener, and sent back unchanged in key on confirm.
     */
    private WordInfoExt wordInfo;
    /**
     * Width divided by height of the preview. It stays 1.0 when the "asp" extra is missing and
     * sets the height of the black background bitmap.
     */
    private float previewAspectRatio = 1.0f;

    private RadioGroup menuRadioGroup;
    private EditWordHandler editWordHandler;
    /**
     * The single menu fragment now visible. showFragment updates it, and the show methods and
     * onInputHidden read it to decide what to do.
     */
    private BaseFragment currentFragment;
    private SubtitleStyleFragment styleFragment;
    /**
     * Lives in the ll_fragment overlay rather than menuContainer. onBackPressed removes it and
     * sets it to null, so each panel opening normally builds a new one.
     */
    private SubtitleColorFragment colorFragment;
    private SubtitleAnimFragment animFragment;
    private SubtitleFontFragment fontFragment;
    private SubtitleFlowerFragment flowerFragment;

    /**
     * Fragment切换：隐藏当前的Fragment，显示传入的Fragment
     */
    private void showFragment(BaseFragment fragment) {
        // A null fragment is ignored and the current fragment stays visible.
        if (fragment == null)
            return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Hiding the previous fragment in the same transaction keeps exactly one menu panel on
        // screen.
        if (currentFragment != null) { //保证同时只显示同一个
            fragmentTransaction.hide(currentFragment);
        }

        // Only fragments not yet added are attached to menuContainer. Fragments already added are
        // simply shown again, so their widget state survives switching.
        if (!fragment.isAdded()) {
            fragmentTransaction
                    .remove(fragment)
                    .add(R.id.menuContainer, fragment);
        }
        // commitAllowingStateLoss lets a switch go through even after the activity state has been
        // saved; the change may then be lost on restore.
        fragmentTransaction
                .show(fragment)
                .commitAllowingStateLoss();
        // Recorded after the commit so the next switch hides this fragment.
        currentFragment = fragment;
    }

    /**
     * The colour button opens the style fragment, not the colour picker. The keyboard button
     * rebinds the caption to the text-input handler.
     */
    private void bindClickListeners() {
        findViewCast(R.id.btn_sure).setOnClickListener(v -> onSure());
        findViewCast(R.id.btn_cancel).setOnClickListener(v -> onBackPressed());
        findViewCast(R.id.btnKeyboard).setOnClickListener(view -> {
            editWordHandler.bindWord(wordInfo);//支持打字键盘
        });
        findViewCast(R.id.btnColor).setOnClickListener(v -> {
            showStyleFragment();
        });
        findViewCast(R.id.btnAnim).setOnClickListener(v -> {
            showAnimFragment();
        });
        findViewCast(R.id.btnFont).setOnClickListener(v -> {
            showFontFragment();
        });
        findViewCast(R.id.btnFlower).setOnClickListener(v -> {
            showFlowerFragment();
        });
    }

    /**
     * The prepared callback dereferences wordInfo and editWordHandler. Both are assigned in init
     * before buildPreviewVideo starts preparation.
     */
    private void initPlayer() {
        preview = (VirtualVideoView) findViewCast(R.id.epvPreview);
        virtualVideo = new VirtualVideo();
        preview.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {//初始化完成后回调
                // After preparation the caption is attached to the video and view, re-centred at
                // normalised (0.5, 0.5), registered for text input and remeasured, in that order.
                wordInfo.setVirtualVideo(virtualVideo, preview);
                wordInfo.getCaption().setCenter(new PointF(0.5f, 0.5f));//重设居中显示
                editWordHandler.registerCaptionReceiver(wordInfo);
                wordInfo.refreshMeasuring();
                // An empty caption opens the keyboard automatically, 400 ms later on the preview's
                // message queue.
                if (TextUtils.isEmpty(wordInfo.getCaptionItem().getTextContent())) {//文字为空时显示打字键盘
                    preview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editWordHandler.bindWord(wordInfo);//支持打字键盘
                        }
                    }, 400);
                }
            }

            @Override
            public void onGetCurrentPosition(float v) {

            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                showMessage("error" + what);
                return false;
            }

            @Override
            public void onPlayerCompletion() {
                // Playback stops at the end of the clip instead of looping.
                pausePlayer();
            }
        });
    }

    /**
     * Resets the video and the view, then rebuilds both from scratch. It can therefore run again
     * without scenes piling up.
     */
    private void buildPreviewVideo() {
        virtualVideo.reset();
        preview.reset();
        preview.setPreviewAspectRatio(previewAspectRatio);//当前预览的宽高比
        try {
            int w = 360;
            // The height comes from a fixed width of 360. At a ratio of 16/9 it is (int)(360 /
            // 1.777…) = 202, and at 9/16 it is 640.
            int h = (int) (w / previewAspectRatio);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(ContextCompat.getColor(this, R.color.black));
            MediaObject mediaObject = new MediaObject(bitmap);
            mediaObject.setClearImageDefaultAnimation(true);
            // The still image lasts as long as the caption; getDuration is converted from
            // milliseconds by Utils.intMillisToSeconds.
            mediaObject.setIntrinsicDuration(Utils.intMillisToSeconds(wordInfo.getDuration()));
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            virtualVideo.addScene(scene);
            bitmap.recycle();
        } catch (InvalidArgumentException e) {
            // A bad argument is only logged, and the template is still added and the build still
            // attempted.
            e.printStackTrace();
        }
        //增加模板到视频中
        virtualVideo.addSubTemplate(wordInfo.getCaption());
        // build binds the assembled video to the view and starts preparation. A state error is
        // shown to the user as a message.
        try {
            preview.setViewBackgroundColor(ContextCompat.getColor(this, R.color.vemultitrack_main_bg_color));
            virtualVideo.build(preview);
        } catch (InvalidStateException e) {
            showMessage(e + "");
        }
    }


    /**
     * 字幕样式编辑入口
     *
     * @param wordInfo           字幕模板
     * @param previewAspectRatio 预览宽高比
     */
    public static Intent createIntent(Context context, WordInfoExt wordInfo, float previewAspectRatio) {
        // The extra keys "wordInfo" and "asp" must match the reads in init.
        Intent intent = new Intent(context, SubtitleEditActivity.class);
        intent.putExtra("wordInfo", wordInfo);
        intent.putExtra("asp", previewAspectRatio);
        return intent;
    }

    /**
     * 显示颜色面板
     */
    private void showColorPanel(int color) {
        // Hiding confirm and cancel and showing ll_fragment puts the screen in colour-panel mode.
        // onBackPressed tests ll_fragment's visibility to leave this mode.
        findViewCast(R.id.btn_cancel).setVisibility(View.INVISIBLE);
        findViewCast(R.id.btn_sure).setVisibility(View.INVISIBLE);
        findViewCast(R.id.ll_fragment).setVisibility(View.VISIBLE);

        if (colorFragment == null)
            colorFragment = SubtitleColorFragment.newInstance(color);
        // The colour is applied on every opening, including when an existing fragment is reused.
        colorFragment.applyColor(color);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.ll_fragment, colorFragment).show(colorFragment).commitAllowingStateLoss();
        // Live changes go through applyStyleColor, which routes them by the style menu currently
        // selected. Confirming hands the result to the style fragment and closes the panel through
        // onBackPressed.
        colorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.OnSubtitleColorListener() {
            @Override
            public void onColorConfirmed(boolean ok, int color) {
                styleFragment.setColorPanel(ok, color);
                onBackPressed();//关闭颜色面板
            }

            @Override
            public void onColorChanged(int color) {
                applyStyleColor(color);
            }
        });
    }

    /**
     * Light refresh with false, used for property-only changes. Animation changes call
     * refresh(true) on wordInfo directly.
     */
    private void refreshCaption() {
        if (wordInfo != null) {
            wordInfo.refresh(false);
        }
    }

    private void pausePlayer() {
        preview.pause();
    }

    private void resumePlayer() {
        preview.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_activity_text_anim_edit_text_layout);
        // Looked up before init because onInputHidden uses it to restore the menu selection.
        menuRadioGroup = (RadioGroup) findViewCast(R.id.menu);
        init();

    }

    private void init() {
        // Without a caption the activity finishes at once. The return stops any listener or player
        // setup.
        wordInfo = getIntent().getParcelableExtra("wordInfo");
        if (wordInfo == null) {
            finish();
            return;
        }
        previewAspectRatio = getIntent().getFloatExtra("asp", 1.0f);
        // The caption is fixed to a 0–3000 ms window for this isolated preview. Its keyframe
        // animation is cleared so it stays still.
        wordInfo.setTimeline(0, 3000);//单独编辑展示效果3s
        wordInfo.getCaption().setKeyAnimate(null);//去除关键帧动画
        bindClickListeners();
        initPlayer();
        // Created after initPlayer but before buildPreviewVideo, so it exists when the prepared
        // callback registers the caption.
        editWordHandler = new EditWordHandler(this, findViewCast(R.id.ll_root), new EditWordHandler.OnWordListener() {

            @Override
            public VirtualVideoView getEditor() {
                return preview;
            }

            @Override
            public void onInputShown() {

            }

            @Override
            public void onInputHidden() {
                // When the keyboard closes, the radio button of the fragment still showing is
                // checked again. The layout listener is then dropped.
                if (currentFragment instanceof SubtitleStyleFragment) {
                    menuRadioGroup.check(R.id.btnColor);
                } else if (currentFragment instanceof SubtitleAnimFragment) {
                    menuRadioGroup.check(R.id.btnAnim);
                } else if (currentFragment instanceof SubtitleFontFragment) {
                    menuRadioGroup.check(R.id.btnFont);
                } else if (currentFragment instanceof SubtitleFlowerFragment) {
                    menuRadioGroup.check(R.id.btnFlower);
                }
                editWordHandler.unregisterLayoutListener();
            }

        });
        // The build comes first, then a seek to 1000 ms (one second into the 3 s window), then the
        // style panel opens as the default menu.
        buildPreviewVideo();
        seekTo(1000);
        showStyleFragment();
    }

    /**
     * 保存并退出
     */
    private void onSure() {
        // Input is closed before finishing. The caption goes back under the same "wordInfo" key
        // with RESULT_OK.
        editWordHandler.closeInput();
        Intent intent = new Intent();
        intent.putExtra("wordInfo", wordInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void seekTo(int time) {
        // The position is given in milliseconds and converted with Utils.intMillisToSeconds before
        // the preview seeks.
        preview.seekTo(Utils.intMillisToSeconds(time));
    }

    private void showAnimFragment() {
        // Reopening the panel already shown does nothing. The fragment and its listener are
        // created once, with resource URLs from the SDK's UI configuration.
        if (currentFragment != null && currentFragment instanceof SubtitleAnimFragment)
            return;
        if (animFragment == null) {
            UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
            animFragment = SubtitleAnimFragment.newInstance(uiConfiguration.mResTypeUrl, uiConfiguration.filterUrl);
            animFragment.setListener(new SubtitleAnimFragment.AnimListener() {
                @Override
                public void onColorChanged(int color) {
                    wordInfo.setKokColor(color);
                    refreshCaption();
                }

                @Override
                public void onAnimChanged(int nPos, AnimInfo startAnim, AnimInfo rotateAnim, AnimInfo endAnim) {
                    // The animation is applied to the caption's own index and followed by a full
                    // refresh. The preview then seeks to 50 ms and plays, so the new entry
                    // animation is seen from the start.
                    wordInfo.setAnim(wordInfo.getCaption().getIndex(), startAnim, rotateAnim, endAnim, true);
                    wordInfo.refresh(true);
                    seekTo(50);
                    resumePlayer();
                }

                @Override
                public void onVideoPause() {
                    pausePlayer();
                }
            });
        }
        showFragment(animFragment);
    }

    private void showStyleFragment() {
        if (currentFragment != null && currentFragment instanceof SubtitleStyleFragment)
            return;
        if (styleFragment == null) {
            // The style fragment is created once, and its listener writes each property onto the
            // caption item.
            styleFragment = SubtitleStyleFragment.newInstance(true, false, true);
            styleFragment.setStyleListener(new SubtitleStyleFragment.StyleListener() {
                @Override
                public void onWordSizeChanged(float fontsize, boolean ok) {//字体大小改变
                    wordInfo.getCaptionItem().setFontSize(fontsize);
                    wordInfo.refresh(false);
                }

                @Override
                public void onLineSpacingChanged(float spacing, float intervalRate, boolean ok) {//字间距、行间距

                    //取消注册后重新注册
                    editWordHandler.unregisterCaptionReceiver(wordInfo);//注销
                    // The caption receiver is re-registered before the spacing values change.
                    editWordHandler.registerCaptionReceiver(wordInfo);//注册
                    CaptionItem captionItem = wordInfo.getCaptionItem();
                    // intervalRate becomes line spacing and spacing becomes word kerning.
                    // refreshMeasuring is called instead of refresh because the text size changes.
                    captionItem.setLineSpacing(intervalRate);
                    captionItem.setWordKerning(spacing);
                    wordInfo.refreshMeasuring();
                }

                @Override
                public void onAlphaChanged(float value, boolean ok) {//透明度
                    // One alpha value drives both the text and its outline.
                    wordInfo.getCaptionItem().setAlpha(value);
                    wordInfo.getCaptionItem().setOutLineAlpha(value);
                    refreshCaption();
                }

                @Override
                public void onUnderlineChanged(boolean bool) {//下划线
                    wordInfo.getCaptionItem().setUnderline(bool);
                    refreshCaption();
                }

                @Override
                public void onBoldChanged(boolean bool) {//加粗
                    wordInfo.getCaptionItem().setBold(bool);
                    refreshCaption();
                }

                @Override
                public void onItalicChanged(boolean bool) {//斜体
                    wordInfo.getCaptionItem().setItalic(bool);
                    refreshCaption();
                }

                @Override
                public void onSwatchesSelected(int color) { //开启颜色对话框
                    showColorPanel(color);
                }

                @Override
                public void onColor(int color) { //当前颜色面板颜色改动
                    wordInfo.getCaptionItem().setTextColor(color);
                    refreshCaption();
                }

                @Override
                public void onOutlineChanged(int color, float size) {//描边
                    // A colour of 0 means no outline. Otherwise the colour and width are set
                    // together.
                    if (color == 0) {
                        wordInfo.getCaptionItem().setOutline(false);
                    } else {
                        wordInfo.getCaptionItem().setOutline(true);
                        wordInfo.getCaptionItem().setOutlineColor(color);
                        wordInfo.getCaptionItem().setOutlineWidth(size);
                    }
                    refreshCaption();
                }

                //颜色为0则取消
                @Override
                public void onShadowChanged(int color, float radius, float distance, float angle, float alpha) {//阴影
                    // A colour of 0 turns the shadow off. Otherwise the colour, geometry and alpha
                    // are applied.
                    if (color == 0) {
                        wordInfo.getCaptionItem().setShadow(false);
                    } else {
                        wordInfo.getCaptionItem().setShadow(color, radius, distance, angle);
                        wordInfo.getCaptionItem().setShadowAlpha(alpha);
                    }
                    refreshCaption();
                }

                @Override
                public void onBackgroundChanged(BackgroundConfig config) {//标签
                    wordInfo.getCaptionItem().setBackground(config);
                    refreshCaption();
                }

                @Override
                public void onGlowChanged(GlowConfig config) {//字发光效果
                    wordInfo.getCaptionItem().setGlowConfig(config);
                    refreshCaption();
                }

                @Override
                public void onPresetApplied(PresetStyle style) {//预设风格
                    // The preset's id is stored on the caption, and its bold, italic, colour and
                    // alpha are copied onto the item.
                    wordInfo.setStyleId(style.getId());//关联风格id
                    CaptionItem captionItem = wordInfo.getCaptionItem();
                    captionItem.setBold(style.isBold());
                    captionItem.setItalic(style.isItalic());
                    captionItem.setTextColor(style.getTextColor());
                    captionItem.setAlpha(style.getAlpha());
                    int colorLabel = style.getLabel();
                    // A non-zero label colour reuses the existing background config, or a new
                    // BackgroundConfig(0) when there is none. The style fragment's controls are
                    // kept in sync with it.
                    if (colorLabel != 0) {//预制带标签，同步UI标签颜色
                        BackgroundConfig config = captionItem.getBackground();
                        if (config == null)
                            config = new BackgroundConfig(0);
                        config.setColor(colorLabel);
                        captionItem.setBackground(config);
                        if (styleFragment != null)
                            styleFragment.setBackgroundConfig(config);
                    }
                    if (style.getOutlineColor() == 0) {
                        captionItem.setOutline(false);
                    } else {
                        captionItem.setOutline(true);
                        captionItem.setOutlineColor(style.getOutlineColor());
                        captionItem.setOutlineWidth(style.getOutlineWidth());
                    }
                    if (style.getShadowColor() == 0) {
                        captionItem.setShadow(false);
                    } else {
                        // The preset's single shadow value serves as both radius and distance,
                        // with the angle at 0.
                        captionItem.setShadow(style.getShadowColor(), style.getShadowValue(), style.getShadowValue(), 0.0f);
                    }
                    // The item's effects are refreshed before the caption refresh, so the preset
                    // values are included in it.
                    captionItem.refreshEffect();
                    refreshCaption();
                }

                @Override
                public void onAlignChanged(int nVertical, int nHorAlign, int nVerAlign) {//设置对齐及流向
                    // The old text direction is saved so a change of direction can be detected
                    // after setting the new one.
                    int t = wordInfo.getCaptionItem().getVertical();//先记录当前流向
                    wordInfo.getCaptionItem().setVertical(nVertical);//当前流向
                    wordInfo.getCaptionItem().setAlignment(nHorAlign,
                            nVerAlign);//当前对齐方式
                    // A direction change, for example 0 to 1, needs a full template refresh. Its
                    // second argument is true only when the caption is not auto-sized, and it is
                    // followed by re-registering the receiver and refreshing the preview. An
                    // alignment-only change takes the light refresh.
                    if (t != nVertical) {//需要刷新模板
                        wordInfo.getCaption().refresh(true,
                                wordInfo.getCaption().isAutoSize() ? false : true);
                        editWordHandler.unregisterCaptionReceiver(wordInfo);//先注销
                        editWordHandler.registerCaptionReceiver(wordInfo);//再注册
                        preview.refresh();//刷新预览
                    } else {
                        refreshCaption();
                    }
                }

                @Override
                public void onCurvedChanged(float value) {//弧形
                    // A change in curve always takes the full refresh path, like a direction
                    // change.
                    wordInfo.getCaptionItem().setCurvedDegree(value);
                    wordInfo.getCaption().refresh(true,
                            wordInfo.getCaption().isAutoSize() ? false : true);
                    editWordHandler.unregisterCaptionReceiver(wordInfo);//先注销
                    editWordHandler.registerCaptionReceiver(wordInfo);//再注册
                    preview.refresh();//刷新预览
                }

                @Override
                public void onEditStart() {

                }

                @Override
                public void onStrawSelected() {

                }
            });
            // The caption is handed over once, when the fragment is created.
            styleFragment.setWordInfo(wordInfo);
        }
        showFragment(styleFragment);
    }

    private void showFlowerFragment() {
        if (currentFragment != null && currentFragment instanceof SubtitleFlowerFragment)
            return;
        if (flowerFragment == null) {
            flowerFragment = SubtitleFlowerFragment.newInstance();
            // Picking a flower style refreshes the caption and then the whole preview.
            flowerFragment.setFlowerListener(flower -> {
                wordInfo.setFlower(flower);
                refreshCaption();
                preview.refresh();
            });
        }
        showFragment(flowerFragment);
    }

    private void showFontFragment() {
        if (currentFragment != null && currentFragment instanceof SubtitleFontFragment)
            return;
        if (fontFragment == null) {
            UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
            fontFragment = SubtitleFontFragment.newInstance(uiConfiguration.mResTypeUrl, uiConfiguration.subUrl, uiConfiguration.mMinVerSub);
            // A chosen font is applied to the caption, followed by a caption refresh and a preview
            // refresh.
            fontFragment.setListener(info -> {
                wordInfo.setFontInfo(info);
                refreshCaption();
                preview.refresh();
            });
        }
        showFragment(fontFragment);
    }

    /**
     * 应用样式颜色 需要在此处理
     */
    private void applyStyleColor(int color) {
        // Picker colours are routed by the style fragment's current menu. Text, stroke, shadow,
        // label and glow each update both the fragment and the caption; any other menu ignores the
        // colour.
        MenuType menuType = styleFragment.getCurrentMenu();
        if (menuType == com.pelvovik.fragment.subtitle.style.MenuType.TEXT) {//文本
            styleFragment.setTextColor(color);
            //先设置颜色再刷新
            if (wordInfo != null)
                wordInfo.getCaptionItem().setTextColor(color);
            refreshCaption();
        } else if (menuType == com.pelvovik.fragment.subtitle.style.MenuType.STROKE) {//描边颜色
            styleFragment.applyOutlineColor(color);
            // As in onOutlineChanged, a colour of 0 turns the outline off. The width is set to its
            // own current value, so only the colour changes.
            if (color == 0) {
                wordInfo.getCaptionItem().setOutline(false);
            } else {
                wordInfo.getCaptionItem().setOutline(true);
                wordInfo.getCaptionItem().setOutlineColor(color);
                wordInfo.getCaptionItem().setOutlineWidth(wordInfo.getCaptionItem().getOutlineWidth());
            }
            refreshCaption();
        } else if (menuType == com.pelvovik.fragment.subtitle.style.MenuType.SHADOW) {//阴影
            styleFragment.applyShadowColor(color);
            if (color == 0) {
                wordInfo.getCaptionItem().setShadow(false);
            } else {
                // Only the shadow colour changes; the current radius, distance, angle and alpha
                // are written back unchanged.
                wordInfo.getCaptionItem().setShadow(color, wordInfo.getCaptionItem().getShadowRadius(), wordInfo.getCaptionItem().getShadowDistance(), wordInfo.getCaptionItem().getShadowAngle());
                wordInfo.getCaptionItem().setShadowAlpha(wordInfo.getCaptionItem().getShadowAlpha());
            }
            refreshCaption();
        } else if (menuType == com.pelvovik.fragment.subtitle.style.MenuType.LABEL) {//标签颜色
            // A missing background is created as BackgroundConfig(0) before the colour is set, and
            // the fragment receives the same instance.
            BackgroundConfig rectBG = wordInfo.getCaptionItem().getBackground();
            if (rectBG == null)
                rectBG = new BackgroundConfig(0);
            rectBG.setColor(color);
            wordInfo.getCaptionItem().setBackground(rectBG);
            styleFragment.setBackgroundConfig(rectBG);
            refreshCaption();
        } else if (menuType == com.pelvovik.fragment.subtitle.style.MenuType.GLOW) {//字体发光颜色
            GlowConfig glowConfig = wordInfo.getCaptionItem().getGlowConfig();
            if (glowConfig == null)
                glowConfig = new GlowConfig(0);
            glowConfig.setColor(color);
            // Marks the glow to use the chosen colour.
            glowConfig.setUseSetColor(true);//使用设置的颜色
            wordInfo.getCaptionItem().setGlowConfig(glowConfig);
            styleFragment.setGlowConfig(glowConfig);
            refreshCaption();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground.
        pausePlayer();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the colour overlay if it is open: the fragment is removed and set to
        // null and the confirm and cancel buttons return. Only when the overlay is closed does
        // back close input and leave. onColorConfirmed relies on this to close the panel.
        if (findViewCast(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            if (colorFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(colorFragment).commitAllowingStateLoss();
                colorFragment = null;
            }
            findViewCast(R.id.btn_cancel).setVisibility(View.VISIBLE);
            findViewCast(R.id.btn_sure).setVisibility(View.VISIBLE);
            findViewCast(R.id.ll_fragment).setVisibility(View.GONE);
        } else {
            editWordHandler.closeInput();
            super.onBackPressed();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where init returned early and the handler was never
        // created.
        if (editWordHandler != null) {
            editWordHandler.unregisterCaptionReceiver(wordInfo);
        }
    }
}
