/*
 * Hosts cover selection for a saved draft in the pad layout. newInstance stores the draft id,
 * aspect ratio and starting cover as arguments, and onAttach reads them back. onViewCreated loads
 * the draft's scenes and, if there are any, installs a PadCoverRootFragment as the child, relaying
 * its cover events to the CoverCallback the host sets. Picture choices arrive through
 * onActivityResult: an album pick opens the picture editor, whose returned path is handed to the
 * root fragment as its menu title.
 */
package com.pelvovik.fragment.cover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.demo.picture.EditPictureActivity;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;

import java.util.ArrayList;
import java.util.List;

public class PadCoverFragment extends BaseFragment {
    /**
     * Set to -1 when no id was passed, which skips the draft lookup in onViewCreated.
     */
    public int shortVideoId;
    public MediaCoverInfo extraCover;
    public MediaCoverInfo editedCover;
    public float aspectRatio = 1f;
    public PadCoverRootFragment rootFragment;
    public CoverCallback coverCallback;
    /**
     * Filled from the draft in onViewCreated and handed to the root fragment.
     */
    public final List sceneList = new ArrayList<>();

    public static PadCoverFragment newInstance(int shortId, float aspectRatio, MediaCoverInfo cover) {
        PadCoverFragment fragment = new PadCoverFragment();
        Bundle args = new Bundle();
        args.putInt("intent_extra_short_id", shortId);
        args.putFloat("asp", aspectRatio);
        args.putParcelable("extra_cover", cover);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * commitAllowingStateLoss lets the swap go ahead even after the host's state has been saved,
     * though the change may then be lost on restore.
     */
    public void replaceChildFragment(int containerViewId, Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(containerViewId, fragment);
        transaction.commitAllowingStateLoss();
    }

    public void setCoverCallback(CoverCallback coverCallback) {
        this.coverCallback = coverCallback;
    }

    /**
     * Ignored until onViewCreated has created the root fragment.
     */
    public void applyPicturePath(String picturePath) {
        if (rootFragment != null) {
            rootFragment.setMenuTitle(picturePath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 613: result of the picture editor, 612: result of the album
        if (requestCode == 613) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                applyPicturePath(data.getStringExtra("picture_path"));
            }
        } else if (requestCode == 612) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the first album path is used; a missing or empty list ends here without
                // opening the editor.
                List<String> pathList = data.getStringArrayListExtra("album_result");
                if (pathList == null || pathList.isEmpty()) {
                    return;
                }
                // The editor gets the current aspect ratio and reports back under code 613.
                EditPictureActivity.start(getContext(), pathList.get(0), aspectRatio, getString(R.string.cover), 1, true, 613);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            // The defaults match the fields: -1 for a missing id and the current 1f for a missing
            // ratio.
            shortVideoId = args.getInt("intent_extra_short_id", -1);
            extraCover = args.getParcelable("extra_cover");
            aspectRatio = args.getFloat("asp", aspectRatio);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pad_cover, container, false);
        return rootView;
    }

    public void onSure() {
        if (rootFragment != null) {
            rootFragment.onSure();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (shortVideoId != -1) {
            ShortVideoInfoImp shortVideoInfo = DraftManager.getInstance().queryOne(shortVideoId);
            if (shortVideoInfo != null) {
                List sceneList = shortVideoInfo.getSceneList();
                this.sceneList.addAll(sceneList);
                if (this.sceneList.size() > 0) {
                    ((TextView) findView(R.id.tvTitle)).setText(R.string.vemultitrack_select_cover);
                    findView(R.id.btnSure).setOnClickListener(v -> onSure());
                    // editedCover starts as a copy of the passed cover, made through setData.
                    editedCover = new MediaCoverInfo();
                    editedCover.setData(extraCover);
                    // A non-positive ratio falls back to 1 before it reaches the root fragment and
                    // the editor.
                    if (aspectRatio <= 0) {
                        aspectRatio = 1;
                    }
                    rootFragment = PadCoverRootFragment.newInstance();
                    rootFragment.setupCover(this.sceneList, extraCover, aspectRatio, shortVideoInfo);
                    // Relays both events to coverCallback, which the host must set through
                    // setCoverCallback before the child raises either event.
                    rootFragment.setCoverCallback(new CoverCallback() {
                        @Override
                        public void onPickMedia() {
                            coverCallback.onPickMedia();
                        }

                        @Override
                        public void onCoverSelected(MediaCoverInfo cover) {
                            coverCallback.onCoverSelected(cover);
                        }
                    });
                    replaceChildFragment(R.id.fragmentParent, rootFragment);
                }
            }
        }
    }
}
