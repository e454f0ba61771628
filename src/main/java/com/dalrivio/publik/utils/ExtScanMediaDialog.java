/*
 * Dialog showing media-scan progress. A scanner reports each path through a() and the final count
 * through b(). Both post to uiHandler, so views are updated on the handler's thread. onCreate
 * inflates the layout, blocks cancelling and starts the spinning image. showScanResult stops the
 * spin, shows a video or music result message chosen by isVideoScan, and turns the button into a
 * confirm button.
 */
package com.dalrivio.publik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.model.OnShowScanFileInterface;

public class ExtScanMediaDialog extends Dialog implements OnShowScanFileInterface {
    public ImageView finishImage;
    public TextView mediaPathText;
    public TextView cancelButton;
    public Animation scanAnimation;

    public interface onScanMusicClickInterface {
        void onConfirm();
        void cancel();
    }
    /**
     * Receives cancel() while scanning, or onConfirm() after the result is shown.
     */
    public onScanMusicClickInterface scanClickListener;

    public Context context;

    public ExtScanMediaDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    /**
     * The button text decides which callback runs: the cancel string means the scan is still
     * running, and anything else (the "sure" text from showScanResult) means confirm. The dialog
     * is dismissed in both cases, even with no listener.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (scanClickListener != null) {
                if (cancelButton.getText().equals(getContext().getString(R.string.cancel))) {
                    scanClickListener.cancel();
                } else {
                    scanClickListener.onConfirm();
                }
            }
            dismiss();
        }
    };

    /**
     * what 0 carries a path to display, and what 1 carries an Integer count for showScanResult.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mediaPathText.setText(msg.obj.toString());
                    break;
                case 1:
                    showScanResult((int) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void a(String path) {
        Message message = uiHandler.obtainMessage();
        message.obj = path;
        message.what = 0;
        // Dropping queued path updates first means only the newest path is shown when updates
        // arrive faster than the UI drains them.
        uiHandler.removeMessages(0);
        uiHandler.sendMessage(message);
    }

    @Override
    public void b(int count) {
        Message message = uiHandler.obtainMessage();
        message.obj = count;
        message.what = 1;
        // Removes pending path messages (what 0), so no stale path is displayed just before the
        // result message.
        uiHandler.removeMessages(0);
        uiHandler.sendMessage(message);
    }
    /**
     * Must be set before the result arrives, since it picks the video or music wording.
     */
    public boolean isVideoScan = false;
    public void showScanResult(int resultCount) {
        if (scanAnimation != null) {
            scanAnimation.cancel();
            finishImage.clearAnimation();
        }
        finishImage.setImageResource(R.drawable.vepub_finish_scan);// 停止并显示完成
        String finishText = "";
        // A count of 0 or below uses the "none found" strings, and positive counts are formatted
        // into the message.
        if (resultCount > 0) {
            if (isVideoScan) {
                finishText = getContext().getString(R.string.scan_video_file_end_num, resultCount);
            } else {
                finishText = getContext().getString(R.string.scan_music_file_end_num, resultCount);
            }
        } else {
            if (isVideoScan) {
                finishText = getContext().getString(R.string.scan_video_file_end_num_0);
            } else {
                finishText = getContext().getString(R.string.scan_music_file_end_num_0);
            }
        }
        mediaPathText.setText(finishText);
        cancelButton.setText(R.string.sure);
        // Re-enables back/outside cancelling, which onCreate disabled for the duration of the
        // scan.
        setCancelable(true);
    }

    @Override
    public void dismiss() {
        // Stops the spin on any dismissal, including the button path.
        if (scanAnimation != null) {
            scanAnimation.cancel();
            finishImage.clearAnimation();
        }
        super.dismiss();
    }

    public void initViews() {
        finishImage = (ImageView) findViewById(R.id.iv_finishScan);
        // Called as soon as finishImage is found, because the runnable animates that view.
        startScanAnimation();
        mediaPathText = (TextView) findViewById(R.id.tv_mediaPathName);
        cancelButton = (TextView) findViewById(R.id.tv_cancelScan);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    public void startScanAnimation() {
        //执行上下文必须为Activity
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanAnimation = AnimationUtils.loadAnimation(context, R.anim.scan_media);
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                scanAnimation.setInterpolator(linearInterpolator);
                finishImage.startAnimation(scanAnimation);
            }
        });
    }
    public void setScanClickListener(onScanMusicClickInterface scanMusicClickListener) {
        scanClickListener = scanMusicClickListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(LayoutInflater.from(context).inflate(R.layout.vepub_ve_scan_media_dialog, null));

        // The scan can't be cancelled by back or an outside tap until showScanResult allows it.
        setCancelable(false);
        initViews();
    }
}
