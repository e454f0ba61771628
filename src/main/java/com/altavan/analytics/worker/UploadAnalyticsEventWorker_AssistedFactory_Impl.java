package com.altavan.analytics.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.DaggerGenerated;

/**
 * Forwards create() to delegateFactory unchanged.
 */
@DaggerGenerated
public final class UploadAnalyticsEventWorker_AssistedFactory_Impl implements UploadAnalyticsEventWorker_AssistedFactory {
  public UploadAnalyticsEventWorker_Factory delegateFactory;

  @Override
  public UploadAnalyticsEventWorker create(Context context, WorkerParameters params) {
    // Context and params pass through as given.
    return delegateFactory.get(context, params);
  }
}
