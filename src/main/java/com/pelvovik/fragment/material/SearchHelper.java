/*
 * Connects a search text field to a child result list shown inside a host fragment. The
 * constructor installs the field's listeners: a touch notifies searchCallback, and the keyboard's
 * search key runs performSearch. performSearch builds a "search" query from the typed text and
 * places a new DataSelectionFragment in the container whose id comes from
 * searchCallback.getSearchCount(). A chosen MaterialLibrary item is forwarded to libraryListener
 * as a download path. selectionFragment holds the result child currently shown, or null, and
 * clearSearch and reset remove it.
 */
package com.pelvovik.fragment.material;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.pelvovik.R;
import com.pelvovik.fragment.MaterialLibraryFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.SearchCallback;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.ui.ClearEditText;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.InputUtls;

import java.util.ArrayList;

public class SearchHelper {

    public Fragment fragment;
    public ClearEditText searchInput;
    public DataSelectionFragment selectionFragment;
    public String path;
    public SearchCallback searchCallback;
    public MaterialLibraryFragment.OnMaterialLibraryListener libraryListener;

    public void setLibraryListener(MaterialLibraryFragment.OnMaterialLibraryListener libraryListener) {
        this.libraryListener = libraryListener;
    }

    /**
     * The text field is cleared only when a result list exists; with no results, reset leaves the
     * typed text as it is.
     */
    public void reset() {
        if (null != selectionFragment)
            clearSearch();
        selectionFragment = null;
    }

    public SearchHelper(Fragment fragment, ClearEditText searchInput, String path, SearchCallback searchCallback) {
        this.fragment = fragment;
        this.path = path;
        this.searchCallback = searchCallback;
        this.searchInput = searchInput;

        // Returning false lets the touch continue to the field's own handling, so focus and cursor
        // still work after the callback runs.
        searchInput.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                SearchHelper.this.searchCallback.onSearch();
            }
            return false;
        });

        // Only the search action is consumed; every other action returns false so the field
        // handles it normally.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });

        searchInput.setCallback(() -> {

        });
    }

    public final void performSearch() {
        String keyword = searchInput.getText().toString();
        // Empty input shows the alert below and leaves any current result list in place.
        if (!TextUtils.isEmpty(keyword)) {
            searchCallback.onSearch();
            ISortApi sortApi = new ISortApi("search", keyword);
            selectionFragment = DataSelectionFragment.newInstanceFromArgs("cloud_video", path, sortApi, 0, false, 3);
            selectionFragment.setListener(new DataSelectionFragment.OnSelectionListener() {
                @Override
                public void onItemClick(int index, Object object, ISortApi sortApi) {
                    // Items of other types, or clicks while no listener is set, are ignored.
                    if (libraryListener != null && object instanceof MaterialLibrary) {
                        MaterialLibrary library = (MaterialLibrary) object;
                        libraryListener.onLibrarySelected(PathUtils.getDownloadMediaPath(library.getUrl()));
                    }
                }

                @Override
                public void onItemsChanged(int index, ArrayList objects) {
                }
            });
            // replace swaps out whatever the container holds, so a repeated search discards the
            // earlier result list.
            fragment.getChildFragmentManager()
                    .beginTransaction()
                    .replace(searchCallback.getSearchCount(), selectionFragment)
                    .commitAllowingStateLoss();
            InputUtls.hideKeyboard(searchInput);
        } else {
            Utils.showAlertResId(fragment.getContext(),R.string.vemultitrack_search_null_toast);
        }
    }

    public void clearSearch() {
        searchInput.setText("");
        if (selectionFragment != null) {
            fragment.getChildFragmentManager()
                    .beginTransaction()
                    .remove(selectionFragment)
                    .commitAllowingStateLoss();
            // Nulling the reference keeps a later reset or clearSearch from removing the same
            // fragment twice.
            selectionFragment = null;
        }
        InputUtls.hideKeyboard(searchInput);
        searchInput.clearFocus();
    }

}
