/*
 * Binds an AvatarActivity's view fields and click handlers to views found under a source view, and
 * releases them on unbind. The constructor finds each required view by id, stores it in the
 * target's field, and sends clicks on the back image and modify button to target.onViewClicked.
 * The two clickable views are kept so unbind can detach their listeners.
 */
package com.altavan.sportdv.ui.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class AvatarActivity_ViewBinding implements Unbinder {
  public AvatarActivity target;

  public View viewLeftButton;

  public View viewModifyAvatar;

  @UiThread
  public AvatarActivity_ViewBinding(final AvatarActivity target, View source) {
    this.target = target;

    View view;
    // The description string appears in the error raised when this id is missing from source.
    view = Utils.findRequiredView(source, R.id.iv_left_button, "field 'ivLeftButton' and method 'onViewClicked'");
    target.ivLeftButton = Utils.castView(view, R.id.iv_left_button, "field 'ivLeftButton'", ImageView.class);
    viewLeftButton = view;
    // The debouncing listener ignores rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_modify_avatar, "field 'btnModifyAvatar' and method 'onViewClicked'");
    target.btnModifyAvatar = Utils.castView(view, R.id.btn_modify_avatar, "field 'btnModifyAvatar'", Button.class);
    viewModifyAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    AvatarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind call fail at the check above.
    this.target = null;

    target.ivLeftButton = null;
    target.btnModifyAvatar = null;
    target.ivAvatar = null;
    target.tvTitle = null;

    // The listeners capture target, so removing them stops these views from keeping the activity
    // reachable.
    viewLeftButton.setOnClickListener(null);
    viewLeftButton = null;
    viewModifyAvatar.setOnClickListener(null);
    viewModifyAvatar = null;
  }
}
