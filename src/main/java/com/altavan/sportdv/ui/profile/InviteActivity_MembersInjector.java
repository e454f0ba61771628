/*
 * Dagger members injector for InviteActivity that takes a CnestApi from its provider and writes it
 * into the activity's cnestApi field.
 */
package com.altavan.sportdv.ui.profile;

import com.altavan.sportdv.net.api.CnestApi;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class InviteActivity_MembersInjector implements MembersInjector<InviteActivity> {
   private final Provider<CnestApi> cnestApiProvider;

   public InviteActivity_MembersInjector(Provider<CnestApi> cnestApiProvider) {
      this.cnestApiProvider = cnestApiProvider;
   }

   @Override
   public void injectMembers(InviteActivity instance) {
      // get is called again on every injection, so whether instances are shared depends on how the
      // provider is bound.
      injectCnestApi(instance, cnestApiProvider.get());
   }

   public static void injectCnestApi(InviteActivity instance, CnestApi api) {
      instance.cnestApi = api;
   }
}
