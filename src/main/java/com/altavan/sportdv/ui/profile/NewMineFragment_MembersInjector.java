/*
 * Dagger members injector for NewMineFragment that fills its userAccountViewModel and cnestApi
 * fields from two providers.
 */
package com.altavan.sportdv.ui.profile;

import com.altavan.mall.viewmodel.UserAccountViewModel;
import com.altavan.sportdv.net.api.CnestApi;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class NewMineFragment_MembersInjector implements MembersInjector<NewMineFragment> {
   private final Provider<UserAccountViewModel> userAccountViewModelProvider;
   private final Provider<CnestApi> cnestApiProvider;

   public NewMineFragment_MembersInjector(Provider<UserAccountViewModel> userAccountViewModelProvider, Provider<CnestApi> cnestApiProvider) {
      this.userAccountViewModelProvider = userAccountViewModelProvider;
      this.cnestApiProvider = cnestApiProvider;
   }

   @Override
   public void injectMembers(NewMineFragment instance) {
      // The view model is set before the API, and each provider is asked exactly once per
      // injectMembers call.
      injectUserAccountViewModel(instance, userAccountViewModelProvider.get());
      injectCnestApi(instance, cnestApiProvider.get());
   }

   /**
    * These static helpers assign the fields directly, so the fragment's fields must not be private
    * for this package to reach them.
    */
   public static void injectCnestApi(NewMineFragment instance, CnestApi api) {
      instance.cnestApi = api;
   }

   public static void injectUserAccountViewModel(NewMineFragment instance, UserAccountViewModel viewModel) {
      instance.userAccountViewModel = viewModel;
   }
}
