/*
 * Wires the magnifier's color controls: a preset color bar, a full color fragment opened from the
 * swatch icon, and a straw picker that samples colors from a rendered snapshot of the current
 * frame. Every path ends in applyColor, which updates the straw swatch and writes the color into
 * the view model through setShapeType. The host must call bindViews and setTextColorPicker before
 * any click arrives, because the listeners and applyColor use the fields those calls set.
 * Callback.canEdit gates the icon and swatch clicks, and Callback.getFragmentManager hosts the
 * color fragment.
 */
package com.pelvovik.fragment.edit.magnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.StrawColorView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.vm.MagnifierFragmentVM;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.Scene;

import java.util.List;

public class ColorHelper {

    public interface Callback {
        boolean canEdit();

        FragmentManager getFragmentManager();
    }

    public Context context;
    public View rootView;
    public VideoHandlerListener videoHandlerListener;
    public MagnifierFragmentVM viewModel;
    public Callback callback;

    // views
    public ImageView strawImage;
    public ImageView swatchesImage;
    public LinearLayout colorSelectLayout;
    public StrawColorView strawColorView;
    public ColorDragView colorBarView;

    /**
     * Created on the first showSubtitleColorFragment call and reused afterwards; it is null until
     * then, which handleBackPressed checks.
     */
    public SubtitleColorFragment subtitleColorFragment;

    /**
     * Set only through setTextColorPicker; the snapshot's onEnd needs it set, while
     * hideTextColorPicker skips its work when it is null.
     */
    public TextColorpickerView textColorPicker;

    public ColorHelper(Context context, View rootView, VideoHandlerListener videoHandlerListener, MagnifierFragmentVM viewModel, Callback callback) {
        this.context = context;
        this.rootView = rootView;
        this.videoHandlerListener = videoHandlerListener;
        this.viewModel = viewModel;
        this.callback = callback;
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Swaps the main panel for the fragment container, then either adds a new fragment seeded with
     * color or pushes color into the existing one. The listener is set again on every call, so
     * only the latest anonymous listener reacts.
     */
    public final void showSubtitleColorFragment(int color) {
        setFragmentVisible(false);

        if (subtitleColorFragment == null) {
            subtitleColorFragment = SubtitleColorFragment.newInstance(color);
            // commitAllowingStateLoss lets the add go through even after the host's state has been
            // saved, at the cost of the transaction not being restored with that state.
            callback.getFragmentManager()
                    .beginTransaction()
                    .add(R.id.ll_color_fragment, subtitleColorFragment)
                    .show(subtitleColorFragment)
                    .commitAllowingStateLoss();
        } else {
            subtitleColorFragment.applyColor(color);
        }

        subtitleColorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.OnSubtitleColorListener() {
            @Override
            public void onColorConfirmed(boolean confirmed, int color) {
                // Leaving the fragment restores the main panel. Because
                // setColorSelectVisible(true) hides the row, a confirm (passing false) shows the
                // selection row and a cancel hides it.
                setFragmentVisible(true);

                setColorSelectVisible(!confirmed);
            }

            @Override
            public void onColorChanged(int color) {
                // Each change in the fragment is applied live, so the view model follows the color
                // while the user is still choosing.
                applyColor(color);
            }
        });
    }

    /**
     * true shows the main panel and hides the fragment container, and false does the opposite, so
     * after this call only one of the two is visible.
     */
    public final void setFragmentVisible(boolean visible) {
        if (visible) {
            findView(R.id.ll_color_fragment).setVisibility(View.GONE);
            findView(R.id.main).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ll_color_fragment).setVisibility(View.VISIBLE);
            findView(R.id.main).setVisibility(View.GONE);
        }
    }

    public void hidePicker() {
        hideTextColorPicker();
    }

    /**
     * Passing true sets the selection row GONE and false sets it VISIBLE.
     */
    public void setColorSelectVisible(boolean visible) {
        if (visible) {
            colorSelectLayout.setVisibility(View.GONE);
        } else {
            colorSelectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also drops the straw icon's selected state, so the icon stops looking active once the picker
     * is gone.
     */
    public final void hideTextColorPicker() {
        if (textColorPicker != null) {
            textColorPicker.setVisibility(View.GONE);
            clearStrawSelection();
        }
    }

    /**
     * Looks up the views from rootView and attaches their listeners; any later method that touches
     * these fields throws NullPointerException if this has not run.
     */
    public void bindViews() {
        strawImage = (ImageView) findView(R.id.colorStraw);
        swatchesImage = (ImageView) findView(R.id.colorSwatches);
        colorSelectLayout = (LinearLayout) findView(R.id.llColorSelect);
        strawColorView = (StrawColorView) findView(R.id.starawColor);
        colorBarView = (ColorDragView) findView(R.id.colorBar);

        colorBarView.setShowSelect(true);
        // Picking a bar color writes it straight to the view model, closes any open picker, marks
        // the bar selection and removes the mark from the straw swatch, so only one source shows
        // as selected.
        colorBarView.setColorChangedListener((c, changed) -> {
            viewModel.setShapeType(c);
            hidePicker();
            setBarSelectColor(c);
            setStrawShowSelect(false);
        });

        strawImage.setOnClickListener(v -> {
            if (!callback.canEdit()) {
                return;
            }

            // The icon is marked selected at once while the snapshot renders in the background;
            // hideTextColorPicker or the picker's onUp clears this state later.
            strawImage.setSelected(true);
            startStrawPick();
        });

        swatchesImage.setOnClickListener(v -> {
            if (!callback.canEdit()) {
                return;
            }

            hidePicker();
            // Opens the color fragment seeded with the value the view model currently returns from
            // getShapeType.
            applySwatchColor(viewModel.getShapeType());
        });

        strawColorView.setOnClickListener(v -> {
            if (!callback.canEdit()) {
                return;
            }

            // Applies the last straw color again, so the user can return to it after choosing from
            // the bar.
            applyColor(strawColorView.getColor());
            hidePicker();
        });
    }

    /**
     * Returns false when the back press was passed to a visible color fragment, so the caller
     * should stop there. It returns true in every other case, including when the container is
     * visible but the fragment is null or hidden.
     */
    public boolean handleBackPressed() {
        if (findView(R.id.ll_color_fragment).getVisibility() == View.VISIBLE) {
            if (subtitleColorFragment != null && subtitleColorFragment.isVisible()) {
                subtitleColorFragment.onBackPressed();
                return false;
            }
        }

        return true;
    }

    /**
     * Time in milliseconds of the last throttled view model update in applyColor; zero lets the
     * next update through at once.
     */
    public long lastUpdateTime;

    public void applySwatchColor(int shapeType) {
        showSubtitleColorFragment(shapeType);
    }

    public void startStrawPick() {
        captureSnapshotForStraw();
    }

    public final void captureSnapshotForStraw() {
        // Renders the snapshot off the main thread, then shows the picker over it in onEnd. width,
        // height and bitmap are fields of the runnable so that onBackground can hand them to
        // onEnd.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            int width;
            int height;
            Bitmap bitmap;

            @Override
            public void onBackground() {
                width = videoHandlerListener.getContainer().getWidth();
                height = videoHandlerListener.getContainer().getHeight();

                // The snapshot is rendered from a separate VirtualVideo filled from the listener's
                // scene and collage lists, not from the live editor.
                VirtualVideo vvAsset = new VirtualVideo();
                vvAsset.enablePIPMode(true);

                for (Scene scene : (List<Scene>) videoHandlerListener.getSceneList()) {
                    vvAsset.addScene(scene.copy());
                }

                for (CollageInfo collageInfo : (List<CollageInfo>) videoHandlerListener.getCollageList()) {
                    vvAsset.addPIPMediaObject(collageInfo.copy().getMediaObject());
                }

                // Matching the preview's aspect ratio keeps the snapshot framed like the preview,
                // for example 1080 by 1920 gives 0.5625; the 1.0F factor forces float division.
                vvAsset.setPreviewAspectRatio(videoHandlerListener.getEditor().getPreviewWidth() * 1.0F /
                        videoHandlerListener.getEditor().getPreviewHeight());

                // Sized to the container's current width and height, the same values later passed
                // to the picker. A container that has not been laid out (width or height 0) makes
                // createBitmap throw.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                vvAsset.getSnapshot(context, videoHandlerListener.getCurrentPosition() / 1000f,
                        bitmap, true);
            }

            @Override
            public void onEnd() {
                super.onEnd();

                // Runs after onBackground. The whole bitmap, as the 0..1 rectangle, is passed with
                // the container size, then the picker is shown and its starting color applied.
                textColorPicker.setOriginalDrawable(bitmap, 0,
                        new RectF(0, 0, 1, 1), width, height);

                textColorPicker.setVisibility(View.VISIBLE);

                applyColor(textColorPicker.getColor());
            }
        });
    }

    public void setBarSelectColor(int color) {
        colorBarView.setSelectColor(color);
    }

    /**
     * Always updates the straw swatch and shows the selection row first, then writes the color
     * into the view model.
     */
    public void applyColor(int color) {
        strawColorView.setColor(color);
        setStrawShowSelect(true);
        colorSelectLayout.setVisibility(View.VISIBLE);
        MagnifierEffectInfo magnifierEffectInfo = (MagnifierEffectInfo) viewModel.getEffectLiveData().getValue();
        if (magnifierEffectInfo != null && magnifierEffectInfo.getKeyFrames() != null
                && magnifierEffectInfo.getKeyFrames().size() > 0) {
            // throttle updates while key frames exist
            long nowTime = System.currentTimeMillis();
            // While key frames exist, view model updates are limited to one per 500 ms and run on
            // the thread pool. For example, calls at 1000, 1200 and 1600 ms update at 1000 and at
            // 1600 (600 > 500) and skip 1200. Skipped colors still appear in the swatch.
            if (nowTime - lastUpdateTime > 500) {
                lastUpdateTime = nowTime;
                ThreadPoolUtils.executeEx(() -> {
                    viewModel.setShapeType(color);
                });
            }
        } else {
            // Without key frames the update runs synchronously on the caller's thread.
            viewModel.setShapeType(color);
        }
    }

    public void clearStrawSelection() {
        strawImage.setSelected(false);
    }

    /**
     * true puts the selection mark on the straw swatch and passes -2 to the bar's setSelectColor.
     * false only removes the straw mark and leaves the bar as it is.
     */
    public final void setStrawShowSelect(boolean select) {
        if (select) {
            colorBarView.setSelectColor(-2);
            strawColorView.setShowSelect(true);
        } else {
            strawColorView.setShowSelect(false);
        }
    }

    public void setTextColorPicker(TextColorpickerView textColorPicker) {
        this.textColorPicker = textColorPicker;
        // Each dragged color goes through the throttled applyColor. On release the picker is
        // hidden, the straw icon is deselected and lastUpdateTime is cleared, so the final straw
        // color is written without being throttled.
        this.textColorPicker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                applyColor(color);
            }

            @Override
            public void onUp() {
                textColorPicker.setVisibility(View.GONE);
                clearStrawSelection();
                lastUpdateTime = 0;
                applyColor(strawColorView.getColor());
            }

            @Override
            public void onDown() {
            }
        });
    }
}
