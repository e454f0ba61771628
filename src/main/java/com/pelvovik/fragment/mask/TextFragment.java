/*
 * Edits the text caption attached to a mask through a panel with a text field, alignment buttons,
 * line-spacing and kerning sliders, and tabs that swap in font and animation child fragments.
 * Every read and write of the caption goes through the host's OnTextListener, so it must be set
 * before the view is created or shown. When the view is built or the fragment is shown again,
 * updateCaptionViews creates a default caption if the mask has none, copies its text and spacing
 * into the controls, and registers a keyboard listener on the EditDragHandler. Control changes
 * write straight into the caption's CaptionItem and then re-measure or refresh it. onBackPressed
 * detaches from the drag handler and hands control back through cancel.
 */
package com.pelvovik.fragment.mask;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleAnimFragment;
import com.pelvovik.fragment.subtitle.SubtitleFontFragment;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.caption.AnimHelper;
import com.pelvovik.ui.ExtSeekBar3;
import com.pelvovik.utils.KeyboardUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.MaskObject;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TextFragment extends BaseFragment {
    public ImageView clearButton;
    public TextView textView;
    public TextView alignButton;
    public TextView fontButton;
    public TextView animButton;
    public LinearLayout inputLayout;
    public TextView inputButton;
    public FragmentContainerView fragmentContainer;
    /**
     * The child shown in R.id.fragment, or null while the align tab is active; the keyboard
     * listener reads it to decide which tab to reselect.
     */
    public BaseFragment currentFragment;
    public SubtitleFontFragment fontFragment;
    public SubtitleAnimFragment animFragment;
    /**
     * Exists only while the paint panel is open; onSure sets it back to null.
     */
    public AnimPaintFragment mAnimPaintFragment;
    public TextView lineSpacingLabel;
    public ExtSeekBar3 lineSpacingBar;
    public TextView wordKerningLabel;
    public ExtSeekBar3 wordKerningBar;
    /**
     * Slider values shared by the seek-bar callbacks, updateCaptionViews and applyCaptionSpacing;
     * a value of 0 corresponds to progress 10.
     */
    public float lineSpacing;
    public float wordKerning;

    public OnTextListener listener;

    public static TextFragment newInstance() {
        return new TextFragment();
    }

    public void setListener(OnTextListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_mask_text, container, false);
        setupViews();
        return rootView;
    }

    /**
     * Reloads the controls from the caption each time the fragment is shown, so they reflect its
     * current state rather than values from the last visit.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateCaptionViews();
        }
    }

    /**
     * Order matters: the seek bars and text views must be bound before updateCaptionViews, which
     * writes into them and returns early while lineSpacingLabel is null.
     */
    private void setupViews() {
        initViews();
        setupAlignButtons();
        setupSeekBars();
        setupTextInput();
        updateCaptionViews();
    }

    private void initViews() {
        inputLayout = (LinearLayout) findView(R.id.llInput);
        inputButton = (TextView) findView(R.id.btnInput);
        alignButton = (TextView) findView(R.id.btnAlign);
        fontButton = (TextView) findView(R.id.btnFont);
        animButton = (TextView) findView(R.id.btnAnim);
        fragmentContainer = (FragmentContainerView) findView(R.id.fragment);

        // The align tab starts selected because no child fragment is shown at first.
        alignButton.setSelected(true);

        inputButton.setOnClickListener(v -> startTextEdit());
        alignButton.setOnClickListener(v -> {
            alignButton.setSelected(true);
            fontButton.setSelected(false);
            animButton.setSelected(false);
            // Each tab first hides the drag handler's input layout before switching the panel
            // below.
            pauseEditing();
            hideChildFragment();
        });
        fontButton.setOnClickListener(v -> {
            alignButton.setSelected(false);
            fontButton.setSelected(true);
            animButton.setSelected(false);
            pauseEditing();
            // Built lazily once and reused; later clicks only show the existing instance.
            if (fontFragment == null) {
                UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
                fontFragment = SubtitleFontFragment.newInstance(configuration.mResTypeUrl, configuration.fontUrl, configuration.mMinVerSub);
                fontFragment.setListener(fontInfo -> {
                    CaptionExtObject captionObject = listener.getMaskObject().getCaption();
                    // A null font choice clears the font file; either way the caption is
                    // re-measured so its size follows the new font.
                    if (null == fontInfo) {
                        captionObject.getCaptionItem().setFontFile(null);
                    } else {
                        captionObject.getCaptionItem().setFontFile(fontInfo.getLocalPath());
                    }
                    captionObject.refreshMeasuring();
                });
            }
            showChildFragment(fontFragment);
        });
        animButton.setOnClickListener(v -> {
            alignButton.setSelected(false);
            fontButton.setSelected(false);
            animButton.setSelected(true);
            pauseEditing();
            if (animFragment == null) {
                UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
                animFragment = SubtitleAnimFragment.newInstance(configuration.mResTypeUrl, configuration.subUrl);
                ArrayList<String> hideNames = new ArrayList<>();
                hideNames.add("卡拉OK"); //隐藏 卡拉OK
                animFragment.setHideNames(hideNames);
                animFragment.setListener(new SubtitleAnimFragment.AnimListener() {
                    @Override
                    public void onAnimChanged(int inAnimTime, AnimInfo inAnim, AnimInfo outAnim, AnimInfo repeatAnimInfo) {
                        CaptionExtObject captionExtObject = listener.getMaskObject().getCaption();
                        // Nothing is applied if the mask has no caption.
                        if (captionExtObject == null)
                            return;
                        // Each map holds a single entry under key 0; refreshAnim gets the
                        // caption's length, end minus start timeline, converted by MiscUtils.s2ms.
                        HashMap<Integer, AnimInfo> inAnimInfo = new HashMap<>();
                        HashMap<Integer, AnimInfo> outAnimInfo = new HashMap<>();
                        HashMap<Integer, AnimInfo> cycleAnimInfo = new HashMap<>();
                        inAnimInfo.put(0, inAnim);
                        outAnimInfo.put(0, outAnim);
                        cycleAnimInfo.put(0, repeatAnimInfo);
                        ArrayList<CaptionItem> list = captionExtObject.getCaptionAll();
                        new AnimHelper().refreshAnim(MiscUtils.s2ms(captionExtObject.getEndTimeline() - captionExtObject.getStartTimeline()),
                                list, inAnimInfo, outAnimInfo, cycleAnimInfo, false);
                        captionExtObject.refresh(false, false);
                        // Picks a preview window for the kind of animation that changed:
                        // currentPlayTime is where playback starts and time where it should stop.
                        // The default case keeps both at the player's current position.
                        int time = 0;
                        int currentPlayTime = MiscUtils.s2ms(listener.getVirtualView().getCurrentPosition());
                        switch (inAnimTime) {
                            // Preview the exit: stop 50 before the caption's end and start one
                            // out-animation length earlier, or just after the caption's start when
                            // there is no out animation. With an end of 5000 and a duration that
                            // Utils.floatToMillis turns into 1000, time is 4950 and playback
                            // starts at 3950.
                            case 2:
                                time = MiscUtils.s2ms(captionExtObject.getEndTimeline()) - 50;
                                if (null == outAnim) {
                                    currentPlayTime = MiscUtils.s2ms(captionExtObject.getStartTimeline()) + 50;
                                } else {
                                    float duration = outAnim.getAnimDuration();
                                    currentPlayTime = time - Utils.floatToMillis(duration);
                                }
                                break;
                            // Preview the entrance from the caption's start to the end of the in
                            // animation, less 50; a start of 2000 and an 800 duration give time
                            // 2750. Without an in animation, time falls 50 before the start.
                            case 1:
                                currentPlayTime = MiscUtils.s2ms(captionExtObject.getStartTimeline());
                                if (null == inAnim) {
                                    time = currentPlayTime - 50;
                                } else {
                                    float duration = inAnim.getAnimDuration();
                                    time = currentPlayTime + Utils.floatToMillis(duration);
                                    time = time - 50;
                                }
                                break;
                            // Preview the whole caption, from its start to 50 before its end.
                            case 3:
                                currentPlayTime = MiscUtils.s2ms(captionExtObject.getStartTimeline());
                                time = MiscUtils.s2ms(captionExtObject.getEndTimeline()) - 50;
                                break;
                            default:
                                time = currentPlayTime;
                                break;
                        }

                        // The end handed to the host is pulled back another 100, so in the exit
                        // example it is 4850.
                        listener.updateTiming(currentPlayTime, currentPlayTime, time - 100);
                    }

                    @Override
                    public void onColorChanged(int color) {
                        // Applies the color through setKtvColor to every non-null item of the
                        // caption, refreshes it, then asks the host to play the whole caption,
                        // ending 100 before its end.
                        CaptionExtObject captionExtObject = listener.getMaskObject().getCaption();
                        ArrayList<CaptionItem> list = captionExtObject.getCaptionAll();
                        if (list != null) {
                            for (CaptionItem item :
                                    list) {
                                if (item != null) {
                                    item.setKtvColor(color);
                                }
                            }
                        }

                        captionExtObject.refresh(false, false);
                        int startTime = MiscUtils.s2ms(captionExtObject.getStartTimeline());
                        int endTime = MiscUtils.s2ms(captionExtObject.getEndTimeline());
                        listener.updateTiming(startTime, startTime, endTime - 100);
                    }

                    @Override
                    public void onVideoPause() {
                        listener.onVideoPause();
                    }
                });

                // The caption is handed over only when the animation fragment is first built;
                // later clicks reuse that instance without passing it again.
                CaptionExtObject captionExtObject = listener.getMaskObject().getCaption();
                animFragment.setCaptionData(captionExtObject);
                // The animation fragment also serves as the ChangePaintListener, so paint picked
                // in the panel is passed back to it.
                animFragment.setPaintCallback(info -> showAnimPaintPanel(info, animFragment));
            }

            showChildFragment(animFragment);
        });
        findView(R.id.subtitle_save).setOnClickListener(v -> onBackPressed());
    }

    /**
     * Creates a new AnimPaintFragment on every call and places it in the separate R.id.fragments
     * container; picked paints go to changeListener, and getParent gives the panel the AnimInfo
     * being edited.
     */
    private void showAnimPaintPanel(AnimInfo info, ChangePaintListener changeListener) {
        mAnimPaintFragment = AnimPaintFragment.newInstance();
        mAnimPaintFragment.setCallback(new AnimPaintFragment.Callback() {
            @Override
            public void onPaintPicked(AnimPaint animPaint) {
                if (changeListener != null)
                    changeListener.onPaintChanged(animPaint);
            }

            @Override
            public AnimInfo getParent() {
                return info;
            }

            @Override
            public void onSure() {
                // Removing the fragment, dropping the reference and hiding the container closes
                // the panel. The next request builds a new instance.
                getChildFragmentManager().beginTransaction().remove(mAnimPaintFragment).commitAllowingStateLoss();
                mAnimPaintFragment = null;
                findView(R.id.fragments).setVisibility(View.GONE); //隐藏界面
            }
        });
        addFragmentToPanel(mAnimPaintFragment);
    }

    /**
     * Keeps one tab child visible at a time: the previous one is hidden rather than removed, so
     * its state survives, and a fragment is added only the first time. commitAllowingStateLoss
     * lets the switch run even after the activity's state is saved, at the cost of that change
     * being lost on restore.
     */
    private void showChildFragment(BaseFragment fragment) {
        if (fragment == null)
            return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            transaction.add(R.id.fragment, fragment);
        }
        transaction.show(fragment).commitAllowingStateLoss();
        fragmentContainer.setVisibility(View.VISIBLE);
        currentFragment = fragment;
    }

    /**
     * Used by the align tab, whose controls live in this layout; clearing currentFragment makes
     * the keyboard listener fall back to align.
     */
    private void hideChildFragment() {
        if (currentFragment != null) {
            getChildFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        fragmentContainer.setVisibility(View.GONE);
        currentFragment = null;
    }

    private void pauseEditing() {
        listener.getEditDragHandler().hideInputLayout();
    }

    /**
     * The first argument to setCaptionAlignment is 0 for the three horizontal buttons and 1 for
     * the three vertical ones; the other two are horizontal and vertical positions 0, 1 or 2, with
     * the axis not being set held at 1. Each click then refreshes the mask through the drag
     * handler.
     */
    public final void setupAlignButtons() {
        findView(R.id.btnAlignLeft).setOnClickListener(v -> {
            setCaptionAlignment(0, 0, 1);
            updateCaption();
        });
        findView(R.id.btnAlignCenterHor).setOnClickListener(v -> {
            setCaptionAlignment(0, 1, 1);
            updateCaption();
        });
        findView(R.id.btnAlignRight).setOnClickListener(v -> {
            setCaptionAlignment(0, 2, 1);
            updateCaption();
        });
        findView(R.id.btnAlignTop).setOnClickListener(v -> {
            setCaptionAlignment(1, 1, 0);
            updateCaption();
        });
        findView(R.id.btnAlignCenterVer).setOnClickListener(v -> {
            setCaptionAlignment(1, 1, 1);
            updateCaption();
        });
        findView(R.id.btnAlignBottom).setOnClickListener(v -> {
            setCaptionAlignment(1, 1, 2);
            updateCaption();
        });
    }

    /**
     * Both setters act only on the caption's primary CaptionItem and do not re-measure;
     * updateCaption redraws afterwards.
     */
    private void setCaptionAlignment(int alignmentMode, int horizontalAlign, int verticalAlign) {
        CaptionExtObject captionObject = listener.getMaskObject().getCaption();
        captionObject.getCaptionItem().setVertical(alignmentMode);
        captionObject.getCaptionItem().setAlignment(horizontalAlign, verticalAlign);
    }

    public final void updateCaption() {
        listener.getEditDragHandler().refreshMask(listener.getMaskObject());
    }

    public final void setupTextInput() {
        textView = (TextView) findView(R.id.tvText);
        clearButton = (ImageView) findView(R.id.ivClear);
        // Clearing empties both the view and the caption's text, then reapplies spacing, which
        // also re-measures the now empty caption.
        clearButton.setOnClickListener(v -> {
            textView.setText("");
            clearButton.setVisibility(View.GONE);
            listener.getMaskObject().getCaption().setText(null);
            applyCaptionSpacing();
        });
        textView.setOnClickListener(v -> {
            // A tap opens the editor only while the soft keyboard is hidden, so taps during typing
            // don't start editing again.
            if (!KeyboardUtils.isSoftInputVisible(getActivity().findViewById(android.R.id.content))) {
                startTextEdit();
            }
        });
    }

    public void startTextEdit() {
        listener.getEditDragHandler().editMaskText();
    }

    public final void setupSeekBars() {
        lineSpacingLabel = (TextView) findView(R.id.tv_line_spacing);
        lineSpacingBar = (ExtSeekBar3) findView(R.id.bar_line_spacing);
        lineSpacingBar.setLeftValue(0.1f);
        lineSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is split at 10: 0 to 10 map to -1.0 to 0 in steps of 0.1, and each step
                // above 10 adds 1/90. So progress 0 gives -1.0, 55 gives 0.5 and 100 gives 1.0,
                // labelled -100%, 50% and 100%.
                if (progress > 10) {
                    lineSpacing = (progress - 10) / 90.0f;
                } else {
                    lineSpacing = (progress - 10) / 10.0f;
                }
                lineSpacingLabel.setText(String.format(Locale.CHINA, "%d%%", (int) (lineSpacing * 100)));
                // Only user drags write to the caption; setProgress calls from updateCaptionViews
                // update the label without writing back.
                if (fromUser) {
                    applyCaptionSpacing();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        wordKerningLabel = (TextView) findView(R.id.tv_wordKerning);
        wordKerningBar = (ExtSeekBar3) findView(R.id.bar_wordKerning);
        wordKerningBar.setLeftValue(0.1f);
        wordKerningBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same split mapping as the line-spacing bar.
                if (progress > 10) {
                    wordKerning = (progress - 10) / 90.0f;
                } else {
                    wordKerning = (progress - 10) / 10.0f;
                }
                wordKerningLabel.setText(String.format(Locale.CHINA, "%d%%", (int) (wordKerning * 100)));
                if (fromUser) {
                    applyCaptionSpacing();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Writes both fields together, so the current values of both sliders are pushed even when only
     * one moved; refreshMeasuring then recomputes the caption's size.
     */
    public final void applyCaptionSpacing() {
        CaptionExtObject captionObject = listener.getMaskObject().getCaption();
        CaptionItem captionItem = captionObject.getCaptionItem();
        captionItem.setLineSpacing(lineSpacing);
        captionItem.setWordKerning(wordKerning);
        captionObject.refreshMeasuring();
    }

    /**
     * Returns early until the views are bound and a listener is set; setupViews and
     * onHiddenChanged call it again later.
     */
    private void updateCaptionViews() {
        if (lineSpacingLabel == null || listener == null) {
            return;
        }
        MaskObject maskObject = listener.getMaskObject();
        // A mask without a caption gets a default one from createCaptionInfo, and the host is
        // asked to refresh so it is shown.
        if (null == maskObject.getCaption()) {
            maskObject.buildTextMask(createCaptionInfo().getCaption());
            listener.refresh();
        }
        CaptionExtObject captionObject = maskObject.getCaption();
        if (captionObject != null) {
            String text = captionObject.getText();
            textView.setText(text);
            if (TextUtils.isEmpty(text)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            lineSpacing = captionObject.getCaptionItem().getLineSpacing();
            wordKerning = captionObject.getCaptionItem().getWordKerning();
            // Inverse of the slider mapping: 0.5 becomes progress 55 and -0.5 becomes progress 5.
            if (lineSpacing >= 0) {
                lineSpacingBar.setProgress((int) (lineSpacing * 90 + 10));
                lineSpacingLabel.setText(String.format(Locale.CHINA, "%d%%", (int) (lineSpacing * 100)));
            } else {
                lineSpacingBar.setProgress((int) (lineSpacing * 10 + 10));
                lineSpacingLabel.setText(String.format(Locale.CHINA, "%d%%", (int) (lineSpacing * 100)));
            }
            if (wordKerning >= 0) {
                wordKerningBar.setProgress((int) (wordKerning * 90 + 10));
                wordKerningLabel.setText(String.format(Locale.CHINA, "%d%%", (int) (wordKerning * 100)));
            } else {
                wordKerningBar.setProgress((int) (wordKerning * 10 + 10));
                wordKerningLabel.setText(String.format(Locale.CHINA, "%d%%", (int) (wordKerning * 100)));
            }
            // editMask is queued with post, so it runs on a later turn of the UI thread, after
            // this setup finishes.
            textView.post(() -> {
                listener.getEditDragHandler().editMask(maskObject);
            });
            // Replaced on every call; onBackPressed sets it back to null.
            listener.getEditDragHandler().setKeyListener(new EditDragHandler.OnKeyboardListener() {

                @Override
                public void onKeyboardVisible(boolean visible) {
                    // The text view is resynced from the caption on every keyboard change, so
                    // edits made while the keyboard was up show here.
                    textView.setText(maskObject.getCaption().getText());
                    if (visible) {
                        inputLayout.setVisibility(View.INVISIBLE);
                        inputButton.setSelected(true);
                        alignButton.setSelected(false);
                        fontButton.setSelected(false);
                        animButton.setSelected(false);
                    } else {
                        inputLayout.setVisibility(View.VISIBLE);
                        inputButton.setSelected(false);
                        if (currentFragment instanceof SubtitleFontFragment) {
                            fontButton.setSelected(true);
                        } else if (currentFragment instanceof SubtitleAnimFragment) {
                            animButton.setSelected(true);
                        } else {
                            alignButton.setSelected(true);
                        }
                    }
                }

                @Override
                public void onDelete() {
                    listener.getEditDragHandler().exitEdit();
                    listener.getEditDragHandler().unregisterCaptionReceiver();
                    captionObject.removeListLiteObject();
                    maskObject.buildTextMask(null);
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Builds a centered default caption marked as a mask, with the sub_hint string as its text and
     * the first two entries of the host's getTime() as its timeline. Measuring runs last, after
     * text and timeline are set.
     */
    public final WordInfoExt createCaptionInfo() {
        WordInfoExt wordInfo = new WordInfoExt();
        wordInfo.getCaption().setEnableCenterPosition(true);
        wordInfo.setVirtualVideo(listener.getVirtualVideo(), listener.getVirtualView());
        int[] time = listener.getTime();
        wordInfo.initDefault(getString(R.string.sub_hint));
        wordInfo.getCaption().getCaptionItem().setMask(true);
        wordInfo.setTimeline(time[0], time[1]);
        wordInfo.refreshMeasuring();
        return wordInfo;
    }

    /**
     * The remove and add share one transaction, so a fragment that is already attached is re-added
     * rather than added twice.
     */
    public final void addFragmentToPanel(BaseFragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.add(R.id.fragments, fragment).show(fragment).commitAllowingStateLoss();
        findView(R.id.fragments).setVisibility(View.VISIBLE);
    }

    /**
     * Clears the key listener before exiting edit so no keyboard callback reaches this fragment
     * while the handler tears down, then asks the host to cancel; the result is always -1.
     */
    @Override
    public int onBackPressed() {
        pauseEditing();
        listener.getEditDragHandler().setKeyListener(null);
        listener.getEditDragHandler().exitEdit();
        listener.getEditDragHandler().unregisterCaptionReceiver();
        listener.cancel();
        return -1;
    }

    /**
     * Host side of the editor: supplies the mask, video, drag handler and time range, and receives
     * refresh, cancel, pause and preview-timing requests.
     */
    public interface OnTextListener {
        EditDragHandler getEditDragHandler();

        MaskObject getMaskObject();

        VirtualVideo getVirtualVideo();

        VirtualVideoView getVirtualView();

        int[] getTime();

        void refresh();

        void cancel();

        /**
         * Receives a start, a current position and an end, computed from MiscUtils.s2ms values by
         * the animation and color callbacks.
         */
        void updateTiming(int startTime, int currentTime, int endTime);

        void onVideoPause();
    }
}
