/*
 * Implements that factory by forwarding create(context, params) to
 * UploadAnalyticsEventWorker_Factory.get, which adds the injected API and DAOs. The static create
 * wraps one instance in an InstanceFactory, so every lookup through that provider returns the same
 * object.
 */
package com.altavan.analytics.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

@DaggerGenerated
public final class UploadAnalyticsEventWorker_AssistedFactory_Impl implements UploadAnalyticsEventWorker_AssistedFactory {
  private final UploadAnalyticsEventWorker_Factory delegateFactory;

  UploadAnalyticsEventWorker_AssistedFactory_Impl(UploadAnalyticsEventWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public UploadAnalyticsEventWorker create(Context context, WorkerParameters params) {
    // The two runtime arguments pass straight through; all other dependencies come from the
    // delegate's providers.
    return delegateFactory.get(context, params);
  }

  public static Provider<UploadAnalyticsEventWorker_AssistedFactory> create(
      UploadAnalyticsEventWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UploadAnalyticsEventWorker_AssistedFactory_Impl(delegateFactory));
  }
}
