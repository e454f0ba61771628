/*
 * Shows a bottom dialog where the user picks between a normal and a super-steady option for a list
 * of MediaBean items. Each option has an auto-playing animated preview loaded through Fresco.
 * Choosing either option launches DownloadManagerActivity with the list and fromPath, then
 * dismisses the dialog. The super-steady option only proceeds when
 * SuperSteadyUtils.isArm64Supported() is true. Otherwise it shows a toast and leaves the dialog
 * open.
 */
package com.altavan.sportdv.ui.media.dialog;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altavan.commlib.dialog.CommDialog;
import com.altavan.commlib.utils.ToastUtil;
import com.altavan.sportdv.R;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.ui.media.DownloadManagerActivity;
import com.altavan.sportdv.utils.glide.transform.RoundRadiusTransform;
import com.altavan.supersteady.SuperSteadyUtils;

import java.util.List;

public class SuperSteadyDialogUtils {


    public static void showSuperSteadyDialog(Context context, FragmentManager fragmentManager, String fromPath, List<MediaBean> list) {
        // Inflated with no parent, because CommDialog hosts the view itself.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_super_steady, null, false);
        CommDialog commDialog = new CommDialog(contentView, Gravity.BOTTOM);

        SimpleDraweeView ivNormal = contentView.findViewById(R.id.iv_normal);
        TextView tvNormal = contentView.findViewById(R.id.tv_normal);
        SimpleDraweeView ivSupersteady = contentView.findViewById(R.id.iv_super_steady);
        TextView tvSupersteady = contentView.findViewById(R.id.tv_super_steady);

        RoundRadiusTransform roundRadiusTransform = new RoundRadiusTransform(10);
        roundRadiusTransform.setCorners(true, true, false, false);
        // The URI uses the "res" scheme with the drawable's numeric id as its path, which Fresco
        // resolves to a local resource. Auto-play starts the animation as soon as it loads.
        ivNormal.setController(Fresco.newDraweeControllerBuilder()
                .setUri(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.gif_un_super_steady)).build())
                .setAutoPlayAnimations(true)
                .build());
        ivSupersteady.setController(Fresco.newDraweeControllerBuilder()
                .setUri(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.gif_super_steady)).build())
                .setAutoPlayAnimations(true)
                .build());

        // One listener serves all four views and branches on the view id, so an option's image and
        // its label behave the same.
        View.OnClickListener listener = v -> {
            int id = v.getId();
            if (id == R.id.tv_super_steady || id == R.id.iv_super_steady) {
                if (SuperSteadyUtils.isArm64Supported()) {
                    DownloadManagerActivity.launchWithSuperSteadyTasks(context, list, fromPath);
                } else {
                    ToastUtil.showToast(context, context.getString(R.string.not_support_supersteady));
                    // The early return skips the dismiss, so the user can still pick the normal
                    // option.
                    return;
                }
            } else if (id == R.id.iv_normal || id == R.id.tv_normal) {
                DownloadManagerActivity.launchWithTasks(context, list, fromPath);
            }
            // Reached after either launch, so the dialog closes only once an activity has been
            // started.
            commDialog.dismiss();
        };
        tvSupersteady.setOnClickListener(listener);
        ivNormal.setOnClickListener(listener);
        tvNormal.setOnClickListener(listener);
        ivSupersteady.setOnClickListener(listener);

        commDialog.show(fragmentManager, "selctSuperSteady");
    }

}
