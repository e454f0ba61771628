package com.altavan.analytics.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * Puts UploadAnalyticsEventWorker's assisted factory into the worker map of SingletonComponent,
 * under the worker's class name, for HiltWorkerFactory.
 */
@dagger.Module
@InstallIn(value = SingletonComponent.class)
@OriginatingElement(
    topLevelClass = UploadAnalyticsEventWorker.class
)
public interface UploadAnalyticsEventWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.altavan.analytics.worker.UploadAnalyticsEventWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(UploadAnalyticsEventWorker_AssistedFactory factory);
}
