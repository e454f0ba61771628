/*
 * Fills four dependency fields on a MainActivity by taking one value from each provider and
 * assigning it to the matching field. injectMembers calls the providers in a fixed order, and the
 * static inject methods can also set a single field on their own. All four providers must be
 * assigned before injectMembers runs, because it dereferences each one.
 */
package com.altavan.sportdv.ui;

import com.altavan.mall.viewmodel.UserAccountViewModel;
import com.altavan.mall.viewmodel.UserTaskViewModel;
import com.altavan.sportdv.net.api.CnestApi;
import com.altavan.user.db.UserInfoDAO;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
    public Provider<CnestApi> cnestApiProvider;

    public Provider<UserTaskViewModel> userTaskViewModelProvider;

    public Provider<UserAccountViewModel> userAccountViewModelProvider;

    public Provider<UserInfoDAO> userInfoDaoProvider;

    @Override
    public void injectMembers(MainActivity instance) {
        // get() is called again on every injection, so whether two activities share an instance
        // depends on how each provider is scoped.
        injectCnestApi(instance, cnestApiProvider.get());
        injectUserTaskViewModel(instance, userTaskViewModelProvider.get());
        injectUserAccountViewModel(instance, userAccountViewModelProvider.get());
        injectUserInfoDAO(instance, userInfoDaoProvider.get());
    }

    public static void injectCnestApi(MainActivity instance, CnestApi api) {
        instance.cnestApi = api;
    }

    public static void injectUserTaskViewModel(MainActivity instance, UserTaskViewModel viewModel) {
        instance.userTaskViewModel = viewModel;
    }

    public static void injectUserAccountViewModel(MainActivity instance, UserAccountViewModel viewModel) {
        instance.userAccountViewModel = viewModel;
    }

    public static void injectUserInfoDAO(MainActivity instance, UserInfoDAO userInfoDao) {
        instance.userInfoDao = userInfoDao;
    }

}
