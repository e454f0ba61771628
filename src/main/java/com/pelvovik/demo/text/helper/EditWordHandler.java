/*
 * Edits the text of one WordInfoExt caption through an EditText panel shown above the soft
 * keyboard. bindWord fills the field, attaches a TextWatcher that writes typed text back into the
 * word, and registers a global-layout listener on the activity content view. That listener detects
 * the keyboard through window insets, positions the panel and notifies OnWordListener. reset and
 * closeInput unbind the word and hide the panel. A CaptionBroadcastReceiver can be registered with
 * a fixed-size caption to refresh the word's size on label status updates.
 */
package com.pelvovik.demo.text.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.pelvovik.R;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

public class EditWordHandler {
    public final Context context;
    public WordInfoExt wordInfo;
    public final OnWordListener listener;
    //当前页面的 root view 用于获取 键盘状态
    public View contentView;
    //是否正在监听 文本的变化
    public boolean listeningTextChanges = true;
    //键盘状态
    public boolean keyboardHidden = true;
    //键盘排版监听
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    //键盘输入框
    public EditText editText;
    //键盘输入框的 父布局
    public View inputLayout;
    /**
     * Set only by registerCaptionReceiver; reset clears this reference without unregistering it
     * from the caption.
     */
    public CaptionBroadcastReceiver captionReceiver;

    /**
     * Height of the input panel's parent, read from a dimension resource and subtracted from the
     * visible frame bottom to give inputBottom.
     */
    public int inputParentHeight;
    public int inputBottom;
    private TextWatcher textWatcher;

    /**
     * 弹出键盘,输入文本
     *
     * @param activity 上下文
     * @param group    用于输入框显示的容器
     */
    public EditWordHandler(Activity activity, View group, OnWordListener listener) {
        this.context = activity;
        this.listener = listener;
        // With a null group no views are looked up, so methods that touch editText or inputLayout
        // would throw NullPointerException.
        if (group != null) {
            contentView = activity.findViewById(android.R.id.content);
            inputLayout = group.findViewById(R.id.ll_input);
            editText = group.findViewById(R.id.et_subtitle);
            group.findViewById(R.id.iv_clear).setOnClickListener((view) -> editText.setText(""));
            // The save button only hides the keyboard; the text is already in the word, and the
            // layout listener handles the hide.
            group.findViewById(R.id.input_save).setOnClickListener((view) -> InputUtls.hideKeyboard(editText));
            inputParentHeight = group.getResources().getDimensionPixelSize(com.dalrivio.camera.R.dimen.input_edit_parent_height);
        }
    }

    public void closeInput() {
        reset();
        InputUtls.hideKeyboard(editText);
    }


    public final void registerLayoutListener() {
        // Removing first keeps at most one listener attached across repeated bindWord calls.
        unregisterLayoutListener();
        if (contentView != null && inputLayout != null) {
            layoutListener = () -> {
                if (wordInfo != null) {
                    onKeyboardVisibilityChanged();
                } else {
                    // With no word bound, as after reset, each layout pass keeps the panel hidden.
                    inputLayout.setVisibility(View.GONE);
                }
            };
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void bindWord(WordInfoExt info) {
        if (info == null) return;
        this.wordInfo = info;
        registerLayoutListener();
        InputUtls.showInput(editText);
        // Turned off while the initial text is set, so the previous watcher, still attached at
        // that moment, ignores that change and neither rewrites the word nor resizes the field.
        listeningTextChanges = false;

        String content = this.wordInfo.getCaption().getText();
        editText.setText(content);
        if (!TextUtils.isEmpty(content))
            editText.setSelection(content.length());
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        textWatcher = new TextWatcher() {
            // The more-than-eight warning appears at most once per bound word, since each bindWord
            // creates a new watcher.
            public boolean mShouldWarm = true;

            @Override
            public void afterTextChanged(Editable editable) {
                if (listeningTextChanges) {
                    adjustEditHeight();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                    int before, int count) {
                if (wordInfo == null) {
                    return;
                }
                if (listeningTextChanges) {
                    if (charSequence.length() <= 0) {
                        // An emptied field sets the word to the hint text rather than an empty
                        // string.
                        wordInfo.setText(editText.getHint().toString());
                    } else {
                        String text = charSequence.toString();
                        int maxLines = editText.getMaxLines();
                        String changeText;
                        // maxLines is applied as a character count: with maxLines 10, a
                        // 15-character entry is stored as its first 10 characters, while the field
                        // keeps all 15.
                        if ((maxLines > 0) && (text.length() > maxLines)) {
                            changeText = text.substring(0, maxLines);
                            //设置为最长字数限制
                        } else {
                            changeText = text;
                        }
                        wordInfo.setText(changeText);//设置结果
                        if (mShouldWarm && text.length() > 8) {
                            mShouldWarm = false;
                            showMessage(context.getString(R.string.vemultitrack_text_more_than_eight));
                        }
                    }
                    wordInfo.refreshMeasuring();
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
        listeningTextChanges = true;
    }

    public final void reset() {
        // Refreshes the editor, hides the panel and unbinds the word, so later layout passes keep
        // the panel hidden.
        listener.getEditor().refresh();
        inputLayout.setVisibility(View.GONE);
        wordInfo = null;
        captionReceiver = null;
    }

    public void showMessage(String message) {
        SysAlertDialog.showAlertMessage(context, null, message, 0);
    }


    public final void onKeyboardVisibilityChanged() {
        final WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(contentView);
        if (rootWindowInsets == null) {
            return;
        }

        // keyboardHidden turns repeated layout passes into single show and hide transitions, so
        // each listener callback fires once per change.
        if (rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime())) {
            Rect rect = new Rect();
            contentView.getWindowVisibleDisplayFrame(rect);
            if (keyboardHidden) {
                keyboardHidden = false;
                // The anchor is taken when the keyboard appears, e.g. a visible frame bottom of
                // 1200 px and a parent height of 150 px give inputBottom 1050.
                inputBottom = rect.bottom - inputParentHeight;
                inputLayout.setVisibility(View.VISIBLE);
                adjustEditHeight();
                listener.onInputShown();
            }
        } else {
            if (!keyboardHidden) {
                keyboardHidden = true;
                inputLayout.setVisibility(View.GONE);
                listener.getEditor().refresh();
                listener.onInputHidden();
            }
        }
    }

    public void registerCaptionReceiver(WordInfoExt wordInfo) {
        // Auto-size captions get no receiver; the key returned by registered is stored in the
        // receiver.
        if (wordInfo != null && !wordInfo.getCaption().isAutoSize()) {
            captionReceiver = new CaptionBroadcastReceiver();
            String key = wordInfo.getCaption().registered(captionReceiver);
            captionReceiver.bind(wordInfo, key);
        }
    }

    public void unregisterLayoutListener() {
        // Resetting to hidden lets the next registration report the keyboard showing again.
        keyboardHidden = true;
        if (contentView != null && layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }


    public final void adjustEditHeight() {
        // Posted so getLineCount reflects the laid-out text. Height is 30 dp for one line, plus 18
        // dp per line beyond the first for two to four lines, and 84 dp above four; e.g. three
        // lines give 66 dp.
        editText.post(() -> {
            int padding = CoreUtils.dip2px(context, 30);
            int line = CoreUtils.dip2px(context, 18);

            int lineCount = editText.getLineCount();
            int viewHeightByLine;
            if (lineCount > 4) {
                viewHeightByLine = line * 3 + padding;
            } else if (lineCount > 1) {
                viewHeightByLine = line * (lineCount - 1) + padding;
            } else {
                viewHeightByLine = padding;
            }
            // The cast requires editText to sit directly in a RelativeLayout.
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) editText.getLayoutParams();
            params.height = viewHeightByLine;
            editText.setLayoutParams(params);
            inputLayout.setY(inputBottom - params.height + padding);

        });

    }


    public void unregisterCaptionReceiver(WordInfoExt wordInfo) {
        if (captionReceiver != null && wordInfo != null) {
            wordInfo.getCaption().unRegistered(captionReceiver);
        }
        // The reference is cleared in every case.
        captionReceiver = null;

    }

    public interface OnWordListener {
        void onInputShown();

        void onInputHidden();

        VirtualVideoView getEditor();
    }

    public static class CaptionBroadcastReceiver extends BroadcastReceiver {
        public WordInfoExt wordInfo;
        public String registrationKey;

        public void bind(WordInfoExt wordInfo, String key) {
            this.wordInfo = wordInfo;
            this.registrationKey = key;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only LabelStatusUpdatedIntent triggers a size refresh; other intents are ignored.
            if (intent instanceof LabelStatusUpdatedIntent) {
                if (wordInfo != null)
                    wordInfo.refreshSize();
            }
        }
    }

}
