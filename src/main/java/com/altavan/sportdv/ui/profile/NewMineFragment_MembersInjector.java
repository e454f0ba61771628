package com.altavan.sportdv.ui.profile;

import com.altavan.mall.viewmodel.UserAccountViewModel;
import com.altavan.sportdv.net.api.CnestApi;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class NewMineFragment_MembersInjector implements MembersInjector<NewMineFragment> {
   public static void injectCnestApi(NewMineFragment instance, CnestApi api) {
      instance.cnestApi = api;
   }

   public static void injectUserAccountViewModel(NewMineFragment instance, UserAccountViewModel viewModel) {
      instance.userAccountViewModel = viewModel;
   }
}
