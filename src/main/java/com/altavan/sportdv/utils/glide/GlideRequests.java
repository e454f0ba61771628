/*
 * RequestManager subclass that hands out GlideRequest builders instead of plain RequestBuilders.
 * The c override builds each one directly and passes this manager along, and the typed overrides
 * cast what the superclass returns to GlideRequest. B makes sure the option set handed to the
 * superclass is always a GlideOptions.
 */
package com.altavan.sportdv.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

@SuppressWarnings("unused")
public class GlideRequests extends RequestManager {
  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  public void B(@NonNull RequestOptions options) {
    // A plain RequestOptions is copied into a new GlideOptions through a, and a GlideOptions is
    // passed on as is, so the superclass receives a GlideOptions in both branches.
    if (options instanceof GlideOptions) {
      super.B(options);
    } else {
      super.B(new GlideOptions().a(options));
    }
  }

  @NonNull
  @Override
  public <ResourceType> GlideRequest<ResourceType> c(@NonNull Class<ResourceType> resourceClass) {
    // Each call creates a new builder typed for the requested resource class and bound to this
    // manager.
    return new GlideRequest<>(b, this, resourceClass, c);
  }

  @CheckResult
  @Override
  public GlideRequest<Bitmap> i() {
    return (GlideRequest<Bitmap>) super.i();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> k() {
    return (GlideRequest<Drawable>) super.k();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> l() {
    return (GlideRequest<File>) super.l();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> t(@Nullable File file) {
    return (GlideRequest<Drawable>) super.t(file);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> u(@RawRes @DrawableRes @Nullable Integer resourceId) {
    return (GlideRequest<Drawable>) super.u(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> v(@Nullable Object model) {
    return (GlideRequest<Drawable>) super.v(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> w(@Nullable String model) {
    return (GlideRequest<Drawable>) super.w(model);
  }
}
