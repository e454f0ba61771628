/*
 * Drives a searchable language list whose layout moves with the soft keyboard. show() builds a
 * fresh LanguageMoreHandler over the full list. About 200 ms later, attachListeners() hooks a text
 * watcher that filters by name and a global-layout listener that tracks whether the keyboard is
 * up. detach() removes both and restores the moved layout, and attachListeners calls it first so
 * listeners never stack.
 */
package com.pelvovik.fragment.subtitle.tts.language;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvovik.R;
import com.pelvovik.listener.Keyboard.KeyboardListener;
import com.pelvovik.listener.Keyboard.OnSubGlobalLayoutListener;
import com.pelvovik.model.ISortApi;
import com.alvaza.base.lib.utils.InputUtls;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多语言 软键盘监听
 */
public class MoreLanguageHelper {
    public View rootView;
    public EditText searchEdit;
    public List languages;
    public LanguageMoreHandler moreHandler;
    public OnSubGlobalLayoutListener keyboardLayoutListener;
    /**
     * The first attachListeners call captures this baseline Y from the layout listener, and later
     * calls reapply it, so the layout returns to the same place after every show.
     */
    public int savedKeyboardHeight;
    public View contentView, locationView;
    public ViewGroup container;

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String sequence = s.toString();
            // Any non-empty text shows only the matching names, and clearing the box restores the
            // full list.
            if (!TextUtils.isEmpty(sequence)) {
                moreHandler.setData(filter(sequence));
            } else {
                moreHandler.setData(languages);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    public boolean keyboardShown = false;

    public MoreLanguageHelper(View rootView, List languages) {
        this.rootView = rootView;
        searchEdit = rootView.findViewById(R.id.etSearch);
        this.languages = languages;
    }

    public void show(View contentView, ViewGroup container, MoreCallback callback) {
        this.contentView = contentView;
        this.container = container;
        locationView = rootView.findViewById(R.id.thelocation);
        searchEdit.setText("");
        // Each show builds a new handler whose callback only forwards to the caller's, so the list
        // always reports to the latest caller.
        moreHandler = new LanguageMoreHandler(rootView, languages, new MoreCallback() {
            @Override
            public void onItemSelected(int position, ISortApi data) {
                callback.onItemSelected(position, data);
            }

            @Override
            public void cancel() {
                callback.cancel();
            }

            @Override
            public ISortApi getCurrent() {
                return callback.getCurrent();
            }
        });
        moreHandler.hideEmptyView();
        keyboardShown = false;
        // Listeners attach after a 200 ms post on the root view, and they need contentView,
        // container and locationView, which the lines above set.
        rootView.postDelayed(this::attachListeners, 200);
    }

    public void detach() {
        if (searchEdit != null) {
            searchEdit.removeTextChangedListener(textWatcher);
        }
        if (contentView != null && keyboardLayoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener.restorePosition();
            keyboardLayoutListener = null;
        }
    }

    public void attachListeners() {
        // Removing any earlier listeners first keeps a repeated show from registering a second
        // text watcher or layout listener.
        detach();
        if (contentView == null || container == null || locationView == null) {
            return;
        }
        if (textWatcher != null && searchEdit != null) {
            searchEdit.addTextChangedListener(textWatcher);
        }
        // The height passed in is the root view's height minus the input area's parent height
        // dimension.
        keyboardLayoutListener = new OnSubGlobalLayoutListener(contentView,
                container,
                locationView,
                rootView.getHeight() - rootView.getResources().getDimensionPixelSize(
                        com.dalrivio.camera.R.dimen.input_edit_parent_height),
                true);
        keyboardLayoutListener.setKeyboardListener(new KeyboardListener() {
            @Override
            public void onShow() {
                keyboardShown = true;
            }

            @Override
            public void onHide() {
                keyboardShown = false;
                // Focus leaves the search box as soon as the keyboard hides.
                searchEdit.clearFocus();
            }

            @Override
            public void onChange() {

            }
        });
        // Only a value of zero or less counts as unset. The first listener's original Y is stored,
        // and every later listener is reset to it.
        if (savedKeyboardHeight <= 0) {
            savedKeyboardHeight = keyboardLayoutListener.getOriginalY();
        } else {
            keyboardLayoutListener.setOriginalY(savedKeyboardHeight);
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * Returns -1 when the keyboard was showing and a hide was requested, and 0 when there was
     * nothing to hide.
     */
    public int hideKeyboard() {
        if (keyboardShown) {
            InputUtls.hideKeyboard(searchEdit);
            return -1;
        }
        return 0;
    }

    /**
     * Keeps items whose name contains the text, ignoring case and keeping the source order; for
     * example, "en" keeps both "English" and "French". Every element must be an ISortApi.
     */
    public final List filter(String value) {
        List newList = new ArrayList();
        int size = languages.size();
        for (int i = 0; i < size; i++) {
            ISortApi data = (ISortApi) languages.get(i);
            if (data.getName().toLowerCase().contains(value.toLowerCase())) {
                newList.add(data);
            }
        }
        return newList;
    }
}
