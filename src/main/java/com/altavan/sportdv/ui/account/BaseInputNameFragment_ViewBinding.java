/*
 * Binds the views of a name-entry layout to fields of a BaseInputNameFragment and routes clicks to
 * it. The constructor looks up each view by id in the given root view and assigns it to the
 * fragment's fields. It registers click listeners on the back button, the login button and the two
 * clear icons, and keeps references to those views. unbind() reverses this: it nulls the
 * fragment's fields, detaches the listeners and drops its own references, and it may run only
 * once.
 */
package com.altavan.sportdv.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Guideline;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class BaseInputNameFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(), so a null value marks the bindings as already
   * cleared.
   */
  public BaseInputNameFragment target;

  /**
   * Kept only so unbind() can remove the click listener from this view later.
   */
  public View viewBtnBack;

  public View viewBtnLogin;

  public View viewIvClearLastName;

  public View viewIvClearFirstName;

  @UiThread
  public BaseInputNameFragment_ViewBinding(final BaseInputNameFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the description string only feeds
    // that error message.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    viewBtnBack = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier debounced
    // click is still pending, which guards against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four clickable views call the same onViewClicked, so that method must tell them
        // apart by the id of v.
        target.onViewClicked(v);
      }
    });
    // The guidelines and text views get no listener, so unbind() only has to null their fields.
    target.guidelineLeft = Utils.findRequiredViewAsType(source, R.id.guideline_left, "field 'guidelineLeft'", Guideline.class);
    target.guidelineRight = Utils.findRequiredViewAsType(source, R.id.guideline_right, "field 'guidelineRight'", Guideline.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvLastName = Utils.findRequiredViewAsType(source, R.id.tv_last_name, "field 'tvLastName'", TextView.class);
    target.etLastName = Utils.findRequiredViewAsType(source, R.id.et_last_name, "field 'etLastName'", EditText.class);
    target.tvFirstName = Utils.findRequiredViewAsType(source, R.id.tv_first_name, "field 'tvFirstName'", TextView.class);
    target.etFirstName = Utils.findRequiredViewAsType(source, R.id.et_first_name, "field 'etFirstName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    viewBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear_last_name, "field 'ivClearLastName' and method 'onViewClicked'");
    target.ivClearLastName = Utils.castView(view, R.id.iv_clear_last_name, "field 'ivClearLastName'", ImageView.class);
    viewIvClearLastName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear_first_name, "field 'ivClearFirstName' and method 'onViewClicked'");
    target.ivClearFirstName = Utils.castView(view, R.id.iv_clear_first_name, "field 'ivClearFirstName'", ImageView.class);
    viewIvClearFirstName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseInputNameFragment target = this.target;
    // Reading and clearing target before anything else makes a second unbind() fail fast instead
    // of calling methods on already-nulled view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after its layout is gone.
    target.btnBack = null;
    target.guidelineLeft = null;
    target.guidelineRight = null;
    target.tvTitle = null;
    target.tvLastName = null;
    target.etLastName = null;
    target.tvFirstName = null;
    target.etFirstName = null;
    target.btnLogin = null;
    target.ivClearLastName = null;
    target.ivClearFirstName = null;

    // Each anonymous listener captures target, so removing it stops the views from keeping the
    // fragment reachable.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewIvClearLastName.setOnClickListener(null);
    viewIvClearLastName = null;
    viewIvClearFirstName.setOnClickListener(null);
    viewIvClearFirstName = null;
  }
}
