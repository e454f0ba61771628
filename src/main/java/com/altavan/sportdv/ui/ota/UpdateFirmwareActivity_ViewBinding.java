/*
 * Looks up each view that UpdateFirmwareActivity needs by id in a source view and stores it in the
 * activity's fields. The five clickable views (pb_download, iv_back, btn_action,
 * btn_result_confirm, tv_result_cancel) are routed to activity.onViewClicked through debouncing
 * listeners. The constructor does all the binding at once and must run on the UI thread. unbind()
 * reverses it and may be called only once per binding.
 */
package com.altavan.sportdv.ui.ota;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class UpdateFirmwareActivity_ViewBinding implements Unbinder {
    /**
     * target is the bound activity. unbind() checks it for null to detect a second call.
     */
    public UpdateFirmwareActivity target;
    /**
     * The clickable views are kept here so unbind() can detach their listeners after the
     * activity's fields are cleared.
     */
    public View viewBtnAction;
    public View viewPbDownload;
    public View viewIvBack;
    public View viewBtnResultConfirm;
    public View viewTvResultCancel;

    @UiThread
    public UpdateFirmwareActivity_ViewBinding(final UpdateFirmwareActivity activity, View source) {
        this.target = activity;
        // findRequiredView throws when the id is absent. The description string names the field
        // and method in that error.
        View downloadView = Utils.findRequiredView(source, R.id.pb_download, "field 'pbDownload' and method 'onViewClicked'");
        // castView checks that the found view is a ProgressBar and reports the same field name if
        // it is not.
        activity.pbDownload = Utils.castView(downloadView, R.id.pb_download, "field 'pbDownload'", ProgressBar.class);
        this.viewPbDownload = downloadView;
        // ButterKnife's debounce is shared by all its debouncing listeners. A click on any of
        // these views is dropped until the main thread re-enables clicks after the previous one.
        downloadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });
        View backView = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        activity.ivBack = Utils.castView(backView, R.id.iv_back, "field 'ivBack'", ImageView.class);
        this.viewIvBack = backView;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });
        // Views without click handling use findRequiredViewAsType, which finds and casts in one
        // call, so no view reference is kept here for them.
        activity.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTip'", TextView.class);
        activity.tvProgressText = Utils.findRequiredViewAsType(source, R.id.tv_progress_text, "field 'tvProgressText'", TextView.class);
        View actionView = Utils.findRequiredView(source, R.id.btn_action, "field 'btnAction' and method 'onViewClicked'");
        activity.btnAction = Utils.castView(actionView, R.id.btn_action, "field 'btnAction'", Button.class);
        this.viewBtnAction = actionView;
        actionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });
        activity.ivResultIcon = Utils.findRequiredViewAsType(source, R.id.iv_result_icon, "field 'ivResultIcon'", ImageView.class);
        activity.tvResultTitle = Utils.findRequiredViewAsType(source, R.id.tv_result_title, "field 'tvResultTitle'", TextView.class);
        activity.tvResultDesc = Utils.findRequiredViewAsType(source, R.id.tv_result_desc, "field 'tvResultDesc'", TextView.class);
        View confirmView = Utils.findRequiredView(source, R.id.btn_result_confirm, "field 'btnResultConfirm' and method 'onViewClicked'");
        activity.btnResultConfirm = Utils.castView(confirmView, R.id.btn_result_confirm, "field 'btnResultConfirm'", Button.class);
        this.viewBtnResultConfirm = confirmView;
        confirmView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });
        View cancelView = Utils.findRequiredView(source, R.id.tv_result_cancel, "field 'tvResultCancel' and method 'onViewClicked'");
        activity.tvResultCancel = Utils.castView(cancelView, R.id.tv_result_cancel, "field 'tvResultCancel'", TextView.class);
        this.viewTvResultCancel = cancelView;
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });
        // These remaining views are display-only, and each id missing from the layout throws at
        // bind time.
        activity.downloadCardView = Utils.findRequiredViewAsType(source, R.id.download_cardview, "field 'downloadCardView'", CardView.class);
        activity.groupFwInfo = Utils.findRequiredViewAsType(source, R.id.group_fw_info, "field 'groupFwInfo'", Group.class);
        activity.tvUpdateTitle = Utils.findRequiredViewAsType(source, R.id.tv_update_title, "field 'tvUpdateTitle'", TextView.class);
        activity.ivDeviceLogo = Utils.findRequiredViewAsType(source, R.id.iv_device_logo, "field 'ivDeviceLogo'", ImageView.class);
        activity.tvDeviceModel = Utils.findRequiredViewAsType(source, R.id.tv_device_model, "field 'tvDeviceModel'", TextView.class);
        activity.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);
        activity.tvFwFileSize = Utils.findRequiredViewAsType(source, R.id.tv_fw_file_size, "field 'tvFwFileSize'", TextView.class);
        activity.tvVersionDesc = Utils.findRequiredViewAsType(source, R.id.tv_version_desc, "field 'tvVersionDesc'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UpdateFirmwareActivity activity = this.target;
        // A second unbind() finds target already null and throws instead of clearing fields twice.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields, so the binding no longer references the
        // activity after this point.
        this.target = null;
        activity.pbDownload = null;
        activity.ivBack = null;
        activity.tvTip = null;
        activity.tvProgressText = null;
        activity.btnAction = null;
        activity.ivResultIcon = null;
        activity.tvResultTitle = null;
        activity.tvResultDesc = null;
        activity.btnResultConfirm = null;
        activity.tvResultCancel = null;
        activity.downloadCardView = null;
        activity.groupFwInfo = null;
        activity.tvUpdateTitle = null;
        activity.ivDeviceLogo = null;
        activity.tvDeviceModel = null;
        activity.tvVersionName = null;
        activity.tvFwFileSize = null;
        activity.tvVersionDesc = null;
        // Removing each listener stops these views from keeping the anonymous listeners alive,
        // since those listeners capture the activity.
        this.viewPbDownload.setOnClickListener(null);
        this.viewPbDownload = null;
        this.viewIvBack.setOnClickListener(null);
        this.viewIvBack = null;
        this.viewBtnAction.setOnClickListener(null);
        this.viewBtnAction = null;
        this.viewBtnResultConfirm.setOnClickListener(null);
        this.viewBtnResultConfirm = null;
        this.viewTvResultCancel.setOnClickListener(null);
        this.viewTvResultCancel = null;
    }
}
