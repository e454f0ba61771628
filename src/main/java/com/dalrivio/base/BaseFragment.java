package com.dalrivio.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the SDK's panels. A subclass inflates its own view into rootView in onCreateView.
 */
public abstract class BaseFragment extends Fragment {
    public View rootView;
    public String tag = BaseFragment.class.getName();

    /**
     * Looks the id up in rootView; valid once onCreateView has set it.
     */
    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void showToast(String text) {
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the fragment in the container, replacing the one shown there before.
     */
    public void switchFragment(int containerId, Fragment fragment) {
        if (!isAdded()) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        manager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * True from onCreate until onDestroy; late results (downloads, requests) check it and are
     * dropped once the fragment is gone.
     */
    public boolean isRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    public void showToastRes(int resId) {
        if (getContext() != null) {
            showToast(getString(resId));
        }
    }
}
