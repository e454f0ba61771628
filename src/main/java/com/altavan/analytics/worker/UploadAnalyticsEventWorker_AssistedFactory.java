/*
 * Assisted-injection factory type that builds UploadAnalyticsEventWorker from a Context and
 * WorkerParameters given at call time.
 */
package com.altavan.analytics.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface UploadAnalyticsEventWorker_AssistedFactory extends WorkerAssistedFactory<UploadAnalyticsEventWorker> {
}
