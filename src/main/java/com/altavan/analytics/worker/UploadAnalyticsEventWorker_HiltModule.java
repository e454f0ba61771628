package com.altavan.analytics.worker;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;

/**
 * Empty module installed in SingletonComponent, tied to UploadAnalyticsEventWorker.
 */
@dagger.Module
@InstallIn(value = SingletonComponent.class)
@OriginatingElement(
    topLevelClass = UploadAnalyticsEventWorker.class
)
public interface UploadAnalyticsEventWorker_HiltModule {
}
