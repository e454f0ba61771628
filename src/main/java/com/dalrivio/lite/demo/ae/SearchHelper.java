/*
 * Wires one EditText to the search flow. The constructor attaches the touch and editor-action
 * listeners. search shows a new result fragment in the callback's container and keeps it in
 * resultFragment, and close clears the box and removes that fragment. callback must not be null,
 * since it is called without a check.
 */
package com.dalrivio.lite.demo.ae;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alvaza.base.lib.utils.InputUtls;
import com.dalrivio.lite.R;
import com.dalrivio.lite.fragment.AEPageFragment;

/**
 * The AE template list's search: touching the search box opens the search layout
 * (Callback.onSearchOpened); the keyboard's search action shows the templates whose name holds
 * the typed text, as one page list (AEPageFragment.newInstanceForSearch) in the search layout.
 * close drops the results and the text. searchInput null: the screen's etSearch.
 */
public class SearchHelper {
    public final FragmentActivity activity;
    public final String aeUrl;
    public final EditText searchInput;
    public final Callback callback;
    public final int aeMode;
    public Fragment resultFragment;

    public SearchHelper(FragmentActivity activity, String aeUrl, EditText searchInput, Callback callback, int aeMode) {
        this.activity = activity;
        this.aeUrl = aeUrl;
        this.searchInput = searchInput != null ? searchInput : activity.findViewById(R.id.etSearch);
        this.callback = callback;
        this.aeMode = aeMode;
        this.searchInput.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                callback.onSearchOpened();
            }
            // Returning false lets the EditText still take the touch, so it gets focus and the
            // keyboard as usual.
            return false;
        });
        this.searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search key is consumed, and the text is trimmed before the
            // search.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(this.searchInput.getText().toString().trim());
                return true;
            }
            return false;
        });
    }

    public void search(String text) {
        // Empty or null text does nothing. The editor action trims first, so text of spaces alone
        // stops here too.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        callback.onSearchOpened();
        InputUtls.hideKeyboard(searchInput);
        resultFragment = AEPageFragment.newInstanceForSearch(aeMode, text, aeUrl);
        // replace drops any earlier result fragment in the container. commitAllowingStateLoss
        // still commits after the activity has saved its state, at the cost of that change being
        // lost on restore.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(callback.getSearchLayoutId(), resultFragment).commitAllowingStateLoss();
    }

    public void close() {
        InputUtls.hideKeyboard(searchInput);
        searchInput.setText("");
        searchInput.clearFocus();
        // This removes only the fragment of the last search; the search layout itself is left to
        // the caller.
        if (resultFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(resultFragment).commitAllowingStateLoss();
            resultFragment = null;
        }
    }

    public interface Callback {
        void onSearchOpened();

        int getSearchLayoutId();
    }
}
