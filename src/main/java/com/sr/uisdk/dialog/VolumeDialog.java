/*
 * Lets the user set an app level and a mic level on two seek bars plus a mute switch, and returns
 * them through VolumeListener when confirmed. show() stores the starting values in fields before
 * showing, and onCreate applies them to the views and wires the mute, close and confirm controls.
 * Changes stay local until confirm; close and back dismiss without calling the listener.
 */
package com.sr.uisdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.sr.uisdk.R;
import com.sr.uisdk.ui.ExtSeekBar2;

public class VolumeDialog extends Dialog {

    public ExtSeekBar2 appSeekBar, micSeekBar;

    public ImageView muteView;
    public VolumeListener listener;
    public Activity activity;
    public int appVolume, micVolume;
    public boolean muted = false;

    public VolumeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Returns the shown dialog so the caller can dismiss it later.
     */
    public static VolumeDialog show(Activity activity, int appVolume, int micVolume, boolean muted, VolumeListener listener) {
        VolumeDialog volumeDialog = new VolumeDialog(activity);
        volumeDialog.listener = listener;
        volumeDialog.appVolume = appVolume;
        volumeDialog.micVolume = micVolume;
        volumeDialog.muted = muted;
        volumeDialog.show();
        return volumeDialog;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sr_volume_layout);

        appSeekBar = findViewById(R.id.sb_app);

        micSeekBar = findViewById(R.id.sb_mic);

        muteView = findViewById(R.id.ivMute);
        // Toggling only flips the local muted field and swaps the switch image between sr_sw_p
        // (muted) and sr_sw_n.
        muteView.setOnClickListener(v -> {
            muted = !muted;
            muteView.setBackgroundResource(muted ? R.drawable.sr_sw_p : R.drawable.sr_sw_n);
        });
        // The starting values are applied in a Runnable posted to the app seek bar, so they are
        // set after onCreate returns rather than during inflation.
        appSeekBar.post(() -> {
            appSeekBar.setProgress(appVolume);
            micSeekBar.setProgress(micVolume);
            muteView.setBackgroundResource(muted ? R.drawable.sr_sw_p : R.drawable.sr_sw_n);
        });

        findViewById(R.id.iv_close).setOnClickListener(view -> dismiss());
        findViewById(R.id.tv_sure).setOnClickListener(view -> {
            // Argument order is mic level first, then app level, then the mute flag.
            listener.onConfirm(micSeekBar.getProgress(), appSeekBar.getProgress(), muted);
            dismiss();
        });

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(android.view.Gravity.BOTTOM);
        }
    }

    public interface VolumeListener {
        void onConfirm(int micVolume, int appVolume, boolean muted);
    }
}
