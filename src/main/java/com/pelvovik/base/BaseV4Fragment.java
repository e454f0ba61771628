/*
 * Fragment base that caches its host in the activity field during onCreate and exposes screen-size
 * and orientation checks. View lookups go through rootView and return null while it is unset.
 */
package com.pelvovik.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseV4Fragment extends Fragment {
    /**
     * Null until onCreate runs, and holds whatever getActivity() returned at that moment.
     */
    public Context activity;
    public String TAG = toString();

    /**
     * Masks out the screen-size bits of screenLayout, so both large and xlarge screens return
     * true.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public View rootView;

    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    /**
     * Behaves the same as findViewById: null without a root view, otherwise a lookup under it.
     */
    public View findViewByIdSafe(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }


    /**
     * 是否是竖屏
     *
     * @return true:竖屏, false:横屏
     */
    public boolean isPortrait() {
        // Only ORIENTATION_PORTRAIT returns true; landscape and undefined orientations both return
        // false.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
