/*
 * Binds the same way for SelectPublishPlatformActivity. Four views (back, Facebook, YouTube,
 * custom) get debounced listeners that forward to onViewClicked. The back view is also cast to
 * TextView and stored in the activity's tvBack. unbind delegates to a(), which clears tvBack,
 * removes all four listeners and nulls the stored views; it throws IllegalStateException if
 * bindings were already cleared.
 */
package com.altavan.sportdv.ui.live;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class SelectPublishPlatformActivity_ViewBinding implements Unbinder {
  public SelectPublishPlatformActivity target;

  public View viewBack;

  public View viewFacebook;

  public View viewYoutube;

  public View viewCustom;

  @UiThread
  public SelectPublishPlatformActivity_ViewBinding(final SelectPublishPlatformActivity target,
      View source) {
    this.target = target;

    View view;
    // The view is looked up once and reused for both the tvBack field and the click listener.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClicked'");
    // castView throws if tv_back is not a TextView.
    target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // All three platform icons share one handler, which receives the clicked view v as its only
    // way to tell them apart.
    view = Utils.findRequiredView(source, R.id.iv_platform_facebook, "method 'onViewClicked'");
    viewFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_platform_youtube, "method 'onViewClicked'");
    viewYoutube = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_platform_custom, "method 'onViewClicked'");
    viewCustom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind adds nothing of its own, so it and a() give the same single-use cleanup.
    a();
  }

  @CallSuper
  public void a() {
    SelectPublishPlatformActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // tvBack and viewBack refer to the same view; the field is cleared here, and the listener is
    // removed below.
    target.tvBack = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewFacebook.setOnClickListener(null);
    viewFacebook = null;
    viewYoutube.setOnClickListener(null);
    viewYoutube = null;
    viewCustom.setOnClickListener(null);
    viewCustom = null;
  }
}
