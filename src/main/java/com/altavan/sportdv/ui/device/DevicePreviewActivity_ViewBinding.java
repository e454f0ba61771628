/*
 * Connects a DevicePreviewActivity to the views in its layout. The constructor looks up each view
 * by id, casts it to the field's type and stores it in the activity. Six of those views are also
 * wired to the activity's onViewClicked through a debouncing listener. The six clickable views are
 * kept in this object's own fields so that unbind can detach their listeners later. unbind nulls
 * every activity field set here and clears the target, so a second call throws.
 */
package com.altavan.sportdv.ui.device;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;
import com.altavan.sportdv.player.AltavanLiveJzvdStd;
import com.altavan.sportdv.widgets.pikerview.BitmapScrollPicker;
import com.altavan.sportdv.widgets.pikerview.StringScrollPicker;

/**
 * Implements ButterKnife's Unbinder so the activity can drop all its view references through one
 * unbind call.
 */
public class DevicePreviewActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; unbind sets it to null, which also marks the binding as
     * already released.
     */
    public DevicePreviewActivity target;
    /**
     * Clickable views held here so unbind can remove the listeners it attached, even after the
     * matching activity fields are nulled.
     */
    public View viewBtnBack;
    public View viewBtnStart;
    public View viewBtnSetting;
    public View viewBtnAlbum;
    public View viewIvCommSetting;
    public View viewIvWorkmodeSetting;

    /**
     * Must run on the UI thread with a root view that contains every id below; a missing id or
     * wrong view type aborts the binding with an exception naming the field.
     */
    @UiThread
    public DevicePreviewActivity_ViewBinding(final DevicePreviewActivity target, View view) {
        this.target = target;
        // findRequiredViewAsType does the lookup and the cast in one call; the quoted text only
        // feeds the error message.
        target.clPreview = Utils.findRequiredViewAsType(view, R.id.cl_preview, "field 'clPreview'", ConstraintLayout.class);
        // Clickable views take two steps: a plain lookup whose message names both the field and
        // the click method, then a typed cast into the field.
        View btnBack = Utils.findRequiredView(view, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
        target.btnBack = Utils.castView(btnBack, R.id.btn_back, "field 'btnBack'", ImageView.class);
        // The uncast View is kept for unbind.
        this.viewBtnBack = btnBack;
        // DebouncingOnClickListener drops clicks that arrive before the previous click's
        // re-enable, posted to the main thread, has run, so a quick double tap calls onViewClicked
        // once.
        btnBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                // All six buttons call the same handler and pass the clicked view, which is the
                // only thing telling them apart here.
                target.onViewClicked(view);
            }
        });
        // Same pattern as the back button: look up, cast, keep, debounce.
        View btnSetting = Utils.findRequiredView(view, R.id.btn_setting, "field 'btnSetting' and method 'onViewClicked'");
        target.btnSetting = Utils.castView(btnSetting, R.id.btn_setting, "field 'btnSetting'", ImageView.class);
        this.viewBtnSetting = btnSetting;
        btnSetting.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        // Display-only views get no listener and are not tracked in this object.
        target.tvTimer = Utils.findRequiredViewAsType(view, R.id.tv_timer, "field 'tvTimer'", TextView.class);
        // No type argument, so these fields receive a plain View with no cast check.
        target.recordRedDot = Utils.findRequiredView(view, R.id.record_red_dot, "field 'recordRedDot'");
        target.topBarDivider = Utils.findRequiredView(view, R.id.divider, "field 'topBarDivider'");
        target.flPreviewMask = Utils.findRequiredViewAsType(view, R.id.fl_preview_mask, "field 'flPreviewMask'", FrameLayout.class);
        target.tvCountDown = Utils.findRequiredViewAsType(view, R.id.tv_count_down, "field 'tvCountDown'", TextView.class);
        View btnAlbum = Utils.findRequiredView(view, R.id.btn_album, "field 'btnAlbum' and method 'onViewClicked'");
        target.btnAlbum = Utils.castView(btnAlbum, R.id.btn_album, "field 'btnAlbum'", ImageView.class);
        this.viewBtnAlbum = btnAlbum;
        btnAlbum.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        View btnStart = Utils.findRequiredView(view, R.id.btn_start, "field 'btnStart' and method 'onViewClicked'");
        target.btnStart = Utils.castView(btnStart, R.id.btn_start, "field 'btnStart'", ImageView.class);
        this.viewBtnStart = btnStart;
        btnStart.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        target.llTimerBar = Utils.findRequiredViewAsType(view, R.id.ll_timer_bar, "field 'llTimerBar'", LinearLayout.class);
        target.flPreview = Utils.findRequiredViewAsType(view, R.id.fl_preview, "field 'flPreview'", ViewGroup.class);
        // unbind later sets this player field to null, and the preview-error listener checks for
        // that before showing loading.
        target.liveJzvdStd = Utils.findRequiredViewAsType(view, R.id.liveView, "field 'liveJzvdStd'", AltavanLiveJzvdStd.class);
        target.tvNewVerionTips = Utils.findRequiredViewAsType(view, R.id.tv_new_verion_tips, "field 'tvNewVerionTips'", TextView.class);
        // Cast to the custom picker classes; a layout that uses a different widget for these ids
        // fails here.
        target.pickerWorkmode = Utils.findRequiredViewAsType(view, R.id.picker_workmode, "field 'pickerWorkmode'", BitmapScrollPicker.class);
        target.pickerVideoOrPhoto = Utils.findRequiredViewAsType(view, R.id.picker_video_or_photo, "field 'pickerVideoOrPhoto'", StringScrollPicker.class);
        target.rvSettingParams = Utils.findRequiredViewAsType(view, R.id.rv_setting_params, "field 'rvSettingParams'", RecyclerView.class);
        target.rvSetting = Utils.findRequiredViewAsType(view, R.id.rv_setting, "field 'rvSetting'", RecyclerView.class);
        View ivWorkmodeSetting = Utils.findRequiredView(view, R.id.iv_workmode_setting, "field 'ivWorkmodeSetting' and method 'onViewClicked'");
        target.ivWorkmodeSetting = Utils.castView(ivWorkmodeSetting, R.id.iv_workmode_setting, "field 'ivWorkmodeSetting'", ImageView.class);
        this.viewIvWorkmodeSetting = ivWorkmodeSetting;
        ivWorkmodeSetting.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        View ivCommSetting = Utils.findRequiredView(view, R.id.iv_comm_setting, "field 'ivCommSetting' and method 'onViewClicked'");
        target.ivCommSetting = Utils.castView(ivCommSetting, R.id.iv_comm_setting, "field 'ivCommSetting'", ImageView.class);
        this.viewIvCommSetting = ivCommSetting;
        ivCommSetting.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        // Storage and battery indicators are only looked up here; nothing in this binding updates
        // them.
        target.ivSdcard = Utils.findRequiredViewAsType(view, R.id.iv_sdcard, "field 'ivSdcard'", ImageView.class);
        target.tvSdcardAvailable = Utils.findRequiredViewAsType(view, R.id.tv_sdcard_available, "field 'tvSdcardAvailable'", TextView.class);
        target.ivBattery = Utils.findRequiredViewAsType(view, R.id.iv_battery, "field 'ivBattery'", ImageView.class);
        target.tvBatteryLevel = Utils.findRequiredViewAsType(view, R.id.tv_battery_level, "field 'tvBatteryLevel'", TextView.class);
        target.tvWorkmodeType = Utils.findRequiredViewAsType(view, R.id.tv_workmode_type, "field 'tvWorkmodeType'", TextView.class);
        // Top and bottom masks are untyped Views, like the red dot and divider.
        target.maskTop = Utils.findRequiredView(view, R.id.mask_top, "field 'maskTop'");
        target.maskBottom = Utils.findRequiredView(view, R.id.mask_bottom, "field 'maskBottom'");
        target.tvPreviewMaskTxt = Utils.findRequiredViewAsType(view, R.id.tv_preview_mask_txt, "field 'tvPreviewMaskTxt'", TextView.class);
    }

    /**
     * Releases the activity's view references and click listeners; allowed once per binding.
     */
    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        DevicePreviewActivity devicePreviewActivity = this.target;
        // A null target means unbind already ran, which leads to the exception at the end.
        if (devicePreviewActivity != null) {
            // Cleared first so the binding counts as released even if a later step throws.
            this.target = null;
            // Every field assigned in the constructor is reset, so the activity no longer holds
            // its views after unbinding.
            devicePreviewActivity.clPreview = null;
            devicePreviewActivity.btnBack = null;
            devicePreviewActivity.btnSetting = null;
            devicePreviewActivity.tvTimer = null;
            devicePreviewActivity.recordRedDot = null;
            devicePreviewActivity.topBarDivider = null;
            devicePreviewActivity.flPreviewMask = null;
            devicePreviewActivity.tvCountDown = null;
            devicePreviewActivity.btnAlbum = null;
            devicePreviewActivity.btnStart = null;
            devicePreviewActivity.llTimerBar = null;
            devicePreviewActivity.flPreview = null;
            devicePreviewActivity.liveJzvdStd = null;
            devicePreviewActivity.tvNewVerionTips = null;
            devicePreviewActivity.pickerWorkmode = null;
            devicePreviewActivity.pickerVideoOrPhoto = null;
            devicePreviewActivity.rvSettingParams = null;
            devicePreviewActivity.rvSetting = null;
            devicePreviewActivity.ivWorkmodeSetting = null;
            devicePreviewActivity.ivCommSetting = null;
            devicePreviewActivity.ivSdcard = null;
            devicePreviewActivity.tvSdcardAvailable = null;
            devicePreviewActivity.ivBattery = null;
            devicePreviewActivity.tvBatteryLevel = null;
            devicePreviewActivity.tvWorkmodeType = null;
            devicePreviewActivity.maskTop = null;
            devicePreviewActivity.maskBottom = null;
            devicePreviewActivity.tvPreviewMaskTxt = null;
            // Listeners are removed through the kept views, not the activity fields, which are
            // already null at this point.
            this.viewBtnBack.setOnClickListener(null);
            this.viewBtnBack = null;
            this.viewBtnSetting.setOnClickListener(null);
            this.viewBtnSetting = null;
            this.viewBtnAlbum.setOnClickListener(null);
            this.viewBtnAlbum = null;
            this.viewBtnStart.setOnClickListener(null);
            this.viewBtnStart = null;
            this.viewIvWorkmodeSetting.setOnClickListener(null);
            this.viewIvWorkmodeSetting = null;
            this.viewIvCommSetting.setOnClickListener(null);
            this.viewIvCommSetting = null;
            return;
        }
        // Reached only on a repeated call.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
