/*
 * Edit panel for one SpliceGridMediaInfo item. It shows the trim button and volume seek bar only
 * for video media, writes seek bar progress into the item and its MediaObject, and routes four
 * buttons to handler calls. setMediaInfo may run before or after the view exists, and
 * updateVisibility is called from both setMediaInfo and onViewCreated so whichever comes last
 * takes effect. onDestroyView clears mediaObject and volumeLayout, so later updates are skipped
 * until setMediaInfo is called again.
 */
package com.dalrivio.lite.splice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dalrivio.lite.R;
import com.dalrivio.lite.model.SpliceGridMediaInfo;
import com.dalrivio.lite.utils.ISpliceHandler;
import com.dalrivio.publik.fragment.BaseFragment;

public class SpliceEditItemFragment extends BaseFragment {
    private ISpliceHandler handler;
    private SpliceGridMediaInfo mediaInfo;
    private MediaObject mediaObject;

    private SeekBar factorSeekBar;
    private View volumeLayout, rotateButton, trimButton, replaceButton;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SpliceEditItemFragment() {
    }


    /**
     * Attaches an empty argument Bundle. The media item is supplied later through setMediaInfo.
     */
    public static SpliceEditItemFragment newInstance() {
        Bundle args = new Bundle();
        SpliceEditItemFragment fragment = new SpliceEditItemFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Returns early until both a media item and the inflated view exist. volumeLayout is non-null
     * only between onCreateView and onDestroyView.
     */
    private void updateVisibility() {
        if (mediaObject == null || volumeLayout == null) {
            return;
        }
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            trimButton.setVisibility(View.VISIBLE);
            // Shows the stored factor of a video item. The change is programmatic, so the seek bar
            // listener ignores it.
            factorSeekBar.setProgress(mediaInfo.getFactor());
            volumeLayout.setVisibility(View.VISIBLE);
        } else {
            trimButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * mediaInfo must not be null, because it is dereferenced at once. If the view is not yet
     * created, the visibility update is deferred to onViewCreated.
     */
    public void setMediaInfo(SpliceGridMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        mediaObject = mediaInfo.getMediaObject();
        updateVisibility();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handler = (ISpliceHandler) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_splice_edit_item_layout, container, false);
        volumeLayout = findViewById(R.id.volumeLayout);
        rotateButton = findViewById(R.id.edit_rotate);
        trimButton = findViewById(R.id.edit_trim);
        replaceButton = findViewById(R.id.edit_replace);
        factorSeekBar = (SeekBar) findViewById(R.id.sb_factor);
        // While the user drags, each progress step is written to both the grid item and its
        // MediaObject, and either write is skipped if that object is null.
        factorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (mediaInfo != null) {
                        mediaInfo.setFactor(progress);
                    }
                    if (mediaObject != null) {
                        mediaObject.setMixFactor(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the final progress is written again, to the MediaObject only.
                if (mediaObject != null) {
                    mediaObject.setMixFactor(seekBar.getProgress());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the item's MediaObject and the layout marker so updateVisibility does nothing
        // until a new view exists and setMediaInfo has run again.
        mediaObject = null;
        volumeLayout = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateVisibility();
        // The four buttons map to handler calls: rotate calls release, trim calls stop, replace
        // calls start, and close calls showSplicePreview.
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.release();
            }
        });
        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.stop();
            }
        });
        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.start();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.showSplicePreview();
            }
        });
    }

}
