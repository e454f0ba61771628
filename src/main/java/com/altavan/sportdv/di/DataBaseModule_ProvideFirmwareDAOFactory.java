/*
 * Supplies FirmwareDAO by asking databaseProvider for the database and then DataBaseModule for its
 * DAO. The factory keeps no result between calls.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.db.FirmwareDAO;
import com.altavan.sportdv.db.LocalDataBase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DataBaseModule_ProvideFirmwareDAOFactory implements Factory<FirmwareDAO> {
  public Provider<LocalDataBase> databaseProvider;

  @Override
  @SuppressWarnings("deprecation")
  public FirmwareDAO get() {
    // databaseProvider must be assigned first. The DAO comes from whatever database the provider
    // returns on this call.
    return provideFirmwareDAO(databaseProvider.get());
  }

  public static FirmwareDAO provideFirmwareDAO(LocalDataBase database) {
    return Preconditions.checkNotNullFromProvides(DataBaseModule.provideFirmwareDAO(database));
  }
}
