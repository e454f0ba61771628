/*
 * Performs field injection for DeleteAccountActivity. Each injectMembers call gets a CnestApi from
 * the provider and assigns it to the activity's cnestApi field. The static injectCnestApi does the
 * same assignment directly.
 */
package com.altavan.sportdv.ui.profile;

import com.altavan.sportdv.net.api.CnestApi;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class DeleteAccountActivity_MembersInjector implements MembersInjector<DeleteAccountActivity> {
  private final Provider<CnestApi> cnestApiProvider;

  public DeleteAccountActivity_MembersInjector(Provider<CnestApi> cnestApiProvider) {
    this.cnestApiProvider = cnestApiProvider;
  }

  @Override
  public void injectMembers(DeleteAccountActivity instance) {
    injectCnestApi(instance, cnestApiProvider.get());
  }

  public static void injectCnestApi(DeleteAccountActivity instance, CnestApi cnestApi) {
    instance.cnestApi = cnestApi;
  }
}
