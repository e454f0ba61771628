/*
 * Hosts the two main tabs, recording and video library, as fragments in contentLayout that are
 * hidden and shown rather than replaced, so each keeps its state while the other is visible.
 * currentFragment tracks the visible one, and switchFragment is the single place that changes it.
 * Tab clicks switch fragments and update the selected and bold state of the tab icons and labels.
 * Activity results and permission results are forwarded only to the recording fragment.
 */
package com.sr.uisdk;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sr.uisdk.fragment.BaseFragment;
import com.sr.uisdk.fragment.RecordFragment;
import com.sr.uisdk.fragment.VideoLibraryFragment;

public class ScreenRecordActivity extends BaseActivity {
    public RecordFragment recordFragment;
    public VideoLibraryFragment videoLibraryFragment;
    public BaseFragment currentFragment;

    public LinearLayout recordTab;
    public LinearLayout videoLibraryTab;
    public ImageView recordIcon;
    public ImageView videoLibraryIcon;
    public TextView recordLabel;
    public TextView videoLibraryLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.sr_bg_color));
        setContentView(R.layout.activity_screen_record_layout);

        initViews();
        // After a restore the fragment manager already holds the fragments, so they are picked up
        // here rather than created again, which would stack duplicates in the container; the one
        // that is not hidden becomes currentFragment.
        if (savedInstanceState != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof RecordFragment) {
                    recordFragment = (RecordFragment) f;
                } else if (f instanceof VideoLibraryFragment) {
                    videoLibraryFragment = (VideoLibraryFragment) f;
                }
                if (f instanceof BaseFragment && !f.isHidden()) {
                    currentFragment = (BaseFragment) f;
                }
            }
        }
        // The recording tab is always shown on start, matching the initial tab state set in
        // initViews, even if the library was visible before a restore.
        showRecordFragment();
    }

    private void initViews() {
        recordTab = findView(R.id.ll_screens_recording);
        videoLibraryTab = findView(R.id.ll_video_library);
        recordIcon = findView(R.id.iv_screens_recording);
        videoLibraryIcon = findView(R.id.iv_video_library);
        recordLabel = findView(R.id.tv_screens_recording);
        videoLibraryLabel = findView(R.id.tv_video_library);

        // 设置初始状态
        recordIcon.setSelected(true);
        recordLabel.setSelected(true);
        recordLabel.setTypeface(Typeface.DEFAULT_BOLD);

        // Each tab click switches content first, then sets the selected state and typeface on both
        // tabs so only the tapped tab looks active.
        recordTab.setOnClickListener(v -> {
            showRecordFragment();
            recordIcon.setSelected(true);
            recordLabel.setSelected(true);
            recordLabel.setTypeface(Typeface.DEFAULT_BOLD);
            videoLibraryIcon.setSelected(false);
            videoLibraryLabel.setSelected(false);
            videoLibraryLabel.setTypeface(null);
        });

        videoLibraryTab.setOnClickListener(v -> {
            showVideoLibraryFragment();
            recordIcon.setSelected(false);
            recordLabel.setSelected(false);
            videoLibraryIcon.setSelected(true);
            videoLibraryLabel.setSelected(true);
            recordLabel.setTypeface(null);
            videoLibraryLabel.setTypeface(Typeface.DEFAULT_BOLD);
        });
    }

    /**
     * Hides the visible fragment and shows the target in one transaction; a fragment not yet added
     * is removed and then added to contentLayout. commitAllowingStateLoss lets the switch run even
     * after the activity's state has been saved, though such a change can be lost on restore.
     */
    public final void switchFragment(BaseFragment to) {
        if (to == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        if (!to.isAdded()) {
            transaction.remove(to);
            transaction.add(R.id.contentLayout, to);
        }

        transaction.show(to).commitAllowingStateLoss();
        currentFragment = to;
    }

    public final void showRecordFragment() {
        if (recordFragment == null) {
            recordFragment = RecordFragment.newInstance();
        }
        switchFragment(recordFragment);
    }

    /**
     * An existing library fragment is refreshed before it is shown again; a new one is only
     * created.
     */
    public final void showVideoLibraryFragment() {
        if (videoLibraryFragment == null) {
            videoLibraryFragment = VideoLibraryFragment.newInstance();
        } else {
            videoLibraryFragment.refresh();
        }
        switchFragment(videoLibraryFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the recording fragment only; the library fragment never
        // receives them.
        if (recordFragment != null) {
            recordFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (recordFragment != null) {
            recordFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recordFragment = null;
    }
}
