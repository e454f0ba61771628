/*
 * Wires the editing menu inside the menuLayout view. Three tabs switch between the media, music
 * and text panels, a list shows text layers, and two seek bars set the music mix factor and the
 * original-audio factor of a video item. User actions are reported through the Callback interface,
 * while seek bar changes made from code are not reported. hasTextLayer decides whether the text
 * tab and panel take part, and setTextItems recomputes it from the list it gets. The constructor
 * fills every view field that the other methods use, so it must run first.
 */
package com.dalrivio.lite.demo.ae;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.AETextMediaAdapter;
import com.dalrivio.lite.model.AEMediaInfo;
import com.dalrivio.lite.model.AEText;
import com.dalrivio.lite.utils.AEText2Bitmap;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.model.particle.AETextLayerInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.utils.Utils;

import java.util.List;

public class AEPreviewHandler {
    public Activity activity;
    public View menuLayout;
    public ImageView sureButton;
    public Callback callback;
    public View musicLayout;
    public View textLayout;
    public RecyclerView textRecycler;
    public AETextMediaAdapter mediaAdapter;
    public SeekBar musicSeekBar;
    public TextView musicFactorText;
    /**
     * Starts at 50 and follows only user drags of the music seek bar; getMusicFactor returns it.
     */
    public int musicFactor = 50;
    public ExtSeekBar2 originalSeekBar;
    public View materialLayout;
    public View originalLayout;
    public TextView mediaTab,musicTab,textTab;
    /**
     * Controls whether the text tab is shown and whether showLayout touches textLayout. The
     * constructor sets it from its argument, and setTextItems replaces it.
     */
    public boolean hasTextLayer;

    public AEPreviewHandler(Activity activity, AEPreviewHandler.Callback listener,boolean hasTextLayer) {
        this.activity = activity;
        this.callback = listener;
        this.hasTextLayer = hasTextLayer;
        AEPreviewHandler that = this;
        menuLayout = activity.findViewById(R.id.menuLayout);

        sureButton = Utils.findViewById(menuLayout, R.id.btnSure);
        // The confirm button only hides the original-audio panel, since the factor was already
        // sent while dragging.
        sureButton.setOnClickListener(v -> {
            originalLayout.setVisibility(View.GONE);
        });

        Utils.findViewById(menuLayout, R.id.ae_item_edit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onEdit();
                    }
                });

        Utils.findViewById(menuLayout, R.id.ae_item_replace).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onReplace();
                    }
                });

        materialLayout = Utils.findViewById(menuLayout, R.id.materialLayout);
        musicLayout = Utils.findViewById(menuLayout, R.id.musicLayout);
        textLayout = Utils.findViewById(menuLayout, R.id.textLayout);
        originalLayout = Utils.findViewById(menuLayout, R.id.originalLayout);
        mediaTab = Utils.findViewById(menuLayout, R.id.rbMedia);
        // The media tab starts selected. Each tab click clears all three selections, then selects
        // itself and shows its own panel.
        mediaTab.setSelected(true);
        mediaTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTabSelection();
                mediaTab.setSelected(true);
                showLayout(R.id.materialLayout);
            }
        });

        musicTab = Utils.findViewById(menuLayout, R.id.rbMusic);
        musicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTabSelection();
                musicTab.setSelected(true);
                showLayout(R.id.musicLayout);
            }
        });

        textTab = Utils.findViewById(menuLayout, R.id.rbText);
        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTabSelection();
                textTab.setSelected(true);
                showLayout(R.id.textLayout);
            }
        });
        setTextTabVisible(hasTextLayer);

        textRecycler = Utils.findViewById(menuLayout, R.id.rvText);
        textRecycler.setLayoutManager(new LinearLayoutManager(that.activity, RecyclerView.VERTICAL, false));
        textRecycler.setItemAnimator(new DefaultItemAnimator());
        mediaAdapter = new AETextMediaAdapter(that.activity);
        // Text list clicks pass on the position and item only when a callback is set.
        mediaAdapter.setOnItemClickListener(new OnItemClickListener<AEMediaInfo>() {
            @Override
            public void onItemClick(int pos, AEMediaInfo item) {
                if (null != callback) {
                    callback.onItemClick(pos, item);
                }
            }
        });
        textRecycler.setAdapter(mediaAdapter);

        musicSeekBar = Utils.findViewById(menuLayout, R.id.sbMusicFactor);
        // Progress and label are set before the listener is attached, so the starting 50 is never
        // reported.
        musicFactor = 50;
        musicSeekBar.setProgress(musicFactor);
        musicFactorText = Utils.findViewById(menuLayout, R.id.tvMusicFactor);
        musicFactorText.setText(Integer.toString(musicFactor));
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the state. For example, dragging to 80 sets musicFactor
                // to 80, shows "80" and calls onMusicFactorChanged(80).
                if (fromUser) {
                    musicFactor = progress;
                    musicFactorText.setText(Integer.toString(progress));
                    if (callback != null) {
                        callback.onMusicFactorChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        originalSeekBar = Utils.findViewById(menuLayout, R.id.sbOriginalFactor);
        // Starts at 100 before the listener is attached, so this value is not reported.
        originalSeekBar.setProgress(100);
        originalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && callback != null) {
                    callback.onOriginalFactorChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final progress is sent again, so a handler may get the same value
                // twice: once while dragging and once here.
                if (callback != null) {
                    callback.onOriginalFactorChanged(originalSeekBar.getProgress());
                }
            }
        });

    }

    /**
     * Shows or hides rbText together with view2.
     */
    public final void setTextTabVisible(boolean visible) {
        Utils.findViewById(menuLayout, R.id.rbText).setVisibility(visible?View.VISIBLE:View.GONE);
        Utils.findViewById(menuLayout, R.id.view2).setVisibility(visible?View.VISIBLE:View.GONE);
    }

    public int getMusicFactor() {
        return musicFactor;
    }

    /**
     * Each panel is visible only when its id matches. Example: showLayout(R.id.musicLayout) hides
     * materialLayout, shows musicLayout, and hides textLayout only if hasTextLayer is true;
     * otherwise textLayout is left untouched.
     */
    public final void showLayout(int id) {
        materialLayout.setVisibility(id == materialLayout.getId() ? View.VISIBLE : View.GONE);
        musicLayout.setVisibility(id == musicLayout.getId() ? View.VISIBLE : View.GONE);
        if(hasTextLayer) {
            textLayout.setVisibility(id == textLayout.getId() ? View.VISIBLE : View.GONE);
        }
    }

    public final void clearTabSelection() {
        mediaTab.setSelected(false);
        textTab.setSelected(false);
        musicTab.setSelected(false);
    }

    /**
     * The original-audio panel appears only for an item whose media object is a video, with the
     * seek bar set to that object's mix factor. Because this setProgress is not from the user, no
     * callback fires. A null item, a missing media object or a non-video item hides the panel.
     */
    public void updateOriginalFactor(AEMediaInfo item) {
        if (item != null && item.getMediaObject() != null && item.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            originalLayout.setVisibility(View.VISIBLE);
            int factor = item.getMediaObject().getMixFactor();
            originalSeekBar.setProgress(factor);
        } else {
            originalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the item has text layer info and a MediaObject can be built from the
     * rendered image path. Text and font are set first so getFontPath gives the new font. If
     * InvalidArgumentException is thrown, the item keeps the new text and font with its old media
     * object, and false is returned.
     */
    public boolean updateTextMedia(int position, AEText aeText) {
        AEMediaInfo item = mediaAdapter.getItem(position);
        AETextLayerInfo textLayerInfo = item.getTextLayerInfo();
        if (textLayerInfo != null) {
            item.setText(aeText.getText());
            item.setFont(aeText.getFontPath(), aeText.getFontId());
            String path = AEText2Bitmap.getTextImagePath(textLayerInfo, aeText.getText(), item.getFontPath());
            try {
                item.setMediaObject(new MediaObject(path));
                mediaAdapter.updateItem(position, item);
                return true;
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * An empty list hides the text tab and any non-empty list shows it; the panels' visibility is
     * not changed here.
     */
    public void setTextItems(List list) {
        this.hasTextLayer = list.size()>0;
        setTextTabVisible(hasTextLayer);
        mediaAdapter.setItems(list);
    }

    /**
     * The edit and replace buttons call onEdit and onReplace, the text list calls onItemClick, and
     * user changes on the two seek bars call the factor methods.
     */
    public interface Callback {
        void onEdit();

        void onReplace();

        void onItemClick(int pos, AEMediaInfo item);

        void onMusicFactorChanged(int musicFactor);

        void onOriginalFactorChanged(int progress);

    }
}
