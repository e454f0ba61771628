package com.altavan.community.ui.grade;

import com.altavan.user.db.UserInfoDAO;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class GradeActivity_MembersInjector implements MembersInjector<GradeActivity> {
  @Override
  public void injectMembers(GradeActivity instance) {
    // No provider is held here; the field is set through injectUserInfoDAO.
  }

  /**
   * Lets the component assign userInfoDAO directly, so the field has to stay non-private to be
   * written from this class.
   */
  public static void injectUserInfoDAO(GradeActivity instance, UserInfoDAO userInfoDAO) {
    instance.userInfoDAO = userInfoDAO;
  }
}
