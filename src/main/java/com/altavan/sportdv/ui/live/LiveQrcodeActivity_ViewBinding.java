/*
 * Connects LiveQrcodeActivity's image, seek bar and text view to its fields by view ID and sends
 * clicks on the back and title views to onViewClicked. Missing or wrongly typed views throw during
 * construction. unbind() removes the two listeners, clears the fields and works only once.
 */
package com.altavan.sportdv.ui.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class LiveQrcodeActivity_ViewBinding implements Unbinder {
  public LiveQrcodeActivity target;

  public View viewTvBack;

  public View viewTvTitle;

  @UiThread
  public LiveQrcodeActivity_ViewBinding(final LiveQrcodeActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws at once if the ID is absent or the view is not the requested class.
    target.ivQrcode = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'ivQrcode'", ImageView.class);
    target.seekbarLight = Utils.findRequiredViewAsType(source, R.id.seekbar_light, "field 'seekbarLight'", SeekBar.class);
    target.tvLight = Utils.findRequiredViewAsType(source, R.id.tv_light, "field 'tvLight'", TextView.class);
    // tv_back and tv_title get listeners but no activity fields, and only the holder fields keep
    // them for unbind().
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    viewTvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      // Both listeners forward to the same handler, so the activity must tell the two views apart
      // by ID.
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_title, "method 'onViewClicked'");
    viewTvTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveQrcodeActivity target = this.target;
    // A second call would find target already null and throw instead of touching null holders.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivQrcode = null;
    target.seekbarLight = null;
    target.tvLight = null;

    // Detaching the listeners frees the captured activity reference held by each view.
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
    viewTvTitle.setOnClickListener(null);
    viewTvTitle = null;
  }
}
