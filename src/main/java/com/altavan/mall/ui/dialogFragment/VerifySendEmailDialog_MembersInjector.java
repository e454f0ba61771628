/*
 * Fills two fields of VerifySendEmailDialog, the UserTaskViewModel and the UserInfoDAO, under
 * Dagger's MembersInjector contract. The constructor stores one provider for each. injectMembers
 * pulls a fresh value from each provider per call and routes it through a static setter. The
 * setters assign directly, so callers can also use them on their own with chosen values.
 */
package com.altavan.mall.ui.dialogFragment;

import com.altavan.mall.viewmodel.UserTaskViewModel;
import com.altavan.user.db.UserInfoDAO;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class VerifySendEmailDialog_MembersInjector implements MembersInjector<VerifySendEmailDialog> {
  private final Provider<UserTaskViewModel> userTaskViewModelProvider;

  private final Provider<UserInfoDAO> userInfoDAOProvider;

  public VerifySendEmailDialog_MembersInjector(Provider<UserTaskViewModel> userTaskViewModelProvider,
      Provider<UserInfoDAO> userInfoDAOProvider) {
    this.userTaskViewModelProvider = userTaskViewModelProvider;
    this.userInfoDAOProvider = userInfoDAOProvider;
  }

  @Override
  public void injectMembers(VerifySendEmailDialog instance) {
    // The view model is assigned before the DAO. Each get() runs at injection time, so a failing
    // provider leaves the DAO field untouched.
    injectUserTaskViewModel(instance, userTaskViewModelProvider.get());
    injectUserInfoDAO(instance, userInfoDAOProvider.get());
  }

  public static void injectUserTaskViewModel(VerifySendEmailDialog instance,
      UserTaskViewModel viewModel) {
    instance.mUserTaskViewModel = viewModel;
  }

  public static void injectUserInfoDAO(VerifySendEmailDialog instance, UserInfoDAO userInfoDAO) {
    instance.userInfoDao = userInfoDAO;
  }
}
