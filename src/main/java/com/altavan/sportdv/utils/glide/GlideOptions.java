/*
 * RequestOptions subclass in which each override calls the superclass method and casts the result
 * back to GlideOptions, so chained option calls keep the GlideOptions type. It adds no state of
 * its own, and every setting lives in the inherited RequestOptions. GlideRequests wraps any plain
 * RequestOptions in a GlideOptions before applying it.
 */
package com.altavan.sportdv.utils.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

@SuppressWarnings("unused")
public final class GlideOptions extends RequestOptions implements Cloneable {

  /**
   * Each override follows one pattern: pass every argument unchanged to the superclass, then cast
   * the returned options to GlideOptions; the cast throws ClassCastException if the superclass
   * ever returns an object of another class.
   */
  @Override
  public GlideOptions e() {
    return (GlideOptions) super.e();
  }

  @Override
  public GlideOptions clone() {
    // super.clone keeps the runtime class, so the copy is a GlideOptions and the cast holds.
    return (GlideOptions) super.clone();
  }

  @Override
  public GlideOptions g(Class<?> resourceClass) {
    return (GlideOptions) super.g(resourceClass);
  }

  @Override
  public GlideOptions h(DiskCacheStrategy strategy) {
    return (GlideOptions) super.h(strategy);
  }

  @Override
  public GlideOptions i(DownsampleStrategy strategy) {
    return (GlideOptions) super.i(strategy);
  }

  @Override
  public GlideOptions j(int resourceId) {
    return (GlideOptions) super.j(resourceId);
  }

  @Override
  public GlideOptions k(@Nullable Drawable drawable) {
    return (GlideOptions) super.k(drawable);
  }

  @Override
  public GlideOptions m(DecodeFormat format) {
    return (GlideOptions) super.m(format);
  }

  @Override
  public GlideOptions R() {
    return (GlideOptions) super.R();
  }

  @Override
  public GlideOptions S(boolean flag) {
    return (GlideOptions) super.S(flag);
  }

  @Override
  public GlideOptions T() {
    return (GlideOptions) super.T();
  }

  @Override
  public GlideOptions U() {
    return (GlideOptions) super.U();
  }

  @Override
  public GlideOptions V() {
    return (GlideOptions) super.V();
  }

  @Override
  public GlideOptions Y(int width, int height) {
    return (GlideOptions) super.Y(width, height);
  }

  @Override
  public GlideOptions Z(int resourceId) {
    return (GlideOptions) super.Z(resourceId);
  }

  @Override
  public GlideOptions a0(@Nullable Drawable drawable) {
    return (GlideOptions) super.a0(drawable);
  }

  @Override
  public GlideOptions b0(Priority priority) {
    return (GlideOptions) super.b0(priority);
  }

  @Override
  public <Y> GlideOptions h0(Option<Y> option, Y value) {
    // The type parameter Y ties the value to the option's declared type, so a mismatched pair
    // fails at compile time.
    return (GlideOptions) super.h0(option, value);
  }

  @Override
  public GlideOptions i0(Key key) {
    return (GlideOptions) super.i0(key);
  }

  @Override
  public GlideOptions j0(float multiplier) {
    return (GlideOptions) super.j0(multiplier);
  }

  @Override
  public GlideOptions k0(boolean flag) {
    return (GlideOptions) super.k0(flag);
  }

  @Override
  public GlideOptions l0(@Nullable Resources.Theme theme) {
    return (GlideOptions) super.l0(theme);
  }

  @Override
  public GlideOptions m0(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.m0(transformation);
  }

  @SafeVarargs
  @Override
  @SuppressWarnings({"unchecked", "varargs"})
  public final GlideOptions q0(@NonNull Transformation<Bitmap>... transformations) {
    return (GlideOptions) super.q0(transformations);
  }

  @Override
  public GlideOptions r0(boolean flag) {
    return (GlideOptions) super.r0(flag);
  }

  @Override
  public GlideOptions a(BaseRequestOptions<?> options) {
    return (GlideOptions) super.a(options);
  }

  @Override
  public GlideOptions c() {
    return (GlideOptions) super.c();
  }

  @Override
  public GlideOptions d() {
    return (GlideOptions) super.d();
  }

}
