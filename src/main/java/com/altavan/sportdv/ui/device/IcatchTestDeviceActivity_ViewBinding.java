/*
 * Wires the views of IcatchTestDeviceActivity's layout into its fields, then clears them when the
 * screen is torn down. The constructor looks up each view by id in the given root view and assigns
 * it to the activity, and unbind() sets every field back to null. The two calls must happen in
 * that order, and unbind() works only once: a second call throws. No click listeners are attached
 * here, so there is nothing to detach.
 */
package com.altavan.sportdv.ui.device;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class IcatchTestDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(); a null value marks the bindings as already
   * cleared.
   */
  public IcatchTestDeviceActivity target;

  /**
   * source must be the inflated root that contains every id below; any missing id or wrong widget
   * type makes construction fail partway through.
   */
  @UiThread
  public IcatchTestDeviceActivity_ViewBinding(IcatchTestDeviceActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the id is not found, using the quoted
    // field text in the message, and casts the found view to the given class.
    target.btnPhotoMode = Utils.findRequiredViewAsType(source, R.id.btn_photo_mode, "field 'btnPhotoMode'", Button.class);
    target.btnVideoMode = Utils.findRequiredViewAsType(source, R.id.btn_video_mode, "field 'btnVideoMode'", Button.class);
    target.btnTimePhotoMode = Utils.findRequiredViewAsType(source, R.id.btn_time_photo_mode, "field 'btnTimePhotoMode'", Button.class);
    target.btnBtnTimeVideoMode = Utils.findRequiredViewAsType(source, R.id.btn_btn_time_video_mode, "field 'btnBtnTimeVideoMode'", Button.class);
    target.btnTakePhoto = Utils.findRequiredViewAsType(source, R.id.btn_take_photo, "field 'btnTakePhoto'", Button.class);
    target.btnTakeVideo = Utils.findRequiredViewAsType(source, R.id.btn_take_video, "field 'btnTakeVideo'", Button.class);
    target.btnStopVideo = Utils.findRequiredViewAsType(source, R.id.btn_stop_video, "field 'btnStopVideo'", Button.class);
    target.btnStartTimeLapse = Utils.findRequiredViewAsType(source, R.id.btn_start_time_lapse, "field 'btnStartTimeLapse'", Button.class);
    target.btnStopTimeLapse = Utils.findRequiredViewAsType(source, R.id.btn_stop_time_lapse, "field 'btnStopTimeLapse'", Button.class);
    target.btnMedia = Utils.findRequiredViewAsType(source, R.id.btn_media, "field 'btnMedia'", Button.class);
    target.btnCurrentMode = Utils.findRequiredViewAsType(source, R.id.btn_current_mode, "field 'btnCurrentMode'", Button.class);
    target.etPropId = Utils.findRequiredViewAsType(source, R.id.et_prop_id, "field 'etPropId'", EditText.class);
    target.btnGetPropDetails = Utils.findRequiredViewAsType(source, R.id.btn_get_prop_details, "field 'btnGetPropDetails'", Button.class);
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tvMsg'", TextView.class);
    target.etPropValue = Utils.findRequiredViewAsType(source, R.id.et_prop_value, "field 'etPropValue'", EditText.class);
    // The field and the id are named differently here, so renaming either one means keeping this
    // line in step with the other.
    target.etBurstValue = Utils.findRequiredViewAsType(source, R.id.et_burst_num, "field 'etBurstValue'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target to a local before nulling the field, so the fields below can still be cleared
    // through it.
    IcatchTestDeviceActivity target = this.target;
    // Guards against a second unbind(), which would otherwise run on a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the views be collected even if the activity object outlives
    // its layout.
    target.btnPhotoMode = null;
    target.btnVideoMode = null;
    target.btnTimePhotoMode = null;
    target.btnBtnTimeVideoMode = null;
    target.btnTakePhoto = null;
    target.btnTakeVideo = null;
    target.btnStopVideo = null;
    target.btnStartTimeLapse = null;
    target.btnStopTimeLapse = null;
    target.btnMedia = null;
    target.btnCurrentMode = null;
    target.etPropId = null;
    target.btnGetPropDetails = null;
    target.tvMsg = null;
    target.etPropValue = null;
    target.etBurstValue = null;
  }
}
