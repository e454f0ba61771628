/*
 * RequestBuilder subclass that keeps the GlideRequest type through chained calls: every override
 * passes its arguments to the superclass and casts the result. The first constructor starts a new
 * builder from a Glide instance, a RequestManager, the result class and a Context, and
 * GlideRequests uses it for each new request. The second constructor builds on an existing builder
 * for a different result class, and A0 uses it to produce a File-typed request. TranscodeType is
 * the class of the loaded result, such as Drawable, Bitmap or File in GlideRequests.
 */
package com.altavan.sportdv.utils.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

@SuppressWarnings("unused")
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  /**
   * All four arguments are marked non-null; GlideRequests passes itself as the RequestManager.
   */
  public GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * A0 calls this with File.class, and the builder being converted is passed as other.
   */
  public GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Every override in this class relies on the superclass returning a builder whose runtime class
   * is GlideRequest; a builder of any other class would make the cast throw ClassCastException.
   */
  @Override
  public GlideRequest<TranscodeType> m0(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.m0(transformation);
  }

  @Override
  @SuppressWarnings({"unchecked", "varargs"})
  public GlideRequest<TranscodeType> q0(@NonNull Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>) super.q0(transformations);
  }

  @Override
  public GlideRequest<TranscodeType> T0(@NonNull TransitionOptions<?, ? super TranscodeType> options) {
    return (GlideRequest<TranscodeType>) super.T0(options);
  }

  @Override
  public GlideRequest<TranscodeType> r0(boolean flag) {
    return (GlideRequest<TranscodeType>) super.r0(flag);
  }

  @Override
  public GlideRequest<TranscodeType> s0(@Nullable RequestListener<TranscodeType> listener) {
    // Unlike the transition options above, the listener must be typed for exactly TranscodeType.
    return (GlideRequest<TranscodeType>) super.s0(listener);
  }

  @Override
  public GlideRequest<TranscodeType> a(@NonNull BaseRequestOptions<?> options) {
    return (GlideRequest<TranscodeType>) super.a(options);
  }

  @CheckResult
  @Override
  public GlideRequest<TranscodeType> d() {
    return (GlideRequest<TranscodeType>) super.d();
  }

  @CheckResult
  @Override
  public GlideRequest<TranscodeType> e() {
    return (GlideRequest<TranscodeType>) super.e();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> clone() {
    // super.clone keeps the runtime class, so the copy is a GlideRequest and the cast holds.
    return (GlideRequest<TranscodeType>) super.clone();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> g(@NonNull Class<?> resourceClass) {
    return (GlideRequest<TranscodeType>) super.g(resourceClass);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> h(@NonNull DiskCacheStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.h(strategy);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> i(@NonNull DownsampleStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.i(strategy);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> j(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.j(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> k(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.k(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> l() {
    return (GlideRequest<TranscodeType>) super.l();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> m(@NonNull DecodeFormat format) {
    return (GlideRequest<TranscodeType>) super.m(format);
  }

  @CheckResult
  @Override
  public GlideRequest<File> A0() {
    // The new File-typed builder then receives RequestBuilder.P through the a override, whose cast
    // keeps the result a GlideRequest<File>.
    return new GlideRequest<>(File.class, this).a(RequestBuilder.P);
  }

  @Override
  public GlideRequest<TranscodeType> J0(@Nullable File file) {
    // This override and the three after it take the model as a nullable File, Integer, Object or
    // String, pass it on unchanged, and return the builder typed as GlideRequest.
    return (GlideRequest<TranscodeType>) super.J0(file);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> K0(@Nullable Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.K0(resourceId);
  }

  @Override
  public GlideRequest<TranscodeType> L0(@Nullable Object model) {
    return (GlideRequest<TranscodeType>) super.L0(model);
  }

  @Override
  public GlideRequest<TranscodeType> M0(@Nullable String model) {
    return (GlideRequest<TranscodeType>) super.M0(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> R() {
    return (GlideRequest<TranscodeType>) super.R();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> S(boolean flag) {
    return (GlideRequest<TranscodeType>) super.S(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> T() {
    return (GlideRequest<TranscodeType>) super.T();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> U() {
    return (GlideRequest<TranscodeType>) super.U();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> V() {
    return (GlideRequest<TranscodeType>) super.V();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> Y(int width, int height) {
    return (GlideRequest<TranscodeType>) super.Y(width, height);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> Z(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.Z(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> a0(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.a0(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> b0(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.b0(priority);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> h0(@NonNull Option<Y> option, @NonNull Y value) {
    // As in GlideOptions, Y ties the value to the option's type, so mismatched pairs fail at
    // compile time.
    return (GlideRequest<TranscodeType>) super.h0(option, value);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> i0(@NonNull Key key) {
    return (GlideRequest<TranscodeType>) super.i0(key);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> j0(float multiplier) {
    return (GlideRequest<TranscodeType>) super.j0(multiplier);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> k0(boolean flag) {
    return (GlideRequest<TranscodeType>) super.k0(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> l0(@Nullable Resources.Theme theme) {
    return (GlideRequest<TranscodeType>) super.l0(theme);
  }

  @NonNull
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> S0(RequestBuilder<TranscodeType> builder) {
    // The builder argument is passed to the superclass unchanged; only the returned builder is
    // cast.
    return (GlideRequest<TranscodeType>) super.S0(builder);
  }

}
