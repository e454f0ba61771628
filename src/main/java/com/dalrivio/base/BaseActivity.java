package com.dalrivio.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrivio.permission.PermissionHandler;

/**
 * Base of the SDK's camera screens: views by id, short messages, panels shown in a container, and
 * runtime permissions through a PermissionHandler whose answer comes back as onPermissionGranted or
 * onPermissionDenied.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Built in onCreate, before the screen starts, as its result launchers require. */
    public PermissionHandler permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHandler(this, null, new PermissionHandler.Callback() {
            @Override
            public void onSuccess() {
                onPermissionGranted();
            }

            @Override
            public void onCancel() {
                onPermissionDenied();
            }
        });
    }

    /** All requested permissions were granted. */
    public void onPermissionGranted() {
    }

    /** A requested permission was refused: the screen can't work without it and closes. */
    public void onPermissionDenied() {
        finish();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showErrorToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /** Shows the fragment in the container, in place of the one shown there before. */
    public void showFragmentInLayout(int containerId, Fragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /** As showFragmentInLayout; with visible, the container is shown too (panels hide it when they close). */
    public void replaceFragment(int containerId, Fragment fragment, boolean visible) {
        showFragmentInLayout(containerId, fragment);
        if (visible) {
            View container = findViewById(containerId);
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /** The fragment shown last through showFragmentInLayout or replaceFragment. */
    public Fragment currentFragment;

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The screen draws under a transparent status bar; lightStatusBar gives it dark icons (for a
     * light screen), otherwise its icons stay light (over the camera picture).
     */
    public void applyWindowMode(boolean lightStatusBar) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
