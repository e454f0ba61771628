/*
 * Injects PersonalInfoActivity's members: injectMembers() takes a UserInfoDAO from the provider
 * and hands it to the static helper, which assigns the activity's userInfoDao field.
 */
package com.altavan.community.ui.personal;

import com.altavan.user.db.UserInfoDAO;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class PersonalInfoActivity_MembersInjector implements MembersInjector<PersonalInfoActivity> {
  private final Provider<UserInfoDAO> userInfoDAOProvider;

  public PersonalInfoActivity_MembersInjector(Provider<UserInfoDAO> userInfoDAOProvider) {
    this.userInfoDAOProvider = userInfoDAOProvider;
  }

  @Override
  public void injectMembers(PersonalInfoActivity instance) {
    // The provider is queried on every injection, so whether activities share one DAO depends on
    // how the binding is scoped.
    injectUserInfoDAO(instance, userInfoDAOProvider.get());
  }

    public static void injectUserInfoDAO(PersonalInfoActivity personalInfoActivity, UserInfoDAO userInfoDAO) {
        personalInfoActivity.userInfoDao = userInfoDAO;
    }
}
