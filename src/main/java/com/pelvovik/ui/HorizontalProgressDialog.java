/*
 * Full-screen translucent export progress dialog with a cover that shows progress, a percentage
 * label and a cancel button. The message and indeterminate flag are held in fields and applied in
 * onCreate once views exist, along with the stored progress when not indeterminate. Later
 * setProgress calls update the views directly. The cancel button and the back key go to the cancel
 * listener, and back dismisses by default only when there is none. The dialog recycles cover
 * bitmaps: a replaced cover 500 ms after the swap, and the current one on stop.
 */
package com.pelvovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovik.R;

import java.math.BigDecimal;

public class HorizontalProgressDialog extends Dialog {

    public ExportImageView coverImage;
    public ImageView cancelButton;
    public TextView progressText;

    public boolean indeterminate;

    public int maxValue = 100;
    public int progressValue = 0;
    public String message;

    public Bitmap coverBitmap;

    public onCancelClickListener cancelListener = null;


    public HorizontalProgressDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflated without a parent; the window is then made to fill the screen below.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.veuisdk_horizontal_progress_dialog, null);
        coverImage = layout.findViewById(R.id.iv_cover);
        progressText = layout.findViewById(R.id.tvExportProgress);
        cancelButton = layout.findViewById(R.id.ivCancelExport);

        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });

        setMessage(message);
        setContentView(layout);
        setIndeterminate(indeterminate);
        if (!indeterminate) {
            setProgress(progressValue);
        }

        // Runs after setContentView and the initial state are applied.
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onBackPressed() {
        // With a listener set, back does not dismiss the dialog; the listener decides.
        if (cancelListener != null) {
            cancelListener.onCancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detached from the view before recycling so the view never draws a recycled bitmap.
        coverImage.setImageBitmap(null);
        if (coverBitmap != null) {
            if (!coverBitmap.isRecycled()) {
                coverBitmap.recycle();
            }
            coverBitmap = null;
        }
    }

    public int getMax() {
        return maxValue;
    }

    public void setBitmap(Bitmap coverBitmap) {
        Bitmap oldBitmap = this.coverBitmap;
        this.coverBitmap = coverBitmap;
        coverImage.setImageBitmap(this.coverBitmap);
        coverImage.invalidate();
        //销毁
        if (oldBitmap != null) {
            // The 500 ms delay lets the view switch to the new bitmap before the old one is
            // recycled.
            coverImage.postDelayed(() -> {
                if (!oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                }
            }, 500);
        }
    }


    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void setMax(int max) {
        this.maxValue = max;
        setProgress(this.progressValue);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOnCancelClickListener(onCancelClickListener l) {
        this.cancelListener = l;
    }

    public void setProgress(int progress) {
        // Clamped to 0..max, then made a percentage. Max 200 and progress 50 give 25.0, shown as
        // "25%" and passed to the cover as 25; progress 250 clamps to 200 and gives 100%.
        progressValue = Math.max(0, Math.min(maxValue, progress));
        double currentProgress = (double) progressValue / maxValue * 100;
        // intValue truncates, so 33.33 shows as 33%.
        BigDecimal decimal = new BigDecimal(currentProgress);
        progressText.setText(decimal.intValue() + "%");
        int currentProgressColor = (int) currentProgress;
        coverImage.setProgress(currentProgressColor);
    }

    public interface onCancelClickListener {
        void onCancel();
    }

    /**
     * The export's snapshot as the cover. A dialog that was never shown (its activity finished
     * before the snapshot came) has no views yet, so it only keeps the bitmap.
     */
    public void setSnapshot(Bitmap snapshot) {
        if (coverImage == null) {
            coverBitmap = snapshot;
        } else {
            // Replaces the cover through setBitmap, so the previous bitmap is recycled after the
            // delay.
            setBitmap(snapshot);
        }
    }
}
