/*
 * Bottom-aligned DialogFragment announcing a new app version with a title, an image and update and
 * close buttons. The caller configures it through chained setters; the version bean must be set
 * before onViewCreated runs, while the two callbacks are read only when a button is clicked.
 * onCreate sets the style, onCreateView inflates the layout, onStart sizes and positions the
 * window, and onViewCreated binds views, wires clicks and starts the image load. The click
 * handlers here only forward to the callbacks and never dismiss the dialog themselves.
 */
package com.altavan.sportdv.widgets;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.altavan.commlib.dialog.OnCommDialogInterface;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.AppVersionBean;

public class AppVersionDialog extends DialogFragment {

    /**
     * Read once in onViewCreated; if null then, the title and image keep their layout defaults and
     * the progress bar is untouched.
     */
    public AppVersionBean versionBean;
    public TextView versionTitle;
    public ImageView image;
    public View updateButton;
    /**
     * Looked up at click time, so they may be set or replaced while the dialog is showing; a null
     * callback makes its button do nothing.
     */
    public OnCommDialogInterface updateListener, closeListener;


    /**
     * Returns this so setup can be chained, e.g. new
     * AppVersionDialog().setVersionBean(bean).setUpdateListener(listener).
     */
    public AppVersionDialog setUpdateListener(OnCommDialogInterface updateListener) {
        this.updateListener = updateListener;
        return this;
    }

    public AppVersionDialog setCloseListener(OnCommDialogInterface closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    public AppVersionDialog setVersionBean(AppVersionBean versionBean) {
        this.versionBean = versionBean;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because DialogFragment applies the style when it builds its dialog,
        // which happens after this step.
        setStyle(DialogFragment.STYLE_NORMAL, com.altavan.commlib.R.style.CommCenterDiaog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_app_version, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The dialog and its window exist by onStart, and repeating this on every start re-applies
        // the window settings.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only what the inflated layout draws
                // visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Width is 93.6% of the screen width truncated to int, e.g. 1080 pixels gives
                // 1010; height wraps the content.
                window.setLayout((int) (metrics.widthPixels * 0.936F), ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateButton = view.findViewById(R.id.btn_update);
        versionTitle = view.findViewById(R.id.tv_new_version_title);
        image = view.findViewById(R.id.iv_image);
        // Kept local; the Glide listener below captures it to hide it when loading ends.
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateListener != null) {
                    // Passes the fragment itself as the dialog argument, so the callback can
                    // dismiss it.
                    updateListener.onClick(AppVersionDialog.this, v);
                }
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(AppVersionDialog.this, v);
                }
            }
        });
        if (versionBean != null) {
            // Title is the localized string plus "V" and the version name, e.g. a version name of
            // 2.1.0 appends "V2.1.0".
            versionTitle.setText(getString(R.string.app_new_version_title) + "V" + versionBean.getVersionName());
            // Shown before the request starts and hidden by the listener whichever way the load
            // ends.
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(versionBean.getImage()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false from both callbacks lets Glide go on to set the drawable or
                    // its error handling on the target; both outcomes hide the progress bar.
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(image);
        }

    }

}
