/*
 * Entry point installed in the singleton component; Hilt_SportApplication.inject casts the
 * component to this interface to reach its single method.
 */
package com.altavan.sportdv;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point used to inject the application.
 */
@OriginatingElement(
    topLevelClass = SportApplication.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface SportApplication_GeneratedInjector {
  void injectSportApplication(SportApplication sportApplication);
}
