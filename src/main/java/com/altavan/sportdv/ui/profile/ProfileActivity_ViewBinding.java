/*
 * Connects a ProfileActivity to the views under a given root view. The constructor looks up each
 * view by id, stores nine of them in the activity's fields, and sends clicks from eight of them to
 * the activity's single onViewClicked method. The clickable views are also kept in this object's
 * own fields so that unbind can remove their listeners later. unbind clears the activity's view
 * fields and those listeners, and a second call throws.
 */
package com.altavan.sportdv.ui.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  /**
   * This is non-null from construction until unbind, which uses null here to detect a repeated
   * call.
   */
  public ProfileActivity target;

  /**
   * These view fields exist only so that unbind can reach each clicked view again. Two of these
   * views are also assigned to the activity, and the other six are not.
   */
  public View viewTvModifyAvatar;

  public View viewIvAvatar;

  public View viewIvLeftButton;

  public View viewTvFirstName;

  public View viewTvLastName;

  public View viewTvSex;

  public View viewTvBirthday;

  public View viewTvLocation;

  @UiThread
  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id, and its error includes this
    // description text.
    view = Utils.findRequiredView(source, R.id.tv_modify_avatar, "field 'tvModifyAvatar' and method 'onViewClicked'");
    // castView checks that the found view is a TextView before assigning it, so a layout with
    // another widget type under this id fails here rather than at first use.
    target.tvModifyAvatar = Utils.castView(view, R.id.tv_modify_avatar, "field 'tvModifyAvatar'", TextView.class);
    viewTvModifyAvatar = view;
    // Each listener passes the tapped view to the same onViewClicked, so that method must tell the
    // eight views apart by the view it receives. The debouncing base class collapses rapid repeat
    // taps into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onViewClicked'");
    target.ivAvatar = Utils.castView(view, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    viewIvAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These display-only views get no listener, so unbind only nulls their fields.
    target.tvFirstNameContent = Utils.findRequiredViewAsType(source, R.id.tv_first_name_content, "field 'tvFirstNameContent'", TextView.class);
    target.tvLastNameContent = Utils.findRequiredViewAsType(source, R.id.tv_last_name_content, "field 'tvLastNameContent'", TextView.class);
    target.tvSexContent = Utils.findRequiredViewAsType(source, R.id.tv_sex_content, "field 'tvSexContent'", TextView.class);
    target.tvBirthdayContent = Utils.findRequiredViewAsType(source, R.id.tv_birthday_content, "field 'tvBirthdayContent'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.clTitleBar = Utils.findRequiredViewAsType(source, R.id.cl_title_bar, "field 'clTitleBar'", ConstraintLayout.class);
    target.tvLocationContent = Utils.findRequiredViewAsType(source, R.id.tv_location_content, "field 'tvLocationContent'", TextView.class);
    // The views bound from here on are bound only for clicks, and the activity gets no field for
    // them.
    view = Utils.findRequiredView(source, R.id.iv_left_button, "method 'onViewClicked'");
    viewIvLeftButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_first_name, "method 'onViewClicked'");
    viewTvFirstName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_last_name, "method 'onViewClicked'");
    viewTvLastName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sex, "method 'onViewClicked'");
    viewTvSex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_birthday, "method 'onViewClicked'");
    viewTvBirthday = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_location, "method 'onViewClicked'");
    viewTvLocation = view;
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
    // The activity is copied to a local before this.target is cleared, so the rest of unbind can
    // still reach its fields.
    ProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvModifyAvatar = null;
    target.ivAvatar = null;
    target.tvFirstNameContent = null;
    target.tvLastNameContent = null;
    target.tvSexContent = null;
    target.tvBirthdayContent = null;
    target.tvTitle = null;
    target.clTitleBar = null;
    target.tvLocationContent = null;

    // Removing each listener drops the captured reference to the activity, so the views no longer
    // keep it reachable through their click handlers.
    viewTvModifyAvatar.setOnClickListener(null);
    viewTvModifyAvatar = null;
    viewIvAvatar.setOnClickListener(null);
    viewIvAvatar = null;
    viewIvLeftButton.setOnClickListener(null);
    viewIvLeftButton = null;
    viewTvFirstName.setOnClickListener(null);
    viewTvFirstName = null;
    viewTvLastName.setOnClickListener(null);
    viewTvLastName = null;
    viewTvSex.setOnClickListener(null);
    viewTvSex = null;
    viewTvBirthday.setOnClickListener(null);
    viewTvBirthday = null;
    viewTvLocation.setOnClickListener(null);
    viewTvLocation = null;
  }
}
