/*
 * Service-component entry point. Hilt_UploadService.inject casts its component to this type and
 * passes the service in for field injection.
 */
package com.altavan.community.upload;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ServiceComponent.class)
@OriginatingElement(
    topLevelClass = UploadService.class
)
@GeneratedEntryPoint
public interface UploadService_GeneratedInjector {
  void injectUploadService(UploadService uploadService);
}
